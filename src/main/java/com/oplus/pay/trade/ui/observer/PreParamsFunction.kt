/*
 * Callable wrapper that acts as a bound reference to CocoinRechargeObserver.getPreParams. The
 * superclass records arity one, the observer as receiver, the owner class, the name and the JVM
 * signature, and invoke forwards the Postcard to that method.
 */
package com.oplus.pay.trade.ui.observer

import com.alibaba.android.arouter.facade.Postcard
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PreParamsFunction constructor(func: CocoinRechargeObserver) :
    FunctionReferenceImpl(
        1,
        func,
        CocoinRechargeObserver::class.java,
        "getPreParams",
        "getPreParams(Lcom/alibaba/android/arouter/facade/Postcard;)Lcom/alibaba/android/arouter/facade/Postcard;",
        0
    ),
    (Postcard) -> Postcard {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(postcard: Postcard): Postcard {
        val patch: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(postcard),
            this,
            changeQuickRedirect,
            false,
            18592,
            arrayOf<Class<*>>(Postcard::class.java),
            Postcard::class.java
        )
        // A patch that handles the call supplies the returned Postcard itself, and getPreParams is
        // skipped.
        if (patch.isSupported) {
            return patch.result as Postcard
        }
        // receiver is the observer passed to the constructor.
        return (receiver as CocoinRechargeObserver).getPreParams(postcard)
    }
}
