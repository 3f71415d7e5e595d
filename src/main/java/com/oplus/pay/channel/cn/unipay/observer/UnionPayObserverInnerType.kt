/*
 * Singleton predicate that answers whether the host app's HOST_PLATFORM meta-data equals "ATLAS",
 * ignoring case. A patch can override the answer through PatchProxy.
 */
package com.oplus.pay.channel.cn.unipay.observer

import app.appinfo.AppInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.AppContext

/**
 * Whether the host platform meta-data is "ATLAS".
 */
object UnionPayObserverInnerType : () -> Boolean {

    override fun invoke(): Boolean {
        // Boolean::class.javaObjectType is the boxed return type, which is why a patched result is
        // cast back to Boolean.
        val result = PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3399,
            emptyArray(),
            Boolean::class.javaObjectType
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // equals is called on the literal, so missing (null) meta-data yields false rather than
        // throwing.
        return "ATLAS".equals(
            AppInfo.getMetaDataValue(
                AppContext.appContext,
                "HOST_PLATFORM"
            ), ignoreCase = true
        )
    }

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

}
