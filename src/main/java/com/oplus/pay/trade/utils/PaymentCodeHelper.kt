/*
 * Builds the payment code sent for a channel. It strips any '#' suffix from the given code, then
 * may append either a free-password bindId or a bank card number after a new '#'.
 */
package com.oplus.pay.trade.utils

import android.text.TextUtils

import com.oplus.pay.channel.model.response.V2Channel

object PaymentCodeHelper {

    /**
     * Cuts at the first '#', so "abc#1#2" becomes "abc".
     */
    private fun stripPaymentCodeSuffix(paymentCode: String): String {
        if (paymentCode.contains("#")) {
            return paymentCode.substring(0, paymentCode.indexOf("#"))
        }
        return paymentCode
    }

    fun buildPaymentCode(paymentCode: String, channel: V2Channel?): String {
        var result: String = stripPaymentCodeSuffix(paymentCode)
        // A null channel gives a null bindId, so control moves to the else branch. There the
        // bankplatform test also fails, and the stripped code is returned.
        if (!channel?.freePwdInfo?.bindId.isNullOrEmpty()) {
            if (channel != null) {
                val channelPaymentCode = channel.paymentCode
                if (channelPaymentCode != null && channelPaymentCode.contains("#")) {
                    val orgCode: String =
                        channelPaymentCode.substring(0, channelPaymentCode.indexOf("#"))
                    // Compared with the stripped code, so an input that already carries a
                    // '#' suffix still gets the bindId appended.
                    if (result == orgCode) {
                        // For example, with input "wx#9", channel code "wx#1" and bindId "B", both
                        // prefixes are "wx", so the result is "wx#B".
                        result = "$result#${channel.freePwdInfo?.bindId}"
                    }
                }
            }
        } else if (channel?.paymentCode == "bankplatform") {
            val bankCardNo = channel.bankCardInfo?.cardNo
            if (!TextUtils.isEmpty(bankCardNo)) {
                result = "$result#$bankCardNo"
            }
        }
        return result
    }
}
