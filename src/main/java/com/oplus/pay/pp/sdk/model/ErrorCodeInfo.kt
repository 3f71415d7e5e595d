/*
 * Maps server error codes to a description and the client OutcomesCode to report. findByServerCode
 * turns a code string from the server into its entry. System, parameter, partner, blacklist and
 * missing pre-order errors map to CODE_5003. Token, processToken, SSOID mismatch, expiry and
 * simulated pre-order failures map to CODE_5005.
 */
package com.oplus.pay.pp.sdk.model

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.outcomes.OutcomesCode

enum class ErrorCodeInfo(
    val serverCode: String,
    val description: String,
    val clientCode: OutcomesCode
) {

    ERROR_100("100", "system error", OutcomesCode.CODE_5003),
    ERROR_101("101", "param error", OutcomesCode.CODE_5003),
    /**
     * Several server codes share one client code, so the client code alone cannot tell which
     * server error occurred.
     */
    ERROR_20000("20000", "token verify failed", OutcomesCode.CODE_5005),
    ERROR_20004("20004", "processToken invalidate", OutcomesCode.CODE_5005),
    ERROR_20002("20002", "partner config error", OutcomesCode.CODE_5003),
    ERROR_20003("20003", "partner sign error non_pre_order", OutcomesCode.CODE_5003),
    ERROR_20006("20006", "pkg in blacklist", OutcomesCode.CODE_5003),
    ERROR_20110("20110", "pre order not exist", OutcomesCode.CODE_5003),
    ERROR_20112("20112", "The SSOID for authorization does not match the SSOID passed in during pre-ordering", OutcomesCode.CODE_5005),
    ERROR_20113("20113", "pre order has expired", OutcomesCode.CODE_5005),
    ERROR_30010("30010", " prePayToken has expire", OutcomesCode.CODE_5005),

    ERROR_20202("20202", "simulated pre-order failed", OutcomesCode.CODE_5005);

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * A linear scan over values() in declaration order using exact string equality. For
         * example, "20113" yields ERROR_20113 with CODE_5005, while "020113", " 20113" or any
         * unlisted code yields null. Server codes are distinct, so at most one entry matches.
         */
        fun findByServerCode(code: String): ErrorCodeInfo? {
            val result = PatchProxy.proxy(arrayOf<Any>(code), this, changeQuickRedirect, false, 8908, arrayOf<Class<*>>(String::class.java), ErrorCodeInfo::class.java)
            if (result.isSupported) {
                return result.result as ErrorCodeInfo?
            }

            for (errorCodeInfo in values()) {
                if (errorCodeInfo.serverCode == code) {
                    return errorCodeInfo
                }
            }
            return null
        }
    }
}
