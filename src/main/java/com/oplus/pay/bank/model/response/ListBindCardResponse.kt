/*
 * Wraps a list of BindCard entries in a single response object.
 */
package com.oplus.pay.bank.model.response

import androidx.annotation.Keep

@Keep
data class ListBindCardResponse(val bankCardList: List<BindCard>)
