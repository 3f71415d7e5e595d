/*
 * Pairs a payment code with a verify type; Serializable lets intent extras carry it.
 */
package com.oplus.pay.trade.observer

import java.io.Serializable

data class DownGradleInfo(val paymentCode: String?,
                          val verifyType: String?) : Serializable
