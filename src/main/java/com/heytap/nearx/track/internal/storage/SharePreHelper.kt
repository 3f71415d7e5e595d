/*
 * Supplies key-value storage for tracking. When Dispatcher.isEnabled() returns true, callers get a
 * SharedPreferences store named track_sp. When it returns false, they get a no-op store that drops
 * writes and returns the caller's default on reads. Both implement SharePreIo, so callers use them
 * the same way.
 */
package com.heytap.nearx.track.internal.storage

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import dispatch.Dispatcher

internal object SharePreHelper {

    private val trackSpIO: SharePreIo by lazy {
        SharedPrefsIO(GlobalConfigHelper.instance.context(), "track_sp")
    }

    /**
     * The check runs on every call, so the result follows Dispatcher's current state. The real
     * store is built only the first time the check passes.
     */
    fun getSharePreIO(): SharePreIo {
        return if (Dispatcher.isEnabled()) trackSpIO else EmptySharePreIO.instance

    }

    internal class SharedPrefsIO(context: Context, tableName: String) : SharePreIo {

        private val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(tableName, Context.MODE_PRIVATE)

        /**
         * A single editor is reused for every write. Each put calls apply(), which updates the
         * in-memory values at once and writes to disk asynchronously.
         */
        private val editor: SharedPreferences.Editor = sharedPreferences.edit()

        override fun putString(key: String, value: String?) {
            editor.putString(key, value).apply()
        }

        override fun putLong(key: String, value: Long) {
            editor.putLong(key, value).apply()
        }

        override fun getLong(key: String, defValue: Long): Long {
            return sharedPreferences.getLong(key, defValue)
        }

        override fun getString(key: String, defValue: String?): String? {
            return sharedPreferences.getString(key, defValue)
        }
    }

    internal class EmptySharePreIO : SharePreIo {

        companion object {
            /**
             * The no-op store keeps no state, so one lazily created instance serves every caller.
             */
            val instance: EmptySharePreIO by lazy { EmptySharePreIO() }
        }

        override fun putString(key: String, value: String?) {

        }

        override fun putLong(key: String, value: Long) {

        }

        override fun getLong(key: String, defValue: Long): Long {
            return defValue
        }

        override fun getString(key: String, defValue: String?): String? {
            return defValue
        }
    }
}
