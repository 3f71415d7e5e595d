package com.oplus.pay.opensdk.web.util

/**
 * Result of launching an instant game: one call per launch.
 */
interface LaunchCallback {
    fun onSuccess()

    fun onFailure(code: Int, message: String)
}
