/*
 * Gives each auto-renew mode an integer code: SIGNANDPAY is 1 and SIGN is 2.
 */
package com.oplus.pay.biz

enum class AutoRenewType(val type: Int) {
    SIGNANDPAY(1),
    SIGN(2)
}
