/*
 * Packages a call to PayTypesCardFragment.onReLoadPayTypes on one given fragment as a no-argument
 * function object. The name and signature handed to FunctionReferenceImpl only describe that
 * method. The real call goes from invoke to reLoad to the fragment's bridge, and PatchProxy is
 * checked before each step so a Robust patch can take over.
 */
package com.oplus.pay.trade.ui.cards

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to the fragment's onReLoadPayTypes, used as a broadcast callback. */
class ReLoadPayTypesReference internal constructor(
    fragment: Any?
) : FunctionReferenceImpl(
    0,
    fragment,
    PayTypesCardFragment::class.java,
    "onReLoadPayTypes",
    "onReLoadPayTypes()V",
    0
), Function0<Any?> {
    companion object {
        // Hook for Robust hotfix patches.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18204,
            arrayOf<Class<*>>(),
            Any::class.java
        )
        if (result.isSupported) {
            return result.result
        }
        reLoad()
        // The target method returns nothing, so Unit is returned explicitly to satisfy the
        // Function0<Any?> contract.
        return Unit
    }

    fun reLoad() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                18203,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // receiver is the fragment bound at construction. If it was null or not a
        // PayTypesCardFragment, the cast fails here at call time, not when the reference is built.
        PayTypesCardFragment.onReLoadPayTypesBridge(receiver as PayTypesCardFragment)
    }
}
