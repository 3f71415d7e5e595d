/*
 * Wraps one process-wide MMKV store behind the SharedPreferences and Editor interfaces, so callers
 * can use the usual preference calls. The store is picked by host platform when first opened, and
 * the single instance is cached for later calls. Reads, writes and removals go straight to MMKV,
 * and each call tolerates a null store. Listeners, getAll and deferred commits are not provided.
 */
package pay.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.tencent.mmkv.MMKV

/**
 * The store may be null, so every member uses safe calls and falls back to a default, false or
 * null.
 */
class CacheHelper private constructor(
    private val mmkv: MMKV?
) : SharedPreferences, SharedPreferences.Editor {
    companion object {
        /**
         * Volatile lets the unlocked null check in open see an instance published by another
         * thread.
         */
        @Volatile
        private var instance: CacheHelper? = null

        /**
         * open or create a new MMKV
         */
        fun open(mmkvID: String = "pay_msp_prefs"): CacheHelper {
            if (instance != null) {
                return instance!!
            } else {
                synchronized(this) {
                    // A non-Atlas host gets a multi-process store. On Atlas, the default ID maps
                    // to defaultMMKV and any other ID to a single-process store.
                    val mmkv: MMKV? =
                        if(isNotAtlasHost(AppContext.getAppContext())){
                            MMKV.mmkvWithID(mmkvID, MMKV.MULTI_PROCESS_MODE)
                        }else{
                            if (mmkvID == "pay_msp_prefs") {
                                MMKV.defaultMMKV()
                            } else {
                                MMKV.mmkvWithID(mmkvID)
                            }
                        }

                    // A store opened by a thread that loses the race is discarded here, so the
                    // first instance is kept.
                    if (instance == null) {
                        instance = CacheHelper(mmkv)
                    }
                }
            }

            return instance!!
        }

        /**
         * Any meta-data value other than exactly "ATLAS" counts as not Atlas.
         */
        fun isNotAtlasHost(context: Context):Boolean{
            return AppInfo.getMetaDataValue(context,"HOST_PLATFORM") != "ATLAS"
        }
    }

    /**
     * Clears every key once the store's total size reaches the limit, e.g. size 4096 with maxSize
     * 4096 clears. With no store it only logs.
     */
    fun clearIfTooLarge(maxSize: Long) {
        PayLogUtil.logInfoWithTag("CacheHelper", "autoClearIfTooLarge: start - maxSize=$maxSize")
        val size = mmkv?.totalSize()
        PayLogUtil.logInfoWithTag("CacheHelper", "autoClearIfTooLarge: current MMKV size=$size")
        size?.let {
            if (size >= maxSize) {
                PayLogUtil.logWarnWithTag("CacheHelper", "autoClearIfTooLarge: size ($size) >= maxSize ($maxSize), clearing all data")
                mmkv?.clearAll()
                PayLogUtil.logInfoWithTag("CacheHelper", "autoClearIfTooLarge: clearAll() completed")
            } else {
                PayLogUtil.logDebugWithTag("CacheHelper", "autoClearIfTooLarge: size ($size) < maxSize ($maxSize), no need to clear")
            }
        } ?: run {
            PayLogUtil.logWarnWithTag("CacheHelper", "autoClearIfTooLarge: MMKV size is null, cannot determine if clearing is needed")
        }
    }

    override fun clear() = mmkv?.clear()

    override fun contains(key: String): Boolean = mmkv?.contains(key) ?: false

    /**
     * Puts write through to MMKV at once, so commit just reports success and apply has nothing
     * left to do.
     */
    override fun commit(): Boolean = true

    override fun apply() {}

    fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>?): T? {
        return mmkv?.decodeParcelable(key, tClass)
    }

    fun importFrom(sp: SharedPreferences) {
        mmkv?.importFromSharedPreferences(sp)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // unsupported
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // unsupported
    }

    /**
     * Returns MMKV's own editor, not this helper, or null when there is no store.
     */
    override fun edit() = mmkv?.edit()

    /**
     * encode a `Parcelable` object to MMKV
     */
    fun encodeParcelable(key: String, obj: Parcelable): Boolean? =
        mmkv?.encode(key, obj)

    /**
     * Always throws, so callers must enumerate keys another way.
     */
    override fun getAll(): MutableMap<String?, *> {
        throw UnsupportedOperationException("Use allKeys() instead, getAll() not implement because type-erasure inside mmkv")
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        return mmkv?.getBoolean(key, default) ?: default
    }

    override fun getFloat(key: String, default: Float): Float {
        return mmkv?.getFloat(key, default) ?: default
    }

    override fun getInt(key: String, default: Int): Int {
        return mmkv?.getInt(key, default) ?: default
    }

    override fun getLong(key: String, default: Long): Long {
        return mmkv?.getLong(key, default) ?: default
    }

    /**
     * Unlike the numeric getters, this returns null rather than default when there is no store.
     */
    override fun getString(key: String, default: String?): String? {
        return mmkv?.getString(key, default)
    }

    override fun getStringSet(key: String, default: MutableSet<String?>?): MutableSet<String?>? {
        return mmkv?.getStringSet(key, default)
    }

    /**
     * Returns MMKV's editor, so chained calls continue on MMKV, not on this helper.
     */
    override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor? =
        mmkv?.putBoolean(key, value)

    override fun putFloat(key: String, value: Float): SharedPreferences.Editor? =
        mmkv?.putFloat(key, value)

    override fun putInt(key: String, value: Int): SharedPreferences.Editor? =
        mmkv?.putInt(key, value)

    override fun putLong(key: String, value: Long): SharedPreferences.Editor? =
        mmkv?.putLong(key, value)

    override fun putString(key: String, value: String?): SharedPreferences.Editor? =
        mmkv?.putString(key, value)

    override fun putStringSet(
        key: String,
        value: MutableSet<String?>?
    ): SharedPreferences.Editor? = mmkv?.putStringSet(key, value)

    /**
     * Returns null without removing anything when there is no store.
     */
    override fun remove(key: String): SharedPreferences.Editor? = mmkv?.remove(key)
}
