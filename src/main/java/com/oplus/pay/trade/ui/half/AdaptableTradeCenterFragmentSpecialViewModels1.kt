/*
 * Supplies the Fragment given at construction as the result of a no-argument function, returning
 * it unchanged on each call that the patch redirect does not handle.
 */
package com.oplus.pay.trade.ui.half

import androidx.fragment.app.Fragment

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import kotlin.jvm.internal.Lambda

class AdaptableTradeCenterFragmentSpecialViewModels1(  private val thisViewModels: Fragment  ) : Lambda<Any?>(0), () -> Any? {
    companion object {
        /**
         * Patch代理类切换标志
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * This method has no patch check, so only the untyped invoke can be redirected.
     */
    fun invokeTyped(): Fragment {
        return thisViewModels
    }

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18407,
            arrayOf<Class<*>>(), Any::class.java)
        if (result.isSupported)
        {   return result.result
        }

        return invokeTyped()
    }
}
