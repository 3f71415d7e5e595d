/*
 * Gathers the fingerprint payment settings: a master switch, per-app FingerAppInfo entries that
 * turn it off, excluded FIDO versions and lock codes, all null until filled.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

/**
 * class description：系统免密配置
 */
@Keep
class FingerSupportConfig : java.io.Serializable {

    /** 指纹支付总开关 */
    var allSwitch               : Boolean ?= null
        /**
         * allSwitch is a nullable Boolean, so its default null stays distinct from an explicit
         * false.
         */
        private set

    /** 单个app 指纹支付关闭开关,包名字 + 版本号  */
    var offFingerAppInfo        : List<FingerAppInfo>?  = null
        private set

    /** 排除不支持Fido指纹的手机机型列表 */
    var excludeFidoVerList      : List<String>?       = null
        private set

    /** 指纹锁风控码 */
    var fingerLockCodes         : List<String>?      = null
        private set

    override fun toString(): String {
        return "FingerSupportConfig(allSwitch=$allSwitch, offFingerAppInfo=$offFingerAppInfo, excludeFidoVerList=$excludeFidoVerList, fingerLockCodes=$fingerLockCodes)"
    }
}
