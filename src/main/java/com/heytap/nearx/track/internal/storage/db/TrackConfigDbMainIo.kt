/*
 * Stores per-module configuration rows and module id rows in a local TapDatabase, running every
 * database read and write as a task on its TaskExecutor and reporting results through callbacks.
 * Both insert-or-update methods first query by module_id, then either update the matching row or
 * insert a new one. The set of known module ids is cached in mModuleIds after the first non-null
 * query. insertOrUpdateModuleIdData extends that cache only if it was already loaded. Each task
 * calls its callback before complete().
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.ntp.NtpTimeProvider
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import dbquery.DbQuery
import tasks.TaskExecutor
import dbio.ConfigDbIo

internal class TrackConfigDbMainIo : ConfigDbIo {

    private val executor = TaskExecutor()

    /**
     * Volatile because executor tasks write it while queryModuleIds reads it on the caller's
     * thread; null means the ids have not been loaded yet.
     */
    @Volatile
    private var mModuleIds: HashSet<Long>? = null

    /**
     * Created lazily, so the database "track_db_common" (version 1, one table per listed entity
     * class) is only opened by the first task that touches it.
     */
    private val tapDatabase: TapDatabase by lazy {
        TapDatabase(
            GlobalConfigHelper.getContext(), DatabaseConfig(
                "track_db_common", 1, arrayOf(
                    ModuleConfig::class.java,
                    ModuleIdData::class.java
                )
            )
        )
    }

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                val moduleConfig = tapDatabase.query(
                    DbQuery(
                        condition = "module_id=${config.moduleId}"
                    ),
                    ModuleConfig::class.java
                )
                // Any non-null query result is taken to mean a row with this module_id exists.
                if (moduleConfig != null) {
                    // Only these four columns are rewritten, so module_id and every other column
                    // keep their stored values.
                    tapDatabase.update(
                        value = ContentValues().apply {
                            put("url", config.url)
                            put("head_property", config.headProperty)
                            put("event_property", config.eventProperty)
                            put("channel", config.channel)
                        },
                        whereClause = "module_id=${config.moduleId}",
                        cls = config::class.java
                    )
                } else {
                    // Uses the ignore-on-conflict insert type for a module with no existing row.
                    tapDatabase.insert(
                        listOf(config),
                        ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                    )
                }
                callback?.invoke()
                complete()
            }
        })
    }


    override fun queryModuleIds(callBack: ((Set<Long>?) -> Unit)) {
        // On a cache hit the callback runs synchronously on the caller's thread with the cached
        // set itself, and no task is scheduled.
        mModuleIds?.apply {
            callBack.invoke(this)
        } ?: run {
            executor.execute(object : TaskExecutor.Task() {
                override fun run() {
                    val ids = tapDatabase.query(
                        DbQuery(),
                        ModuleIdData::class.java
                    )
                    // Maps each row to its moduleId and collapses duplicates, so rows for ids 3, 3
                    // and 5 give {3, 5}; a null query result stays null.
                    val entityIds = ids?.map {
                        it.moduleId
                    }?.toSet()
                    // A null result is not cached, so the next call queries again. The cache is a
                    // copy that insertOrUpdateModuleIdData replaces with an extended copy.
                    entityIds?.let {
                        mModuleIds = HashSet(it)
                    }
                    callBack(entityIds)
                    complete()
                }
            })
        }
    }

    override fun queryModuleConfig(moduleId: Long, callback: ((ModuleConfig?) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {

            override fun run() {
                // Passes the first matching row, or null when the query returns null or an empty
                // list.
                callback?.invoke(
                    tapDatabase.query(
                        DbQuery(
                            condition = "module_id='$moduleId'"
                        ),
                        ModuleConfig::class.java
                    )?.takeIf { it.isNotEmpty() }?.get(0)
                )
                complete()
            }
        })
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // All database work happens inside the time callback, so this task reaches
                // complete() only after fetchTime delivers a time.
                NtpTimeProvider.fetchTime { time ->
                    tapDatabase.query(
                        DbQuery(
                            condition = "module_id=${idData.moduleId}"
                        ),
                        ModuleIdData::class.java
                    )?.apply {
                        // An existing row only gets a new update_time, so its create_time is kept.
                        tapDatabase.update(
                            value = ContentValues().apply {
                                put("update_time", time)
                            },
                            whereClause = "module_id=${idData.moduleId}",
                            cls = idData::class.java
                        )
                    } ?: kotlin.run {
                        // A new row gets the same fetched time as both createTime and updateTime,
                        // and this mutates the caller's idData object.
                        tapDatabase.insert(
                            listOf(idData.apply {
                                createTime = time
                                updateTime = createTime
                            }),
                            ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                        )
                    }
                    // Replacing the cache with an extended copy leaves any set already handed to a
                    // caller unchanged; if the cache was never loaded it stays null, and the next
                    // queryModuleIds reads the new id from the database.
                    mModuleIds = mModuleIds?.let { HashSet(it).apply { add(idData.moduleId) } }
                    callback?.invoke()
                    complete()
                }
            }
        })
    }


}
