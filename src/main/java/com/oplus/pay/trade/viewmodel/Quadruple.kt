package com.oplus.pay.trade.viewmodel

import java.io.Serializable

/**
 * Data class holding a tuple of four items.
 */
data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
) : Serializable {

    /**
     * For example, (1, "a", 2.0, null) prints as (1, a, 2.0, null).
     */
    override fun toString(): String = "($first, $second, $third, $fourth)"
}
