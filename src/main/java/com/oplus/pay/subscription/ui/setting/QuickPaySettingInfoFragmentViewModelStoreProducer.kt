/*
 * Supplies a ViewModelStore on demand by calling the given owner producer every time it is asked.
 * The store therefore comes from whichever owner the producer returns at that moment. invoke, the
 * function entry point, hands off to createViewModelStore, and both check PatchProxy first.
 */
package com.oplus.pay.subscription.ui.setting

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements () -> ViewModelStore, so an instance can be passed
 * wherever a function producing a store is expected.
 */
internal class QuickPaySettingInfoFragmentViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * The store is not cached; each call goes back to the producer.
     */
    fun createViewModelStore(): ViewModelStore {
        val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15046, arrayOf<Class<*>>(), ViewModelStore::class.java)
        return if (patchRedirect.isSupported) {
            patchRedirect.result as ViewModelStore
        } else {
            return this.ownerProducer().viewModelStore
        }
    }

    /**
     * A patched result is cast to ViewModelStore; otherwise the call is handed to
     * createViewModelStore.
     */
    override fun invoke(): ViewModelStore {
        val patchRedirect = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15045, arrayOf<Class<*>>(), Any::class.java)
        return if (patchRedirect.isSupported) {
            (patchRedirect.result as ViewModelStore)
        } else {
            createViewModelStore()
        }
    }
}
