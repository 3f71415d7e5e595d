package com.oplus.pay.trade.ui.cards

import androidx.fragment.app.Fragment

/**  The owner fragment producer is used for the `viewModels` delegate. */
class OwnerFragmentProducer(private val ownerFragment: Fragment) : () -> Fragment {
    /**
     * Always returns the fragment given at construction; it is never replaced.
     */
    override fun invoke(): Fragment = ownerFragment
}
