/*
 * Implements TrackCommonDao for callers that reach the shared store through TrackCommonProvider
 * instead of a local database. Each method packs its arguments into a Bundle, calls
 * ContentResolver.call on TrackCommonAuthority's URI with the provider's method-name constant, and
 * unpacks the reply. Entities cross as JSON strings and app ids as a long array, under the same
 * keys the provider reads. Every call is wrapped in runCatching, so any failure is logged at debug
 * level and swallowed: saves return normally and queries return null.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import android.os.Bundle
import provider.TrackCommonAuthority
import bundleutil.getLongArraySafely
import bundleutil.getStringSafely
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.LogContext

class TrackCommonDaoRemoteProxy(private val context: Context) : TrackCommonDao {

    override fun saveAppIds(appIds: AppIds) {
        kotlin.runCatching {
            // The arg parameter is null; the payload travels only in extras, as JSON under
            // APP_IDS_JSON.
            context.contentResolver.call(TrackCommonAuthority.getUri(),TrackCommonProvider.SAVE_APP_IDS,null,Bundle().apply {
                putString(TrackCommonProvider.APP_IDS_JSON,AppIds.toJson(appIds).toString())
            })
        }.onFailure {
            LogContext.getLogger().d(TAG,"saveAppIds: error=$it")
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        kotlin.runCatching {
            context.contentResolver
                .call(TrackCommonAuthority.getUri(),TrackCommonProvider.SAVE_CUSTOM_HEAD,null,Bundle().apply {
                    // The full config is sent even though the provider only forwards it to
                    // saveCustomHead, which writes custom_head for existing rows.
                    putString(TrackCommonProvider.APP_CONFIG_JSON, AppConfig.toJson(appConfig).toString())
                })
        }.onFailure {
            LogContext.getLogger().d(TAG,"saveCustomHead: error=$it")
        }
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        kotlin.runCatching {
            context.contentResolver.call(TrackCommonAuthority.getUri(),TrackCommonProvider.SAVE_APP_CONFIG,null,Bundle().apply {
                putString(TrackCommonProvider.APP_CONFIG_JSON, AppConfig.toJson(appConfig).toString())
            })
        }.onFailure {
            LogContext.getLogger().d(TAG,"saveAppConfig: error=$it")
        }
    }

    override fun queryAppIds(): Array<Long>? {
        return kotlin.runCatching {
            context.contentResolver
                .call(TrackCommonAuthority.getUri(),TrackCommonProvider.QUERY_APPIDS,null,null)
                ?.let {
                    it.getLongArraySafely(TrackCommonProvider.APP_IDS_ARRAY)?.toTypedArray()
                }
        }.onFailure {
            LogContext.getLogger().d(TAG,"queryAppIds: error=$it")
        }.getOrNull()
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        return kotlin.runCatching {
            context.contentResolver
                .call(TrackCommonAuthority.getUri(),TrackCommonProvider.QUERY_APP_CONFIG,null,
                    Bundle().apply { putLong(TrackCommonProvider.APP_ID, appId) })
                ?.let {
                    it.getStringSafely(TrackCommonProvider.APP_CONFIG_JSON)?.let {
                        // The labelled return leaves runCatching with the parsed config; a null
                        // reply or a missing JSON string falls through to null.
                        return@runCatching AppConfig.fromJson(it)
                    }
                }
        }.onFailure {
            LogContext.getLogger().d(TAG,"queryAppConfig: error=$it")
        }.getOrNull()
    }

    companion object{
        const val TAG = "TrackCommonDaoRemoteProxy"
    }

}
