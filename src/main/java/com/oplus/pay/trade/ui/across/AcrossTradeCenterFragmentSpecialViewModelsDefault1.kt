/*
 * A producer that returns the same fragment given at construction on every call, for places that
 * expect an owner supplier.
 */
package com.oplus.pay.trade.ui.across

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

public class AcrossTradeCenterFragmentSpecialViewModelsDefault1(internal val thisViewModels: Fragment) : Lambda<Fragment>(0), () -> Fragment {

    override fun invoke(): Fragment {
        return thisViewModels
    }
}
