/*
 * Hands back the fragment given at construction every time it is invoked.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment

class FragmentProducerCopy(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke() = fragment

}
