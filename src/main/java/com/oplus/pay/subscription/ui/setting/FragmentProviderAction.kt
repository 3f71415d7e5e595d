/*
 * Returns the fragment given at construction on every call, with no lookup and no proxy check.
 */
package com.oplus.pay.subscription.ui.setting

import androidx.fragment.app.Fragment

/**
 * Supplies [fragment] itself.
 * param [fragment]
 */
class FragmentProviderAction(
        private val fragment: Fragment
) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
