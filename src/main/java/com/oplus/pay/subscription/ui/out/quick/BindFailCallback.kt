/*
 * On bind failure, for any code or message, posts Triple(false, null, null) to the pay type list
 * view model.
 */
package com.oplus.pay.subscription.ui.out.quick

internal class BindFailCallback(
        private val activity: PreBackQuickPayBindInfoDetailActivity
):(String?, String?) -> Unit{

    override fun invoke(code: String?, msg: String?) {
        activity.payTypeListViewModel.tripleLiveData.value = Triple(false, null, null)
    }
}
