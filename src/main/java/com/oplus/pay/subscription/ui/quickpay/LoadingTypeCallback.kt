/*
 * Turns a loading-dialog signal into showing or dismissing loading on the given detail fragment,
 * matching each signal by its value.
 */
package com.oplus.pay.subscription.ui.quickpay

import com.oplus.pay.subscription.usecase.LoadingDialogType

/**
 * 是否显示loading
 */
class LoadingTypeCallback(
    private val fragment: QuickPayBindInfoDetailFragment,
):Function1<LoadingDialogType, Unit> {
    override fun invoke(loadingType: LoadingDialogType){
        // Compares values rather than instances; a value matching neither SHOW nor DISMISS does
        // nothing.
        when (loadingType.value){
            LoadingDialogType.SHOW.value -> {
                showLoading(fragment)
            }
            LoadingDialogType.DISMISS.value -> {
                dismissLoading(fragment)
            }
        }
    }
}
