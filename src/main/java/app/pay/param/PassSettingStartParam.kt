/*
 * Carries the inputs for starting a pass setting request.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

/**
 * Only entryScene, token and countryCode lack defaults, and the four var fields can be reassigned
 * after construction.
 */
data class PassSettingStartParam(
    val entryScene : String?,
    val token : String?,
    val realNameTicket : String? = null,
    val appId : String? = null,
    var businessId : String? = null,
    val deviceInfo : DeviceInfoParam? =null,
    val action : String? = null,
    var keyId : String? = null,
    var fingerprintTicket : String? = null,
    var captchaTicket : String? = null,
    val countryCode: String,
)
