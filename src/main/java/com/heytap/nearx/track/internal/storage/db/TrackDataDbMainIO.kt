/*
 * Stores tracked event beans and account statistics for one trackId in its own TapDatabase. Each
 * overridden storage method wraps its work in a TaskExecutor task that does the database work,
 * passes a result to the callback and then calls finish(). The time-based methods first get the
 * current time from NtpTimeProvider and do all their work inside that callback. Multi-row writes
 * run in doTransaction. In the insert, update, delete and overdue paths a thrown error is
 * swallowed and the callback gets 0. The public helpers countOverdue*, queryBeansFrom and
 * takeoutAccountData query the database directly on the calling thread.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import android.provider.BaseColumns
import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.TransactionCallback
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.ntp.NtpTimeProvider
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import tapdb.DbQuery
import app.eventstore.EventRecord
import storage.ITrackDataStorage
import task.TaskExecutor

internal class TrackDataDbMainIO(trackId: Long) : ITrackDataStorage {

    /**
     * Each trackId gets a separate database file; trackId 7 gives "track_db_7". The file is opened
     * at schema version 2 and has a table for each of the five listed bean classes.
     */
    private val database: TapDatabase =
        TapDatabase(
            GlobalConfigHelper.getContext(),
            DatabaseConfig(
                "track_db_" + trackId,
                2,
                arrayOf(
                    TrackRealTimeBean::class.java,
                    TrackCoreAllNetBean::class.java,
                    TrackCoreWifiBean::class.java,
                    TrackNotCoreBean::class.java,
                    TrackAccountData::class.java
                )
            )
        )

    private val executor: TaskExecutor = TaskExecutor()

    init {
        // This runs once at construction, before any task can be queued, so write-ahead logging is
        // off for every operation.
        database.getOpenHelper().setWriteAheadLoggingEnabled(false)
    }

    /**
     * The callback receives beanList.size when the transaction returns, even if some rows were
     * skipped by ignore-on-conflict. Two TrackRealTimeBean beans and one TrackNotCoreBean give two
     * insert calls and a count of 3.
     */
    override fun insertBeans(beanList: List<EventRecord>, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                var insertCount = 0
                try {
                    database.doTransaction(object : TransactionCallback {
                        override fun onTransaction(db: ITapDatabase): Boolean {
                            val groupedData = groupByClass(beanList)
                            for (group in groupedData.values) {
                                db.insert(
                                    group,
                                    ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                                )
                            }
                            return true
                        }
                    })
                    // This line is reached only if doTransaction returns normally, so a throw
                    // leaves the count at 0.
                    insertCount = beanList.size
                } catch (t: Throwable) {
                }
                callBack?.invoke(insertCount)
                finish()
            }
        })
    }

    // Each bean class is stored in its own table, so beans are inserted per class
    private fun groupByClass(beanList: List<EventRecord>): Map<Class<out EventRecord>, List<EventRecord>> {
        // Grouping keys on the runtime class, so subclasses land in separate groups. groupBy keeps
        // the order in which classes first appear, and each group keeps the input order.
        return beanList.groupBy { item -> item::class.java }
    }

    override fun updateUploadTryCount(
        beanList: List<EventRecord>,
        callBack: ((Int) -> Unit)?
    ) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                var updateCount = 0
                try {
                    database.doTransaction(object : TransactionCallback {
                        override fun onTransaction(db: ITapDatabase): Boolean {
                            val contentValues = ContentValues()
                            for (bean in beanList) {
                                contentValues.clear()
                                // The in-memory bean is bumped before the write, so the caller's
                                // objects show the new count even if the transaction then throws.
                                // A bean at 2 is written as 3.
                                bean.uploadTryCount = bean.uploadTryCount + 1
                                contentValues.put(
                                    "upload_try_count",
                                    bean.uploadTryCount
                                )
                                // The row is matched by sequence_id in the table of the bean's own
                                // class.
                                db.update(
                                    contentValues,
                                    "sequence_id='${bean.sequenceId}'",
                                    bean.javaClass
                                )
                            }
                            return true
                        }
                    })
                    updateCount = beanList.size
                } catch (t: Throwable) {
                }
                callBack?.invoke(updateCount)
                finish()
            }
        })
    }

    override fun <T : EventRecord> queryBeans(
        startKey: Long,
        requestSize: Int,
        clazz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // There is no try here. The callback gets whatever database.query returns, which
                // may be null.
                callBack(queryBeansFrom(startKey, requestSize, clazz))
                finish()
            }
        })
    }

    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                // finish() runs inside the time callback, so the task ends only after the records
                // have been taken out and delivered.
                NtpTimeProvider.getCurrentTime { timestamp ->
                    callBack(takeoutAccountData(limit, timestamp))
                    finish()
                }
            }
        })
    }

    /**
     * Each bean is deleted by sequence_id from its class's table. As with insert, the reported
     * count is the list size, or 0 if the transaction throws.
     */
    override fun deleteBeans(beanList: List<EventRecord>, callBack: ((Int) -> Unit)?) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                var deleteCount = 0
                try {
                    database.doTransaction(object : TransactionCallback {
                        override fun onTransaction(db: ITapDatabase): Boolean {
                            for (bean in beanList) {
                                db.delete(
                                    "sequence_id='${bean.sequenceId}'",
                                    bean::class.java
                                )
                            }
                            return true
                        }
                    })
                    deleteCount = beanList.size
                } catch (t: Throwable) {
                }
                callBack?.invoke(deleteCount)
                finish()
            }
        })
    }

    override fun clearOverdueData(
        cacheTime: Long,
        callBack: ((Int) -> Unit)?
    ) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                NtpTimeProvider.getCurrentTime { now ->
                    val deleteCount = countOverdueCoreData(cacheTime, now)
                    callBack?.invoke(deleteCount)
                    finish()
                }
            }
        })
    }

    /**
     * This deletes rows, not just counts them. The rows are those with event_time older than now -
     * cacheTime in the TrackRealTimeBean, TrackCoreAllNetBean and TrackCoreWifiBean tables. It
     * returns the summed delete results. With now=1,000,000 and cacheTime=600,000, the clause is
     * event_time<400000.
     */
    fun countOverdueCoreData(cacheTime: Long, now: Long): Int {
        var deleteCount = 0
        try {
            database.doTransaction(object : TransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    for (beanClass in arrayOf(
                        TrackRealTimeBean::class.java,
                        TrackCoreAllNetBean::class.java,
                        TrackCoreWifiBean::class.java
                    )) {
                        deleteCount += db.delete(
                            "event_time<${now - cacheTime}",
                            beanClass
                        )
                    }
                    return true
                }
            })
        } catch (t: Throwable) {
        }
        // After a throw, this returns whatever was summed before it, or 0.
        return deleteCount
    }

    override fun upsertAccountData(trackAccountData: TrackAccountData) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                //按照键位更新
                val failRequestReason = trackAccountData.failRequestReason.toString().replace("'", "''")
                val info =
                    "start_time=${trackAccountData.startTime} AND end_time=${trackAccountData.endTime} AND fail_request_reason='$failRequestReason'"
                val beanList = database.query(
                    DbQuery(whereClause = info),
                    TrackAccountData::class.java
                )
                // A null query result is treated like no match and inserts the new record. This
                // path has no transaction and no try.
                if (beanList.isNullOrEmpty()) {
                    database.insert(
                        listOf(trackAccountData),
                        ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                    )
                } else {
                    // Only the first match is read. The update uses the same where clause, so
                    // every matching row gets these sums. An old postCount of 5 plus an incoming 3
                    // writes 8.
                    val old = beanList[0]
                    val columnValue = ContentValues()
                    columnValue.put(
                        "post_count",
                        trackAccountData.postCount + old.postCount
                    )
                    columnValue.put(
                        "success_request_count",
                        trackAccountData.successRequestCount + old.successRequestCount
                    )
                    columnValue.put(
                        "fail_request_count",
                        trackAccountData.failRequestCount + old.failRequestCount
                    )
                    database.update(
                        columnValue,
                        info,
                        TrackAccountData::class.java
                    )
                }
                finish()
            }
        })
    }

    /**
     * This works the same way as countOverdueCoreData but deletes only from the TrackNotCoreBean
     * table, using overdueTime as the age limit.
     */
    fun countOverdueNotCoreData(overdueTime: Long, now: Long): Int {
        var deleteCount = 0
        try {
            database.doTransaction(object : TransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    deleteCount += db.delete(
                        "event_time<${now - overdueTime}",
                        TrackNotCoreBean::class.java
                    )
                    return true
                }
            })
        } catch (t: Throwable) {
        }
        return deleteCount
    }

    override fun clearOverdueNotCoreData(
        overdueTime: Long,
        callBack: ((Int) -> Unit)?
    ) {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                NtpTimeProvider.getCurrentTime { now ->
                    val deleteCount = countOverdueNotCoreData(overdueTime, now)
                    callBack?.invoke(deleteCount)
                    finish()
                }
            }
        })

    }

    /**
     * The whole database is wiped on the executor. No callback reports completion.
     */
    fun clearDatabase() {
        executor.execute(object : TaskExecutor.Task() {
            override fun run() {
                database.clear()
                finish()
            }
        })
    }

    /**
     * Queries up to [requestSize] beans whose _id is at least [startKey], in ascending _id order.
     */
    fun <T : EventRecord> queryBeansFrom(
        startKey: Long,
        requestSize: Int,
        clazz: Class<T>
    ): List<T>? {
        // startKey=100 and requestSize=50 give "_id >= 100", ordered by _id ascending, with limit
        // "50".
        return database.query(
            DbQuery(
                whereClause = BaseColumns._ID + " >= " + startKey,
                orderBy = BaseColumns._ID + " ASC",
                limit = requestSize.toString()
            ),
            clazz
        )
    }

    // Reads the account records that ended by [now] and removes them from the table
    fun takeoutAccountData(limit: Int, now: Long): List<TrackAccountData>? {
        // The oldest end_time comes first. At most limit records whose end_time is at or before
        // now are read.
        val beanList = database.query(
            DbQuery(
                whereClause = "end_time <= $now",
                orderBy = "end_time ASC",
                limit = limit.toString()
            ),
            TrackAccountData::class.java
        )
        // The deletes run only when the query returns a list. An empty list runs an empty
        // transaction.
        beanList?.let {
            database.doTransaction(object : TransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    beanList.forEach {
                        // The delete matches the row's _id, so only the returned rows go.
                        db.delete(
                            BaseColumns._ID + " = " + it._id,
                            TrackAccountData::class.java
                        )
                    }
                    return true
                }
            })
        }
        return beanList
    }

    companion object

}
