/*
 * Returns, as a no-argument function, the ViewModelStore of the activity hosting a fragment. View
 * models kept there outlive the fragment and are shared with the other fragments of that activity.
 */
package com.oplus.pay.subscription.ui.setting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Supplies the view model store of the activity of [fragment].
 * param [fragment]
 */
class ActivityViewModelStoreAction(
        private val fragment: Fragment
) : () -> ViewModelStore {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): ViewModelStore {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15041, arrayOf(), ViewModelStore::class.java)
        // A supported proxy result is cast and returned in place of the activity's store.
        if (result.isSupported) {
            return result.result as ViewModelStore
        }
        // Throws IllegalStateException through requireActivity when the fragment is not attached.
        return fragment.requireActivity().viewModelStore
    }

}
