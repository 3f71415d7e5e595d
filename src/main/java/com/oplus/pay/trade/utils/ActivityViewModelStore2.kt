/*
 * Gives a fragment its host activity's ViewModelStore, unless Robust's PatchProxy claims the call
 * and returns a store itself.
 */
package com.oplus.pay.trade.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class ActivityViewModelStore2(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 19141,
            arrayOf<Class<*>>(), ViewModelStore::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore
        }
        // ViewModels kept in the activity's store outlive this fragment and are shared with the
        // activity's other fragments; requireActivity throws if the fragment is detached.
        return fragment.requireActivity().viewModelStore
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
