/*
 * Wraps a bound AdaptableTradeCenterFragment as a no-argument function that calls its normalBack
 * method. invoke checks the patch redirect and then delegates to invokeTyped. invokeTyped checks
 * its own redirect before casting receiver to the fragment. The result is Unit unless a patch
 * supplies another value.
 */
package com.oplus.pay.trade.ui.half

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 引用 AdaptableTradeCenterFragment 的 normalBack 方法
 */
class AdaptableTradeCenterFragmentAddQuitDialogObserver2(boundReceiver: Any?) : FunctionReferenceImpl(
    0, boundReceiver, AdaptableTradeCenterFragment::class.java, "normalBack", "normalBack()V", 0
), () -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18382,
            arrayOf<Class<*>>(), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        invokeTyped()
        // Returning Unit satisfies the () -> Any? contract for callers that expect a value.
        return Unit
    }

    fun invokeTyped(){
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18381, arrayOf<Class<*>>(), Void.TYPE).isSupported)
        {
            return
        }

        (receiver as AdaptableTradeCenterFragment).normalBack()
    }
}
