package com.oplus.nearx.track.internal.storage.db.common.dao

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/** The app ids that track, and each app's config (channel and custom head). */
interface TrackCommonDao {
    fun saveAppIds(appIds: AppIds)

    fun queryAppIds(): Array<Long>?

    fun saveCustomHead(appConfig: AppConfig)

    fun saveAppConfig(appConfig: AppConfig)

    fun queryAppConfig(appId: Long): AppConfig?
}
