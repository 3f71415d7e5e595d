/*
 * Sign or unsign operation; each entry carries its own name as its value.
 */
package com.oplus.pay.outcomes

enum class OPERATE_TYPE(val value: String) {
    SIGN("SIGN"),
    UNSIGN("UNSIGN")
}
