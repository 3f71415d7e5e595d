/*
 * Resolves a ViewModelStore lazily. It calls the owner producer passed in, casts the result to
 * ViewModelStoreOwner and returns that owner's store. When paired with a producer such as
 * AdaptableTradeCenterFragmentSpecialViewModels1, the store comes from the fragment that producer
 * returns.
 */
package com.oplus.pay.trade.ui.half

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import kotlin.jvm.internal.Lambda

class AdaptableTradeCenterFragmentSpecialViewModels2(  private val ownerProducer: () -> Any?):Lambda<Any?>(0), () -> Any?
{
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18408,
            arrayOf<Class<*>>(), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        return invokeTyped()
    }

    fun invokeTyped():ViewModelStore {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18409,
            arrayOf<Class<*>>(), ViewModelStore::class.java)
        if (result.isSupported)
        {   return result.result as ViewModelStore
        }

        // The producer runs again on each call, and a result that is not a ViewModelStoreOwner
        // throws ClassCastException here.
        val viewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
        return viewModelStoreOwner.viewModelStore
    }
}
