/*
 * Red point states SHOW and HIDED, each coded by its own name.
 */
package com.oplus.pay.biz

enum class RedPointStatus(val value: String) {
    SHOW("SHOW"),
    HIDED("HIDED")
}
