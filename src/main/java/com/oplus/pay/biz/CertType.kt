/*
 * Holds the single certificate type, ID_CARD, coded by its own name.
 */
package com.oplus.pay.biz

enum class CertType(val value: String) {
    ID_CARD("ID_CARD")
}
