/*
 * Resolves a ViewModelStore from a supplied owner producer, packaged as a zero-argument function.
 * invoke and store each first offer the call to a Robust patch through PatchProxy. Only if no
 * patch claims it does store run ownerProducer and return that owner's store. The producer runs
 * anew on every call, so the owner is looked up when the store is asked for, not at construction.
 */
package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.Lambda

class OwnerViewModelStore(
    val ownerProducer: () -> ViewModelStoreOwner
) : Lambda<ViewModelStore?>(0), Function0<ViewModelStore?> {
    companion object {
        // Hook for Robust hotfix patches.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): ViewModelStore? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18216,
            arrayOf<Class<*>>(),
            Any::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore?
        }
        return store()
    }

    fun store(): ViewModelStore? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18217,
            arrayOf<Class<*>>(),
            ViewModelStore::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore?
        }
        // Nothing is cached, so a producer that later returns a different owner yields that
        // owner's store.
        return (ownerProducer.invoke() as ViewModelStoreOwner).getViewModelStore()
    }
}
