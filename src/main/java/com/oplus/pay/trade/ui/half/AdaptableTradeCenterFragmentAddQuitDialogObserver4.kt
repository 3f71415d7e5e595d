/*
 * Exposes the fragment's getRetentionPopup as a no-argument function that returns the
 * MarketingResource it produces, which may be null. The untyped invoke passes straight through to
 * invokeTyped, which reads the popup from the bound AdaptableTradeCenterFragment. Unlike the
 * sibling wrappers, this one hands the fragment's own return value back to the caller instead of
 * Unit.
 */
package com.oplus.pay.trade.ui.half

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.marketing.model.response.MarketingResource

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 引用 AdaptableTradeCenterFragment 的 getRetentionPopup 方法
 */
class AdaptableTradeCenterFragmentAddQuitDialogObserver4(boundReceiver: Any?) : FunctionReferenceImpl(
    0, boundReceiver, AdaptableTradeCenterFragment::class.java, "getRetentionPopup",
    "getRetentionPopup()Lcom/oplus/pay/marketing/model/response/MarketingResource;", 0
), () -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    fun invokeTyped(): MarketingResource? {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18385,
            arrayOf<Class<*>>(), MarketingResource::class.java)
        // A patched result is cast to a nullable MarketingResource, so a patch may return null but
        // not a value of another type.
        if (result.isSupported)
        {   return result.result as MarketingResource?
        }

        return (receiver as AdaptableTradeCenterFragment).getRetentionPopup()

    }

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18386,
            arrayOf<Class<*>>(), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        return invokeTyped()
    }
}
