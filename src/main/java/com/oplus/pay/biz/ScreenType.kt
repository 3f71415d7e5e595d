/*
 * Codes drop the SCREEN suffix, so HALFSCREEN gives HALF.
 */
package com.oplus.pay.biz

enum class ScreenType(val type: String) {
    FULLSCREEN("FULL"),
    HALFSCREEN("HALF"),
    ACROSSSCREEN("ACROSS"),
    DIRECTSCREEN("DIRECT")
}
