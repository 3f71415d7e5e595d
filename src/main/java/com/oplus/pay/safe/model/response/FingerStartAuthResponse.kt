/*
 * Holds the reply that starts fingerprint authentication, with a request string and fgpTicket;
 * Gson fills webAuthRequest from the JSON key webAuthnRequest.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class FingerStartAuthResponse(
    @SerializedName("webAuthnRequest")
    val webAuthRequest: String?,
    val fgpTicket: String?
){
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
