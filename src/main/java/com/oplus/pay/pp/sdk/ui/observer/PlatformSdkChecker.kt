package com.oplus.pay.pp.sdk.ui.observer

import com.oplus.pay.biz.BizHelper

/**
 * 平台 SDK 检查器
 *
 * 继承自 [Function0]，无参数，通过 [BizHelper.isPlatformSdk] 判断当前应用是否为平台 SDK。
 */
object PlatformSdkChecker : Function0<Boolean> {
    /**
     * isPlatformSdk
     */
    override fun invoke(): Boolean {
        // The config is read on every call; nothing is cached here.
        return BizHelper.isPlatformSdk()
    }
}
