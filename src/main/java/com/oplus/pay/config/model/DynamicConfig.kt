/*
 * Holds the app payment dynamic script settings as a serializable model: a version, the list file
 * name and its alias, type and switch codes, and force-update and enable-now flags.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

/**
 * class description: app支付动态配置模型类
 */
@Keep
class DynamicConfig : java.io.Serializable {
    /** 固定配置文件中的版本号*/
    var version              : Int = 0
        private set

    /** 动态列表文件 */
    var dynamicXmlName       : String ?= null
        private set

    /** 动态列表name别名,不带后缀名 */
    var dynamicXmlAliasName  : String ?= null
        private set

    /**
     * As a val with no setter, this stays at NATIVE_ONLY's value, 2, in Kotlin code; switch below
     * is fixed to its default the same way.
     */
    val dynamicType                         : Int = DynamicType.NATIVE_ONLY.value

    /** 动态开关,默认检查脚本更新 */
    val switch                       : Int = DynamicCloudSwitch.DYNAMIC_CHECK_SCRIPT_UPDATE_ON.value

    /** 脚本是否强制更新 */
    var dynamicScriptForceUpdate             : Boolean = false
        private set
    /** 是否立即打开动态开关 */
    var enableNow : Boolean = false
        private set

    override fun toString(): String {
        return "DynamicConfig(version=$version, dynamicXmlName=$dynamicXmlName, dynamicXmlAliasName=$dynamicXmlAliasName, dynamicType=$dynamicType, switch=$switch, dynamicScriptForceUpdate=$dynamicScriptForceUpdate, enableNow=$enableNow)"
    }

}
