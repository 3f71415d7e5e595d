/*
 * Returns the host activity's view-model store on each invoke, so view models resolved through it
 * live at activity scope.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProducer(private val fragment: Fragment) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return resolveStore()
    }

    private fun resolveStore(): ViewModelStore {
        // Throws if called before the fragment is attached to an activity.
        return fragment.requireActivity().viewModelStore
    }
}
