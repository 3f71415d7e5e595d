/*
 * Carries an optional category name list and passes itself to sign during construction.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CategoryNameRequest(
    val categoryNameList:List<String>?
) : SignedRequest<CategoryNameRequest>() {
    init {
        sign(this)
    }
}
