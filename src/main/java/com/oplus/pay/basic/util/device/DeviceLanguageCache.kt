/*
 * Resolves the device language tag and keeps it in an in-memory map under one key.
 * getCachedLanguage returns the stored value unless a refresh is requested or the entry is empty;
 * in that case it calls resolveLanguage and stores the result. resolveLanguage reads a string
 * resource from the "oplus" package on N and later, and uses the default Locale's tag on older
 * versions. Every method first offers the call to PatchProxy and returns its result when it
 * reports support.
 */
package com.oplus.pay.basic.util.device

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import java.util.Locale

object DeviceLanguageCache {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Only the "cache_device_language" key is ever written; entries last for the life of the
     * process.
     */
    private val cache = mutableMapOf<String, String>()

    /**
     * This overload never forces a refresh and turns a null result into "".
     */
    fun getCachedLanguage(context: Context): String = getCachedLanguage(false, context).orEmpty()

    fun getCachedLanguage(refresh: Boolean, context: Context): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>((if (refresh) 1 else 0).toByte(), context), this, changeQuickRedirect, false, 1449, arrayOf<Class<*>>(java.lang.Boolean.TYPE, Context::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        // An empty stored value counts as missing, so if resolveLanguage keeps returning "" the
        // resource lookup is repeated on every call.
        return if (refresh || TextUtils.isEmpty(cache["cache_device_language"])) {
            resolveLanguage(context).also { cache["cache_device_language"] = it }
        } else cache["cache_device_language"]
    }

    @JvmStatic
    fun resolveLanguage(context: Context, defaultValue: String = ""): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(context, defaultValue), null, changeQuickRedirect, true, 1447, arrayOf<Class<*>>(Context::class.java, String::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        return if (PhoneSystemHelper.osVersion >= Build.VERSION_CODES.N) {
            // getIdentifier returns 0 when no such resource exists, and a failing getString also
            // falls back to defaultValue.
            context.resources.getIdentifier("language_values_exam", "string", "oplus").let { id ->
                if (id != 0) runCatching { context.resources.getString(id) }.getOrElse { defaultValue } else defaultValue
            }
        } else {
            // Gives a BCP 47 tag such as "en-US".
            Locale.getDefault().toLanguageTag()
        }
    }
}
