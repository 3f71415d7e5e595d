package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The [ViewModelStore] supplier is used for the `viewModels` delegate.
 */
class OwnerViewModelStoreProducer(
        private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    /**
     * Calls ownerProducer on each invoke, so the store comes from whatever owner it returns then.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
