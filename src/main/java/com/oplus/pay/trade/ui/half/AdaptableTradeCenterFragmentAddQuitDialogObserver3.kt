/*
 * Adapts the fragment's three-string payCenterOutDialogClick to an untyped three-argument function
 * bound to an AdaptableTradeCenterFragment. invoke casts each argument to String and forwards to
 * the typed overload, which calls the method on receiver. The untyped result is therefore Unit.
 * The patch redirect can take over either step before the cast or the call happens.
 */
package com.oplus.pay.trade.ui.half

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 引用 AdaptableTradeCenterFragment 的 payCenterOutDialogClick 方法
 */
class AdaptableTradeCenterFragmentAddQuitDialogObserver3(boundReceiver: Any?) : FunctionReferenceImpl(
    3, boundReceiver, AdaptableTradeCenterFragment::class.java, "payCenterOutDialogClick",
    "payCenterOutDialogClick(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0
), (Any?, Any?, Any?) -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val result = PatchProxy.proxy(arrayOf(p1, p2, p3), this, changeQuickRedirect, false, 18384,
            arrayOf<Class<*>>(Any::class.java, Any::class.java, Any::class.java), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        // The casts are to non-null String, so a null in any position throws before the fragment
        // method runs. p1, p2 and p3 map to the method's parameters in the same order.
        invoke(p1 as String, p2 as String, p3 as String)
        return Unit
    }

    fun invoke(p0: String, p1: String, p2: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(p0, p1, p2), this, changeQuickRedirect, false, 18383,
                arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), Void.TYPE).isSupported)
        {
            return
        }

        (receiver as AdaptableTradeCenterFragment).payCenterOutDialogClick(p0,p1, p2)
    }
}
