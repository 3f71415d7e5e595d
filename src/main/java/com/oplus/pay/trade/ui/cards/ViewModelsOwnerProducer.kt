/*
 * Producer that returns the fragment passed at construction, the same instance on every invoke.
 */
package com.oplus.pay.trade.ui.cards

import androidx.fragment.app.Fragment

class ViewModelsOwnerProducer(val f: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return f
    }
}
