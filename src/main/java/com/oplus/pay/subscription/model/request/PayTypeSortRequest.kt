package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
class PayTypeSortRequest(param: SortSignInfoParam) : SignedRequest<PayTypeSortRequest>() {
    val processToken : String? = param.processToken
    /**
     * Holds the same list object as param, so edits to it after construction come after
     * sign(this).
     */
    @field:Unsigned
    val sortSignInfoList: MutableList<SortSignInfo>? = param.sortSignInfoList

    init {
        sign(this)
    }
}
