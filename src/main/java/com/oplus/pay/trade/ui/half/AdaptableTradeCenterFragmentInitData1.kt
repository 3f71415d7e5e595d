/*
 * Adapts the fragment's onReceiveResult to an untyped three-argument function bound to an
 * AdaptableTradeCenterFragment. invoke casts its arguments to two nullable strings and a nullable
 * OutcomesCode. It forwards them to the typed overload, which calls onReceiveResult on receiver.
 * The untyped call returns Unit unless the patch redirect handles it.
 */
package com.oplus.pay.trade.ui.half

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.outcomes.OutcomesCode

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 引用 AdaptableTradeCenterFragment 的 onReceiveResult 方法
 */
class AdaptableTradeCenterFragmentInitData1(boundReceiver: Any?) : FunctionReferenceImpl(
    3, boundReceiver, AdaptableTradeCenterFragment::class.java, "onReceiveResult",
    "onReceiveResult(Ljava/lang/String;Ljava/lang/String;Lcom/oplus/pay/outcomes/OutcomesCode;)V", 0
), (Any?, Any?, Any?) -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val result = PatchProxy.proxy(arrayOf(p1, p2, p3), this, changeQuickRedirect, false, 18390,
            arrayOf<Class<*>>(Any::class.java, Any::class.java, Any::class.java), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        // The casts are nullable, so null arguments reach onReceiveResult unchanged; only an
        // argument of the wrong type throws ClassCastException.
        invoke(p1 as String?, p2 as String?, p3 as OutcomesCode?)
        return Unit
    }

    fun invoke(p1: String?, p2: String?, p3: OutcomesCode?) {
        if (PatchProxy.proxy(arrayOf<Any?>(p1, p2, p3), this, changeQuickRedirect, false, 18389,
                arrayOf<Class<*>>(String::class.java, String::class.java, OutcomesCode::class.java), Void.TYPE).isSupported)
        {
            return
        }

        (receiver as AdaptableTradeCenterFragment).onReceiveResult(p1, p2, p3)
    }
}
