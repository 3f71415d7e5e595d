/*
 * Turns a ViewModel-building lambda into a ViewModelProvider.Factory. The invoke method wraps the
 * lambda in a private factory, and that factory's create method runs the lambda. Both methods
 * first ask Robust's PatchProxy, which may return a replacement result. The outer and inner
 * classes each keep their own static changeQuickRedirect.
 */
package com.oplus.pay.trade.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class ViewModelsFactory1(private val viewModelInitialization: () -> ViewModel) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 19144,
            arrayOf<Class<*>>(), ViewModelProvider.Factory::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory
        }
        return ViewModelInitializerFactory(viewModelInitialization)
    }

    /**
     * create uses modelClass only as the argument it passes to the proxy. It runs the initializer
     * on every call, so caching is up to the ViewModelStore that holds the result.
     */
    private class ViewModelInitializerFactory(private val initializer: () -> ViewModel) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val result: PatchProxyResult = PatchProxy.proxy(
                arrayOf<Any?>(modelClass), this, changeQuickRedirect, false, 19146,
                arrayOf<Class<*>>(Class::class.java), ViewModel::class.java
            )
            if (result.isSupported) {
                return result.result as T
            }
            // The cast to T is unchecked, so the lambda must build an instance of the class the
            // caller asked for.
            return initializer() as T
        }

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
