/*
 * Resolves a view-model store by calling the owner producer on each invoke and returning that
 * owner's store.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreFromOwnerProducer(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return resolveStore()
    }

    private fun resolveStore(): ViewModelStore {
        // The owner is fetched anew on every call rather than cached.
        return ownerProducer().viewModelStore
    }
}
