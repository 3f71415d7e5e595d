/*
 * Holds a module-wide volatile enable flag and a fixed log tag.
 */
package com.oplus.pay.safe

private val TAG = "SafeCenterProvider"

@Volatile
var isEnabled = false

fun getTag(): String {
    return TAG
}
