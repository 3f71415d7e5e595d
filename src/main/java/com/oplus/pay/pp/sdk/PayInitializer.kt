/*
 * An androidx.startup initializer for the pay module whose own work is a single log line. Its real
 * effect comes from its dependency list, which makes the startup library run BaseInitializer,
 * UIInitializer and PayInjectorInitializer before create. create logs through logInit and returns
 * UnitValue. Both create and dependencies return the PatchProxy result instead when it reports
 * isSupported.
 */
package com.oplus.pay.pp.sdk

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.biz.initalizer.BaseInitializer
import com.oplus.pay.ui.UIInitializer
import unsigned.UnitValue

/**
 * @desc 支付模块初始化
 */
class PayInitializer : Initializer<Any> {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    fun logInit(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, 8872, arrayOf<Class<*>>(Context::class.java), Void.TYPE).isSupported) {
            return
        }
        Log.i("OPlusPay", "PayInitializer")
    }

    override fun create(context: Context): Any {
        val result = PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, 8874, arrayOf<Class<*>>(Context::class.java), Any::class.java)
        if (result.isSupported) {
            return result.result
        }
        logInit(context)
        return UnitValue
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 8873, arrayOf<Class<*>>(), List::class.java)
        if (result.isSupported) {
            return result.result as List<Class<out Initializer<*>>>
        }
        // The startup library initializes every listed class before this one, so the injector from
        // PayInjectorInitializer already exists when create runs.
        return listOf(
            BaseInitializer::class.java,
            UIInitializer::class.java,
            PayInjectorInitializer::class.java
        )
    }
}
