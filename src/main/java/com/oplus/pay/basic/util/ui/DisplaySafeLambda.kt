/*
 * Singleton () -> Unit whose call runs an empty method, so it does nothing.
 */
package com.oplus.pay.basic.util.ui

internal object DisplaySafeLambda : () -> Unit {
    override fun invoke() {
        onInvoke()
    }

    /**
     * Default no-op callback.
     */
    private fun onInvoke() {
    }
}
