/*
 * Resolves a ViewModelStore on demand: each invoke calls ownerProducer and reads the store of the
 * owner it returns.
 */
package com.oplus.pay.trade.ui.across

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

public class AcrossTradeCenterFragmentSpecialViewModelsDefault2(internal val ownerProducer: () -> Any) : Lambda<ViewModelStore>(0), () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Throws ClassCastException if the produced object is not a ViewModelStoreOwner.
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
