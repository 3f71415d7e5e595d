/*
 * Provides the ViewModelProvider.Factory to use as a no-argument function. Each call builds a new
 * ContainerViewModelFactory unless the patch redirect returns a factory instead.
 */
package com.oplus.pay.trade.ui.half

import androidx.lifecycle.ViewModelProvider

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import kotlin.jvm.internal.Lambda

class AdaptableTradeCenterFragmentSpecialViewModelsFactory1 : Lambda<Any?>(0), () -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18411,
            arrayOf<Class<*>>(), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        return invokeTyped()
    }
    fun invokeTyped(): ViewModelProvider.Factory {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18410,
            arrayOf<Class<*>>(), ViewModelProvider.Factory::class.java)
        if (result.isSupported)
        {   return result.result as ViewModelProvider.Factory
        }

        // A fresh factory is created per call, and no instance is cached.
        return ContainerViewModelFactory()
    }


}
