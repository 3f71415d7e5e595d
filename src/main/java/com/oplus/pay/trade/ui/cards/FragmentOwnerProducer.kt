/*
 * A producer that returns the same fragment on every call.
 */
package com.oplus.pay.trade.ui.cards

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
