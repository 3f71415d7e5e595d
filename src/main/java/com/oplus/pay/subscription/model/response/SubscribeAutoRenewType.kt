/*
 * Maps the two auto-renew states to the strings SIGN and UNSIGN held in value.
 */
package com.oplus.pay.subscription.model.response

enum class SubscribeAutoRenewType(val value: String) {
    AUTO_RENEW_SIGN("SIGN"),
    AUTO_RENEW_UNSIGN("UNSIGN");
}
