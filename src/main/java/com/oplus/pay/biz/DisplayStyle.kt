/*
 * Codes use hyphens where constant names use underscores, so HALF_PART gives HALF-PART.
 */
package com.oplus.pay.biz

enum class DisplayStyle(val type: String) {
    HORI_SINGLE("HORI-SINGLE"),
    HALF_SINGLE("HALF-SINGLE"),
    HALF_EXPAND("HALF-EXPAND"),
    HALF_PART("HALF-PART"),
    FULL("FULL"),
    FULL_PART("FULL-PART")
}
