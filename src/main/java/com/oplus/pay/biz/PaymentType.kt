/*
 * Codes mostly match constant names; SIGN_WITHHOLD is the one exception.
 */
package com.oplus.pay.biz

enum class PaymentType(val type: String) {
    COMMON("COMMON"),
    FREE_PASSWORD("FREE_PASSWORD"),
    SWITCH_ACCOUNT("SWITCH_ACCOUNT"),
    /**
     * Shares the FREEPWD_PAY code, so looking up a constant by code is ambiguous.
     */
    SIGN_WITHHOLD("FREEPWD_PAY"),
    AUTODEBIT("AUTODEBIT"),
    SIGN("SIGN"),
    FREEPWD_PAY("FREEPWD_PAY"),
    PERIODIC_PAY("PERIODIC_PAY"),
    NORMAL_PAY("NORMAL_PAY")
}
