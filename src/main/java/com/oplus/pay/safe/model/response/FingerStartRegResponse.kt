/*
 * Holds the reply that starts fingerprint registration. Gson maps the JSON keys webAuthnRequest
 * and fgpTicket onto the differently named properties webAuthRequest and fTicket.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class FingerStartRegResponse(
    @SerializedName("webAuthnRequest")
    val webAuthRequest: String?,
    @SerializedName("fgpTicket")
    val fTicket: String?
){
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
