/*
 * Query filter values: ALL plus four outcome types, with strings equal to names.
 */
package com.oplus.pay.subscription

enum class QueryType(val type: String) {
    ALL("ALL"),
    PAYMENT_SUCCESS("PAYMENT_SUCCESS"),
    PAYMENT_FAILURE("PAYMENT_FAILURE"),
    REFUND_SUCCESS("REFUND_SUCCESS"),
    REFUND_FAILURE("REFUND_FAILURE");
}
