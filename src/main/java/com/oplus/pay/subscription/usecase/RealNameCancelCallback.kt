package com.oplus.pay.subscription.usecase

/**
 * A single shared object is enough because it holds no state.
 */
internal object RealNameCancelCallback : () -> Unit {
    override fun invoke() {
        // Nothing to do when the user dismisses the dialog
    }

}
