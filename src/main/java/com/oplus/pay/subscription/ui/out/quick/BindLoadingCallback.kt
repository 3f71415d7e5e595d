/*
 * Forwards loading events to the bind info detail activity. SHOW shows its loading, DISMISS hides
 * it, and any other value is ignored because cases are matched by the type's value.
 */
package com.oplus.pay.subscription.ui.out.quick

import com.oplus.pay.subscription.usecase.LoadingDialogType

internal class BindLoadingCallback(
        private val activity: PreBackQuickPayBindInfoDetailActivity
):(LoadingDialogType) -> Unit {

    override fun invoke(loadingDialogType: LoadingDialogType) {
        when (loadingDialogType.value) {
            LoadingDialogType.SHOW.value -> {
                activity.showLoading()
            }

            LoadingDialogType.DISMISS.value -> {
                activity.dismissLoading()
            }

            else -> {
            }
        }
    }
}
