/*
 * Supplies the settings tile library with its switch list, here a single PaySwitchItem built on
 * the provider's context. onCreate defers to the base class, and b() builds a new list on each
 * call; in both, a PatchProxy redirect that reports itself supported supplies the result instead.
 */
package com.oplus.pay.diff.enchance

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.settingstilelib.application.SwitchesProvider
import com.oplus.settingstilelib.application.b_2
import java.util.ArrayList

class PaySwitchProvider : SwitchesProvider() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onCreate(): Boolean {
        val result = PatchProxy.proxy(
            arrayOfNulls(0),
            this,
            changeQuickRedirect,
            false,
            5307,
            arrayOf(),
            Boolean::class.java
        )
        return if (result.isSupported) {
            result.result as Boolean
        } else kotlin.run {
            // The base result is returned as is; only a thrown error falls through to the true
            // below.
            try {
                return@run super.onCreate()
            } catch (throwable: Throwable) {
                // a failing base setup still reports the provider as created
            }
            return@run true
        }
    }

    override fun b(): List<b_2?> {
        val result = PatchProxy.proxy(
            arrayOfNulls(0),
            this,
            changeQuickRedirect,
            false,
            5308,
            arrayOf(),
            MutableList::class.java
        )
        if (result.isSupported) {
            @Suppress("UNCHECKED_CAST")
            return result.result as MutableList<b_2?>
        }
        // A fresh list is created per call, so callers never share one instance.
        val arrayList = ArrayList<b_2?>()
        arrayList.add(PaySwitchItem(context))
        return arrayList
    }
}
