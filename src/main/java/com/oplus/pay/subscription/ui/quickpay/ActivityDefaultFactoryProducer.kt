/*
 * Returns the default view-model factory of the fragment's host activity each time it is invoked.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityDefaultFactoryProducer(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return resolveFactory()
    }

    private fun resolveFactory(): ViewModelProvider.Factory {
        // requireActivity throws IllegalStateException if the fragment is not attached, so invoke
        // only after attachment.
        return  fragment.requireActivity().defaultViewModelProviderFactory
    }
}
