/*
 * Resolves a ViewModelStore lazily from whatever owner the producer returns, for example a
 * fragment from FragmentOwnerLambda1. A supported Robust patch redirect can return a different
 * store.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ViewModelStoreOfOwnerLambda(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): ViewModelStore {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            14186,
            arrayOf<Class<*>?>(),
            ViewModelStore::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore
        }
        // The producer's result must implement ViewModelStoreOwner; otherwise the cast throws
        // ClassCastException. The producer is called again on every invocation.
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
