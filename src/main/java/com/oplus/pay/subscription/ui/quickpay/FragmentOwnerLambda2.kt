/*
 * Returns its captured fragment unchanged, acting as an owner producer; it has no patch check and
 * no other logic.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment
import com.meituan.robust.ChangeQuickRedirect

class FragmentOwnerLambda2(private val fragment: Fragment) : () -> Fragment {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): Fragment {
        return fragment
    }
}
