/*
 * Resolves a ViewModelStore lazily: each invoke calls the owner producer and returns that owner's
 * current store.
 */
package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(val o: Function0<ViewModelStoreOwner>) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return o.invoke().viewModelStore
    }
}
