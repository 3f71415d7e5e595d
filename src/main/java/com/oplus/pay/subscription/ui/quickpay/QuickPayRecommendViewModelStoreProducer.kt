/*
 * Supplies a ViewModelStore on demand by asking ownerProducer for an owner and returning that
 * owner's store. invoke lets the class be used wherever a () -> ViewModelStore is expected, and it
 * forwards to createViewModelStore. Each step first gives the Robust patch proxy a chance to
 * return its own result.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class QuickPayRecommendViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14188, arrayOf<Class<*>>(), Any::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as ViewModelStore
        }
        return createViewModelStore()
    }

    /**
     * ownerProducer is called on every invocation, so the owner is resolved lazily and a different
     * owner yields its own store.
     */
    fun createViewModelStore(): ViewModelStore {
        val proxyResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 14189, arrayOf<Class<*>>(), ViewModelStore::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as ViewModelStore
        }
        return ownerProducer().viewModelStore
    }

    companion object {
        // Robust hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
