/*
 * Exposes the common DAO from TrackCommonDbManager through ContentProvider.call, while query,
 * insert, update, delete and getType are stubs that return null or 0. call picks a helper by
 * method name. Each helper reads the JSON or app id from extras, converts it with AppConfig or
 * AppIds fromJson, and hands it to commonDao; query results are packed back into a Bundle. The
 * companion constants form the protocol shared with TrackCommonDaoRemoteProxy, so a name changed
 * on one side only yields null replies, because unknown methods and exceptions are swallowed.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import bundleutil.getLongSafely
import bundleutil.getStringSafely
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.TrackCommonDbManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.LogContext

class TrackCommonProvider : BaseStorageProvider() {

    /**
     * Fetched from TrackCommonDbManager on first use, not at construction.
     */
    private val commonDao: TrackCommonDao by lazy {
        TrackCommonDbManager.getCommonDao()
    }

    companion object {
        private const val TAG = "TrackCommonProvider"

        const val QUERY_APPIDS = "queryAppIds"
        const val APP_IDS_ARRAY = "appIdsArray"
        const val APP_IDS_JSON = "appIds"
        const val SAVE_APP_IDS = "saveAppIds"

        const val APP_CONFIG_JSON = "appConfig"
        const val QUERY_APP_CONFIG = "queryAppConfig"
        const val APP_ID = "appId"
        const val SAVE_APP_CONFIG = "saveAppConfig"
        const val SAVE_CUSTOM_HEAD = "saveCustomHead"
    }

    /**
     * Stubs, because data moves only through call: no rows affected, no cursor and no MIME type.
     */
    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Any exception from parsing or the DAO becomes a null reply, the same as an unknown
        // method name; the proxy reads both as "no result".
        return runCatching {
            when(method){
                QUERY_APPIDS -> queryAppIds()
                SAVE_APP_CONFIG -> saveAppConfig(extras)
                SAVE_APP_IDS -> saveAppIds(extras)
                QUERY_APP_CONFIG -> queryAppConfig(extras)
                SAVE_CUSTOM_HEAD -> saveCustomHead(extras)
                else -> null
            }
        }.getOrNull()
    }

    private fun saveCustomHead(extras: Bundle?): Bundle?{

        // Null extras or a missing APP_CONFIG_JSON string returns null before any DAO call; the
        // bare return exits the whole function, not just the let.
        return extras?.let {
            bundle ->
            val appConfigJson = bundle.getStringSafely(APP_CONFIG_JSON) ?: return null

            LogContext.getLogger().d(TAG, "saveCustomHead: appConfigJson=$appConfigJson")

            return@let AppConfig.fromJson(appConfigJson)
        }?.let {
            // Saves always reply with null, so the caller gets no acknowledgement of success.
            commonDao.saveCustomHead(it)
            null
        }
    }

    private fun queryAppIds(): Bundle?{

        // A null DAO result gives a null reply; otherwise the Array<Long> is unboxed into a
        // LongArray under APP_IDS_ARRAY, the key the proxy reads.
        return commonDao.queryAppIds()?.let {
            LogContext.getLogger().d(TAG, "queryAppIds: result=${it}")
            val bundle = Bundle()
            bundle.putLongArray(APP_IDS_ARRAY, it.toLongArray())
            bundle
        }
    }

    private fun saveAppConfig(bundle: Bundle?): Bundle?{

        return bundle?.let {
            // Same early exit as saveCustomHead; the parsed config then goes to saveAppConfig,
            // which keeps the stored custom head when the new one is blank.
            val appConfigJson = it.getStringSafely(APP_CONFIG_JSON) ?: return null
            LogContext.getLogger().d(TAG, "saveAppConfig: appConfigJson=$appConfigJson")
            return@let AppConfig.fromJson(appConfigJson)
        }?.let {
            commonDao.saveAppConfig(it)
            null
        }
    }

    private fun saveAppIds(bundle: Bundle?): Bundle? {
        return bundle?.let {
            // Null extras or a missing APP_IDS_JSON string returns null without touching the DAO.
            val appIdsJson = it.getStringSafely(APP_IDS_JSON) ?: return null
            LogContext.getLogger().d(TAG,"saveAppIds: appIdsJson=$appIdsJson")
            return@let AppIds.fromJson(appIdsJson)
        }?.let {
            commonDao.saveAppIds(it)
            null
        }
    }


    private fun queryAppConfig(bundle: Bundle?): Bundle? {
        return bundle?.let {
            // The id read here is passed straight to the DAO, which filters on the app_id column.
            val appId = it.getLongSafely(APP_ID)
            LogContext.getLogger().d(TAG, "queryAppConfig: appId=$appId")
            val appConfig = commonDao.queryAppConfig(appId)
            var resultBundle: Bundle? = null
            appConfig?.let { config ->
                val result = AppConfig.toJson(config).toString()
                LogContext.getLogger().d(TAG, "queryAppConfig: result=$result")
                resultBundle = Bundle()
                // This literal key equals APP_CONFIG_JSON, which the proxy reads back; when no
                // config is found, resultBundle stays null.
                resultBundle?.putString("appConfig", result)
            }
            return@let resultBundle
        }
    }
}
