/*
 * User kinds coded as strings: OLD_USER is 1 and NEW_USER is 0.
 */
package com.oplus.pay.biz

enum class UserType (val value: String) {
    OLD_USER("1"),
    NEW_USER("0")
}
