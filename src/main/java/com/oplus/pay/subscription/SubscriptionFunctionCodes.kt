/*
 * Holds one shared, read-only map from function-name keys to integer function codes; the object is
 * created on first access.
 */
package com.oplus.pay.subscription

object SubscriptionFunctionCodes {
    /**
     * mapOf keeps insertion order when iterated, so entries come out in the listed order rather
     * than sorted by code (4 follows 5, and 6 comes second to last). Both CREDITS_FUNCTION and
     * MORE_FUNCTIONS map to 9, so a code alone cannot tell them apart.
     */
    val functionCodes = mapOf(
        "QUICK_PAYMENT_FUNCTION" to 1,
        "MANAGER_QUICK_PAYMENT" to 2,
        "OPEN_QUICK_PAYMENT" to 3,
        "ORDER_BILL_FUNCTION" to 5,
        "OPENED_PAYMENT_FUNCTION" to 4,
        "COCOIN_FUNCTION" to 7,
        "COCOIN_VOUCHERS_FUNCTION" to 8,
        "CREDITS_FUNCTION" to 9,
        "MORE_FUNCTIONS" to 9,
        "INVOICE_CENTER_FUNCTION" to 10,
        "TITLE_MANAGER_FUNCTION" to 11,
        "EMAIL_MANAGER_FUNCTION" to 12,
        "INVOICE_DESCRIPTION_FUNCTION" to 13,
        "CUSTOMER_CONSULT" to 100,
        "CUSTOMER_TEL" to 101,
        "CUSTOMER_EMAIL" to 102,
        "HELP_AND_FEEDBACK" to 103,
        "PRIVACY_INFO" to 104,
        "COCOIN_SPECIFICATION" to 105,
        "REMOVE_QUICK_PAYMENT" to 106,
        "CREDITS_SPECIFICATION" to 107,
        "COCOIN_VOUCHERS_SPECIFICATION" to 108,
        "QUICK_PAYMENT_SPECIFICATION" to 109,
        "QUICK_PAYMENT_SETUP" to 110,
        "BIND_INFO_DETAIL" to 111,
        "SUBSCRIBE_INFO_FUNCTION" to 6,
        "CANCEL_AUTORENEW" to 112
    )
}
