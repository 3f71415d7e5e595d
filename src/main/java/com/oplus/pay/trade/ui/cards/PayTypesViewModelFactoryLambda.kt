/*
 * Supplies, as a zero-argument function, a ViewModelProvider.Factory that builds PayTypesViewModel
 * instances. Control runs from invoke to factory, and later into the nested factory's create.
 * Before each of these three steps, PatchProxy is consulted so an installed Robust patch can
 * return its own object instead. The outer and nested classes keep separate changeQuickRedirect
 * fields, so a patch is installed on each class on its own.
 */
package com.oplus.pay.trade.ui.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.trade.viewmodel.PayTypesViewModel
import kotlin.jvm.internal.Lambda

class PayTypesViewModelFactoryLambda : Lambda<ViewModelProvider.Factory?>(0), Function0<ViewModelProvider.Factory?> {
    companion object {
        // Hook for Robust hotfix patches.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * A patch may intercept here, or further down in factory.
     */
    override operator fun invoke(): ViewModelProvider.Factory? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18219,
            arrayOf<Class<*>>(),
            Any::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory?
        }
        return factory()
    }

    fun factory(): ViewModelProvider.Factory? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18218,
            arrayOf<Class<*>>(),
            ViewModelProvider.Factory::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory?
        }
        // A new factory is built on every call, and no instance is kept or shared.
        return PayTypesViewModelFactory()
    }

    /** Creates a [PayTypesViewModel] for any requested model class. */
    class PayTypesViewModelFactory : ViewModelProvider.Factory {
        companion object {
            // Hook for Robust hotfix patches.
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val result = PatchProxy.proxy(
                arrayOf<Any>(modelClass),
                this,
                changeQuickRedirect,
                false,
                18220,
                arrayOf<Class<*>>(Class::class.java),
                ViewModel::class.java
            )
            if (result.isSupported) {
                return result.result as T
            }
            // The cast is unchecked, so a request for a class that PayTypesViewModel does not
            // extend is not rejected here. It only fails with ClassCastException where the caller
            // uses the result.
            return PayTypesViewModel() as T
        }
    }
}
