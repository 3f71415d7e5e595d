/*
 * Supplies a ViewModelProvider.Factory whose create ignores the requested class and builds a new
 * ContainerViewModel on every call.
 */
package com.oplus.pay.trade.ui.across

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.trade.viewmodel.ContainerViewModel
import kotlin.jvm.internal.Lambda

public class AcrossTradeCenterFragmentSpecialViewModelsFactory1 : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return ContainerViewModelFactory()
    }

    public class ContainerViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast holds only when modelClass is ContainerViewModel or a supertype
            // of it. For any other class, the caller gets a ClassCastException where it uses the
            // result.
            return ContainerViewModel() as T
        }
    }
}
