/*
 * Signed form of SignOrUnSignPayTypes: only processToken and country are copied over, so the
 * business extension never reaches this request.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
class SignOrUnSignPayTypesRequest(
    signOrUnSignPayTypes: SignOrUnSignPayTypes
) : SignedRequest<SignOrUnSignPayTypesRequest>() {

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

    var processToken:String? = signOrUnSignPayTypes.processToken
    var country: String = signOrUnSignPayTypes.country

    /**
     * This block must stay below both property declarations, because Kotlin runs initializers in
     * source order; moved above them, it would sign while processToken and country are still
     * unset.
     */
    init {
        sign(this)
    }
}
