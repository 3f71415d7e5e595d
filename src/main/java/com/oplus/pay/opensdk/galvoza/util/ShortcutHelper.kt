/*
 * Answers two questions through the platform ShortcutManager: whether a pinned shortcut with a
 * given id exists, and whether the launcher accepts pin requests. Both methods return false
 * instead of throwing when the service is absent or any call fails.
 */
package com.oplus.pay.opensdk.galvoza.util

import android.content.Context
import android.content.pm.ShortcutManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

object ShortcutHelper {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Ids are compared exactly. A null service gives an empty list and so false, as does any
     * exception.
     */
    fun hasPinnedShortcut(context: Context, shortcutId: String): Boolean {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context, shortcutId), this, changeQuickRedirect, false, 7034, arrayOf<Class<*>>(Context::class.java, String::class.java), java.lang.Boolean.TYPE)
        if (patchResult.isSupported) {
            return (patchResult.result as Boolean)
        }
        return try {
            val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as? ShortcutManager
            val pinnedShortcuts = shortcutManager?.pinnedShortcuts ?: emptyList()
            pinnedShortcuts.any { it.id == shortcutId }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True only when the service exists and reports support. A null service makes the comparison
     * with true fail, so it gives false.
     */
    fun isPinShortcutSupported(context: Context): Boolean {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, 7036, arrayOf<Class<*>>(Context::class.java), java.lang.Boolean.TYPE)
        if (patchResult.isSupported) {
            return (patchResult.result as Boolean)
        }
        return try {
            val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as? ShortcutManager
            shortcutManager?.isRequestPinShortcutSupported == true
        } catch (e: Exception) {
            false
        }
    }
}
