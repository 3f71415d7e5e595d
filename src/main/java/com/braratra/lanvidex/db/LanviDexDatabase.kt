/*
 * Provides one lazily built, process-wide Room database for LanviDexResRecord rows. Callers get it
 * through getDatabase, then reach the table through getLanviDexResDao.
 */
package com.braratra.lanvidex.db

import com.braratra.lanvidex.db.entity.LanviDexResRecord
import com.braratra.lanvidex.utils.AppContextHolder
import app.offlinedb.LanviDexResDao

@androidx.room.Database(entities = arrayOf(LanviDexResRecord::class), version = 1, exportSchema = false)
abstract class LanviDexDatabase : androidx.room.RoomDatabase() {

  companion object {
    // For Singleton instantiation
    @Volatile
    private var instance: LanviDexDatabase? = null

    fun getDatabase(): LanviDexDatabase? {
      // The outer check skips the lock once the database exists. The inner check stops a second
      // thread that passed the first check from building another instance.
      if (instance == null) {
        synchronized(LanviDexDatabase::class.java) {
          if (instance == null) {
            instance = androidx.room.Room.databaseBuilder(
              AppContextHolder.getContext(),
              LanviDexDatabase::class.java, "offline_pkg_res_record.db"
            ).c().build()
            // Write-ahead logging is switched off when the database is first built.
            instance!!.openHelper.setWriteAheadLoggingEnabled(false)
          }
        }
      }
      return instance
    }
  }

  abstract fun getLanviDexResDao(): LanviDexResDao
}
