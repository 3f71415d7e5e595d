/*
 * Returns the fragment captured at construction, for use as an owner producer such as the one
 * ViewModelStoreOfOwnerLambda casts.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment
import com.meituan.robust.ChangeQuickRedirect

class FragmentOwnerLambda1(private val fragment: Fragment) : () -> Fragment {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): Fragment {
        return fragment
    }
}
