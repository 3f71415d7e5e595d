/*
 * Names the custom page kinds QUOTA and PCARD, each valued by its name.
 */
package com.oplus.pay.biz

enum class CustomPageType(val value: String) {
    QUOTA("QUOTA"),
    PCARD("PCARD")
}
