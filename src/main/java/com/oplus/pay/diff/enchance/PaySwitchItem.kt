/*
 * Exposes one on/off switch to the settings tile library, backed by an integer in
 * SettingsCompat.Store under PayEnhanceKeys.switchKey. e() reads the stored value and h() writes
 * it, and the two share the enabled and stateCached fields: once h() has run, e() answers from
 * memory instead of the store. Every override except b() first asks PatchProxy whether a redirect
 * handles the call, and if so returns that result.
 */
package com.oplus.pay.diff.enchance

import android.content.Context
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.settingstilelib.application.b_2
import settingsutil.SettingsCompat

class PaySwitchItem(private val context: Context?) : b_2() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Becomes true only in h(); until then e() rereads the store on every call.
     */
    private var stateCached = false
    private var enabled = false

    override fun d(): String? {
        val result = PatchProxy.proxy(
            arrayOfNulls(0),
            this,
            changeQuickRedirect,
            false,
            5303,
            arrayOf(),
            String::class.java
        )
        return if (result.isSupported) {
            result.result as String?
        } else {
            PayEnhanceKeys.switchKey
        }
    }

    override fun c(): b_2.a_2? {
        val result = PatchProxy.proxy(
            arrayOfNulls(0),
            this,
            changeQuickRedirect,
            false,
            5304,
            arrayOf(),
            b_2.a_2::class.java
        )
        return if (result.isSupported) {
            result.result as b_2.a_2?
        } else {
            b_2.a_2("com.oplus.settings.category.ia.strengthen_service")
        }
    }

    override fun b(checked: Boolean): String? {
        return ""
    }

    override fun e(): Boolean {
        val result = PatchProxy.proxy(
            arrayOfNulls(0),
            this,
            changeQuickRedirect,
            false,
            5305,
            arrayOf(),
            Boolean::class.java
        )
        if (result.isSupported) {
            return result.result as Boolean
        } else if (!stateCached) {
            // Example: stored 1 gives true, 0 gives false, a missing value (-1) gives true, and
            // any other number such as 2 gives false, since only 1 is compared.
            val stored = SettingsCompat.Store.getInt(
                context?.contentResolver, PayEnhanceKeys.switchKey,
                -1
            )
            // an unset value (-1) counts as switched on
            enabled = if (stored != -1) stored == 1 else true
        }
        return enabled
    }


    override fun h(checked: Boolean): Boolean {
        // The Boolean argument is handed to the proxy as a byte, 1 for checked and 0 otherwise.
        val result = PatchProxy.proxy(
            arrayOf<Any?>((if (checked) 1 else 0).toByte()),
            this,
            changeQuickRedirect,
            false,
            5306,
            arrayOf<Class<*>?>(java.lang.Boolean.TYPE),
            Boolean::class.java
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Marking the state cached lets e() return this value directly afterwards; the store
        // receives 1 or 0, and true is returned for either state.
        stateCached = true
        enabled = checked
        SettingsCompat.Store.putInt(
            context?.contentResolver,
            PayEnhanceKeys.switchKey, if (enabled) 1 else 0
        )
        return true
    }
}
