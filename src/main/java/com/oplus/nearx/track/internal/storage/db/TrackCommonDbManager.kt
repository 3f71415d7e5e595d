/*
 * Process-wide holder for the shared common database that stores AppConfig and AppIds rows, and
 * hands out the DAO used to reach them. Everything is resolved lazily, so the context, database
 * and DAO are only touched on the first getCommonDao call. When process isolation is on, each
 * process opens its own TapDatabase and uses TrackCommonDaoImpl on it. Otherwise it uses
 * TrackCommonDaoRemoteProxy built from the context, and the local database is never created.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoRemoteProxy
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.getLogger

import dbcallback.DatabaseCallback

import g0.b_2

internal object TrackCommonDbManager {
  /**
   * For example, this gives "<prefix>track_sqlite_common", where the prefix comes from global
   * config.
   */
  private var baseDbName = GlobalConfigHelper.getDbNamePrefix() + "track_sqlite_common"

  /**
   * Read once when the object is first loaded. The main process, and any process without
   * isolation, share the base name; only isolated secondary processes get their own file.
   */
  private val dbName = if (ProcessUtil.isMainProcess() || !GlobalConfigHelper.isProcessIsolated()) {
    baseDbName
  } else {
    // 非主进程且进程隔离时，库名附加进程名
    baseDbName + "_" + ProcessUtil.getSafeProcessName()
  }

  private val contextLazy = lazy { GlobalConfigHelper.getContext() }

  /**
   * The branch is chosen on the first getCommonDao call and kept for the life of the process.
   * Changing the isolation flag later has no effect on the DAO already built.
   */
  private val daoLazy = lazy {
    if (GlobalConfigHelper.isProcessIsolated()) {
      TrackCommonDaoImpl(database)
    } else {
      TrackCommonDaoRemoteProxy(context)
    }
  }

  private val dao: TrackCommonDao by daoLazy

  private val context by contextLazy

  /**
   * Schema version 1 with two entity tables. Creation is logged with the thread id, so the thread
   * that first touched the database can be found in logs.
   */
  private val databaseLazy = lazy {
    TapDatabase(
      context,
      DatabaseConfig(
        dbName,
        1,
        arrayOf(
          AppConfig::class.java,
          AppIds::class.java
        ),
        DowngradeCallback()
      )
    ).also {
      getLogger().log(
        tag = "TrackCommonDbManager",
        msg = "tapDatabase create in threadId=${Thread.currentThread().id}"
      )
    }
  }

  private val database by databaseLazy

  class DowngradeCallback() : DatabaseCallback() {

    /**
     * Only logs the version change; nothing is migrated or dropped here.
     */
    override fun onDowngrade(db: b_2, oldVersion: Int, newVersion: Int) {
      getLogger().log(
        tag = "TrackCommonDbManager",
        msg = "downgrade database from version $oldVersion to $newVersion"
      )
    }

  }

  fun getCommonDao(): TrackCommonDao {
    return dao
  }
}
