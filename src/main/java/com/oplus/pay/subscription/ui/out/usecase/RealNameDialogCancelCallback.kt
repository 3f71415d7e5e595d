/*
 * A no-op used as a dialog's cancel action, so declining triggers nothing here.
 */
package com.oplus.pay.subscription.ui.out.usecase

object RealNameDialogCancelCallback : Function0<Unit> {
    override fun invoke() {
        // Nothing to do
    }
}
