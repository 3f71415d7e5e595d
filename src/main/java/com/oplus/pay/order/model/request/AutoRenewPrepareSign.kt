/*
 * Carries the inputs for preparing an auto-renew signing: order, channel, region and app
 * identifiers, plus a BizExt forwarded to BaseBizParam. fingerprintTicket and captchaTicket
 * default to null, so callers may omit them.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class AutoRenewPrepareSign constructor(
    var processToken: String?,
    var partnerOrder: String?,
    var payType: String?,
    var channel: String?,
    var partnerCode: String?,
    var country: String?,
    var currency: String?,
    var appPackage: String?,
    var appVersion: String?,
    bizExt: BizExt,
    var fingerprintTicket: String? = null,
    var captchaTicket: String? = null,
) : BaseBizParam(bizExt)
