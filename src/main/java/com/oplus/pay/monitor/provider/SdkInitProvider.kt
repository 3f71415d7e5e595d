/*
 * Sets up crash reporting from a content provider that serves no data. When Android creates the
 * provider, onCreate registers the crash handler and starts crash reporting with the provider's
 * context. Every query, type lookup, insert, delete and update returns null or zero. Each method
 * first calls PatchProxy with the shared changeQuickRedirect, and returns the proxied result
 * instead of running its own body when that result reports support.
 */
package com.oplus.pay.monitor.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.crash.CrashHandler
import app.crashreport.CrashManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

public class SdkInitProvider : ContentProvider() {

    companion object {
        /**
         * Shared by all instances; when it is set, the PatchProxy call at the top of each method
         * may supply the result instead of the body below.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    public override fun onCreate(): Boolean {
        // The proxied result is cast to Boolean to match the Boolean.TYPE passed as the return
        // type, so a result of any other type throws ClassCastException here.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6261, arrayOfNulls<Class<*>?>(0), java.lang.Boolean.TYPE)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // The context is null only while the provider is not attached; in that case both crash
        // steps are skipped together but onCreate still reports success.
        context?.let {
            CrashHandler.register()
            CrashManager.init(it)
        }
        // Returning true tells Android the provider loaded successfully, even when no context was
        // available for crash setup.
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(uri, projection, selection, selectionArgs, sortOrder), this, changeQuickRedirect, false, 6262, arrayOf<Class<*>?>(Uri::class.java, Array<String>::class.java, String::class.java, Array<String>::class.java, String::class.java), Cursor::class.java)
        if (result.isSupported) {
            return result.result as Cursor?
        }
        // No data is served: the caller gets a null cursor unless the proxy supplies one.
        return null
    }

    override fun getType(uri: Uri): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(uri), this, changeQuickRedirect, false, 6263, arrayOf<Class<*>?>(Uri::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(uri, values), this, changeQuickRedirect, false, 6264, arrayOf<Class<*>?>(Uri::class.java, ContentValues::class.java), Uri::class.java)
        if (result.isSupported) {
            return result.result as Uri?
        }
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(uri, selection, selectionArgs), this, changeQuickRedirect, false, 6265, arrayOf<Class<*>?>(Uri::class.java, String::class.java, Array<String>::class.java), Int::class.java)
        if (result.isSupported) {
            return result.result as Int
        }
        // Reports zero affected rows, since nothing is stored.
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(uri, values, selection, selectionArgs), this, changeQuickRedirect, false, 6266, arrayOf<Class<*>?>(Uri::class.java, ContentValues::class.java, String::class.java, Array<String>::class.java), Int::class.java)
        if (result.isSupported) {
            return result.result as Int
        }
        return 0
    }
}
