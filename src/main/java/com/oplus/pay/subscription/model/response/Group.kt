/*
 * Groups one month's list of Credit entries with two integer totals; every field is nullable.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class Group(
    val month: String?,
    val addTotAmount: Int?,
    val subTotAmount: Int?,
    val creditsList: MutableList<Credit>?
)
