/*
 * Callback receiving a result code, message, signature and an optional serial number.
 */
package com.oplus.pay.subscription

interface ResultCallback {
    fun onResult(code: String, msg: String, sign: String, serialNo:String? = null)
}
