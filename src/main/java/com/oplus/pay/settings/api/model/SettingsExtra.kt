/*
 * Bundles the app identity, platform and business extension for settings requests; it is
 * Serializable, so BizExt must be too.
 */
package com.oplus.pay.settings.api.model

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt
import java.io.Serializable

/**
 * token starts empty and mType null; both are vars that can be filled in after construction.
 */
@Keep
data class SettingsExtra(
    val appId: String,
    val appPackage: String,
    val platform: String,
    val bizExt: BizExt,
    var token: String = "",
    var mType:Int? = null
) : Serializable
