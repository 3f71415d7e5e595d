// Stand-in for the tracking SDK's small settings store (com.oplus.nearx.track.internal.storage.sp, not
// served): one SharedPreferences file per app id, and one for the SDK as a whole.
package com.oplus.nearx.track.internal.storage.sp

import android.content.Context
import android.content.SharedPreferences
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

object SharePreferenceHelper {
    class Store(private val prefs: SharedPreferences) {
        fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

        fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

        fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

        fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getAppSp(appId: Long): Store = open("track_sp_$appId")

    @JvmStatic
    fun getGlobalSp(): Store = open("track_sp_global")

    private fun open(name: String) = Store(GlobalConfigHelper.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))
}
