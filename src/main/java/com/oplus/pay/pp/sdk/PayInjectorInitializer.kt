/*
 * Builds the pay module's injector at app startup through androidx.startup. create delegates to
 * createInjector, which obtains an AndroidInjectionHolder from newInjector, passes it to
 * InjectionHelper.inject and then calls initInjector. The holder is returned as the initializer's
 * result. Because it has no dependencies it can start first, and PayInitializer lists it so that
 * it runs before that class.
 */
package com.oplus.pay.pp.sdk

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import app.dialog2.InjectionHelper
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import injection.AndroidInjectionHolder

/**
 * @desc 支付模块Injector初始化
 */
class PayInjectorInitializer : Initializer<Any> {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    fun createInjector(context: Context): AndroidInjectionHolder {
        val result = PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, 8875, arrayOf<Class<*>>(Context::class.java), AndroidInjectionHolder::class.java)
        if (result.isSupported) {
            return result.result as AndroidInjectionHolder
        }
        Log.i("OPlusPay", "PayInjectorInitializer")
        val injector: AndroidInjectionHolder = AndroidInjectionHolder.newInjector()
        // inject is applied to the holder before initInjector is called on it; keep this order
        // when adding steps.
        InjectionHelper.inject(injector)
        injector.initInjector()
        return injector
    }

    override fun create(context: Context): Any {
        val result = PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, 8877, arrayOf<Class<*>>(Context::class.java), Any::class.java)
        if (result.isSupported) {
            return result.result
        }
        // The returned holder becomes this component's startup result, which the startup library
        // keeps for later lookups.
        return createInjector(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8876, arrayOf<Class<*>>(), List::class.java)
        if (result.isSupported) {
            return result.result as List<Class<out Initializer<*>>>
        }
        // An empty list means no other initializer has to run before this one.
        return emptyList()
    }
}
