/*
 * Per-appId manager for the event and balance tables in one TapDatabase, schema version 5. The
 * file name depends on whether this is the main process and on the process-isolation flag, read
 * when the instance is constructed. The database object and its file path are built eagerly,
 * write-ahead logging is switched off, and both are then handed to the local DAO implementations.
 * The trackDao and balanceDao properties build their DAO on first access. With isolation on, they
 * use TrackEventDaoImpl and BalanceEventDaoImpl against this database. Otherwise they use
 * TrackEventDaoProvider and BalanceDataDaoRemoteProxy, keyed by appId.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceDataDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceDataDaoRemoteProxy
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.ProcessUtil
import com.oplus.nearx.track.internal.utils.getLogger

import dbcallback.DatabaseCallback

import g0.b_2

import java.io.File

import track.dao.TrackEventDao
import trackdao.TrackEventDaoImpl
import track.dao.TrackEventDaoProvider

internal class TrackDbManager(private val appId: Long) {
  companion object {
    private var baseDbName = GlobalConfigHelper.getDbNamePrefix() + "track_sqlite"

    /**
     * Every table created in each per-app database; this array is shared by all instances.
     */
    @Suppress("SpellCheckingInspection")
    private val entityClasses = arrayOf(
      TrackEventAllNet::class.java,
      TrackEventWifi::class.java,
      TrackEventRealTime::class.java,
      TrackEventHashWifi::class.java,
      TrackEventHashAllNet::class.java,
      BalanceCompleteness::class.java,
      BalanceRealtimeCompleteness::class.java,
      BalanceHashCompleteness::class.java
    )

  }

  /**
   * Holds the process-isolation flag, not the result of ProcessUtil.isMainProcess. It must be
   * declared before dbNameLazy and the DAO lazies, whose code reads it.
   */
  private val isMainProcess = GlobalConfigHelper.isProcessIsolated()

  /**
   * For appId 1001 in the main process, this gives "<prefix>track_sqlite_1001". In an isolated
   * secondary process it gives "<prefix>track_sqlite_<safe process name>_1001". In a secondary
   * process without isolation it gives the same name as the main process.
   */
  private val dbNameLazy = lazy {
    getLogger().log(
      tag = "TrackDbManager",
      msg = "dbName: ${ProcessUtil.isMainProcess()}, $isMainProcess"
    )
    return@lazy if (ProcessUtil.isMainProcess()) {
      //主进程
      baseDbName + "_" + appId
    } else {
      //非主进程
      if (isMainProcess) {
        baseDbName + "_" + ProcessUtil.getSafeProcessName() + "_" + appId
      } else {
        baseDbName + "_" + appId
      }
    }
  }

  private fun getDbName() = dbNameLazy.value

  /**
   * Built eagerly at construction even when the remote DAOs are chosen. It needs dbNameLazy and
   * the companion's entity list to be set up first, which declaration order ensures.
   */
  private val database = TapDatabase(
    GlobalConfigHelper.getContext(),
    DatabaseConfig(
      getDbName(),
      5,
      entityClasses,
      DowngradeCallback()
    )
  ).also {
    getLogger().log(
      tag = "TrackDbManager",
      msg = "tapDatabase create in threadId=${Thread.currentThread().id}"
    )
    it.getOpenHelper().setWriteAheadLoggingEnabled(false) //关闭预写日志
  }

  /**
   * Resolved from the same cached name, so it points at the file this database uses; it is passed
   * to TrackEventDaoImpl.
   */
  private val databaseFile: File = GlobalConfigHelper.getContext().getDatabasePath(getDbName())

  /**
   * Logs ProcessUtil.isMainProcess, while the branch below follows the isolation flag held in
   * isMainProcess.
   */
  private val trackDataDaoLazy = lazy {
    getLogger().log("TrackDbManager", "appId=$appId,  trackDataDao isMainProcess=${ProcessUtil.isMainProcess()}")
    when {
      isMainProcess -> {
        TrackEventDaoImpl(appId, getDatabase(), databaseFile)
      }
      else -> {
        TrackEventDaoProvider(appId, GlobalConfigHelper.getContext())
      }
    }
  }
  /**
   * Same selection as the track DAO. BalanceEventDaoImpl gets the database but not the file path.
   */
  private val balanceDataDaoLazy = lazy {
    getLogger().log("TrackDbManager", "appId=$appId, balanceDataDao isMainProcess=${ProcessUtil.isMainProcess()}")
    when {
      isMainProcess -> {
        BalanceEventDaoImpl(appId, getDatabase())
      }
      else -> {
        BalanceDataDaoRemoteProxy(appId, GlobalConfigHelper.getContext())
      }
    }
  }

  /**
   * Each read returns the same cached DAO; the first read decides which one it is.
   */
  val balanceDao: BalanceDataDao
    get() = balanceDataDaoLazy.value

  fun getDatabase() = database

  val trackDao: TrackEventDao
    get() = trackDataDaoLazy.value


  inner class DowngradeCallback() : DatabaseCallback() {

    /**
     * Only logs the downgrade; no schema change is done for lower versions.
     */
    override fun onDowngrade(db: b_2, oldVersion: Int, newVersion: Int) {
      getLogger().log(
        tag = "TrackDbManager",
        msg = "downgrade database from version $oldVersion to $newVersion"
      )
    }

  }

}
