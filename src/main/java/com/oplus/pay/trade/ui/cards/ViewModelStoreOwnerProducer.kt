/*
 * Calls the producer on each invoke and returns that owner's store. A result that is not a
 * ViewModelStoreOwner fails the cast.
 */
package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: () -> Any?) : () -> ViewModelStore {
    override fun invoke() = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
