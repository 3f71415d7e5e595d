/*
 * Keeps per-app balance counters recording how many events were created and uploaded for each
 * event time, split across a realtime table, a hash table and a default table chosen by upload
 * type. Create and upload counts build up in an open row whose sequence id is 0; the row is
 * inserted on first use and incremented afterwards, inside a database transaction. The query
 * methods stamp every open row with a random UUID sequence id and return the stamped rows, so
 * later counts for the same event time start a new open row. Stamped rows are then deleted by
 * event time and sequence id, and rows older than seven days are purged by time.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.LogContext
import query.DbQuery
import app.upload.UploadRecord
import java.util.UUID

/**
 * appId appears only in log messages; every read and write goes through the shared database
 * handle.
 */
class BalanceEventDaoImpl(private val appId: Long, private val database: TapDatabase) : BalanceDataDao {
    override fun insertCreateCompleteness(eventTime: Long, createNum: Long, uploadType: Int) {
        // The callback runs the open-row lookup and the insert-or-increment that follows in one
        // transaction, so a single call sees a consistent state between the two steps.
        database.doTransaction(CreateCompletenessTransaction(eventTime, uploadType, createNum, this))
    }

    override fun insertUploadCompleteness(eventTime: Long, uploadNum: Long, uploadType: Int) {
        // Same insert-or-increment path as creation, except the count is added to upload_num
        // instead of create_num.
        database.doTransaction(UploadCompletenessTransaction(eventTime, uploadType, uploadNum, this))
    }

    override fun cleanOverdueBalance() {
        // The cutoff is computed from the time handed to this callback, so cleanup happens
        // whenever the helper invokes it, not when this method returns.
        NtpHelper.getTimeAsync { currTimeMillis, _ ->
            LogContext.getLogger().debug(TAG, "appId=[$appId] start clean overdue balance data...")
            kotlin.runCatching {
                // rows older than seven days are dropped
                val maxTime = currTimeMillis - 7 * 24 * 3600 * 1000

                // The three deletes are separate statements inside one runCatching, so an
                // exception on one table skips the deletes after it for this run.
                database.execSql("DELETE FROM $TABLE_BALANCE_PREFIX WHERE event_time<$maxTime")
                database.execSql("DELETE FROM $TABLE_BALANCE_REALTIME_PREFIX WHERE event_time<$maxTime")
                database.execSql("DELETE FROM $TABLE_BALANCE_HASH_PREFIX WHERE event_time<$maxTime")

                LogContext.getLogger().debug(TAG, "appId=[$appId] clean overdue balance data success")
            }.onFailure {
                LogContext.getLogger().error(TAG, "appId=[$appId] clean overdue balance data exception:$it")
            }
        }
    }


    // Rows without a sequence id get a random one before the list is read.
    class RealtimeCompletenessListQuery : IDbTransactionCallback {
        /**
         * Stays null until onTransaction runs, and also if the final query returns null.
         */
        var result: List<BalanceRealtimeCompleteness>? = null
        override fun onTransaction(db: ITapDatabase): Boolean {
            val clQuery = DbQuery(false, null, "$COL_SEQUENCE_ID=0 OR $COL_SEQUENCE_ID IS NULL")
            db.query(clQuery, BalanceRealtimeCompleteness::class.java)?.forEach {
                ContentValues().apply {
                    put(COL_SEQUENCE_ID, UUID.randomUUID().toString())
                    // The update matches every open row with this event time, so if several share
                    // it the first pass stamps them all with one UUID and later passes match
                    // nothing.
                    db.update(this, "$COL_EVENT_TIME=${it.eventTime} AND ($COL_SEQUENCE_ID=0 OR $COL_SEQUENCE_ID IS NULL)", BalanceRealtimeCompleteness::class.java)
                }
            }
            // Returns all stamped rows, including those stamped by earlier calls that have not yet
            // been removed.
            val listQuery = DbQuery(false, null, "$COL_SEQUENCE_ID!=0 AND $COL_SEQUENCE_ID IS NOT NULL")
            result = db.query(listQuery, BalanceRealtimeCompleteness::class.java)
            // Returns true whether or not any row was stamped or returned.
            return true
        }

    }

    /**
     * The result is read only after doTransaction returns, and it may be null, so callers must
     * handle null.
     */
    override fun queryRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? {
        val listQuery = RealtimeCompletenessListQuery()
        database.doTransaction(listQuery)
        return listQuery.result
    }

    // Rows without a sequence id get a random one before the list is read.
    class CompletenessListQuery : IDbTransactionCallback {
        /**
         * Holds the stamped BalanceCompleteness rows once the transaction has run, otherwise null.
         */
        var result: List<BalanceCompleteness>? = null
        /**
         * Same stamp-then-read steps as the realtime query, applied to BalanceCompleteness rows.
         */
        override fun onTransaction(db: ITapDatabase): Boolean {
            val clQuery = DbQuery(false, null, "$COL_SEQUENCE_ID=0 OR $COL_SEQUENCE_ID IS NULL")
            db.query(clQuery, BalanceCompleteness::class.java)?.forEach {
                ContentValues().apply {
                    put(COL_SEQUENCE_ID, UUID.randomUUID().toString())
                    db.update(this, "$COL_EVENT_TIME=${it.eventTime} AND ($COL_SEQUENCE_ID=0 OR $COL_SEQUENCE_ID IS NULL)", BalanceCompleteness::class.java)
                }
            }
            val listQuery = DbQuery(false, null, "$COL_SEQUENCE_ID!=0 AND $COL_SEQUENCE_ID IS NOT NULL")
            result = db.query(listQuery, BalanceCompleteness::class.java)
            return true
        }
    }

    /**
     * Returns the default-type rows stamped or already stamped; may be null.
     */
    override fun queryCompleteness(): List<BalanceCompleteness>? {
        val listQuery = CompletenessListQuery()
        database.doTransaction(listQuery)
        return listQuery.result
    }

    /**
     * A null list does nothing. Each record is deleted on its own, and a failure is logged before
     * the loop moves on. The final debug log is written after the loop in either case.
     */
    override fun removeBalanceEvents(events: List<UploadRecord>?) {
        events?.forEach {
            kotlin.runCatching {
                // The table comes from each record's runtime class. The sequence id is quoted so
                // it matches the UUID strings written by the query methods.
                database.delete("$COL_EVENT_TIME=${it.eventTime} AND $COL_SEQUENCE_ID='${it.sequenceId}'", it.javaClass)
            }.onFailure {
                LogContext.getLogger().error(TAG, "appId=[$appId] remove exception:$it")
            }
        }
        LogContext.getLogger().debug(TAG, "appId=[$appId] remove success")
    }

    // Rows without a sequence id get a random one before the list is read.
    class HashCompletenessListQuery : IDbTransactionCallback {
        /**
         * Holds the stamped BalanceHashCompleteness rows once the transaction has run, otherwise
         * null.
         */
        var result: List<BalanceHashCompleteness>? = null
        /**
         * Same stamp-then-read steps as the realtime query, applied to BalanceHashCompleteness
         * rows.
         */
        override fun onTransaction(db: ITapDatabase): Boolean {
            val clQuery = DbQuery(false, null, "$COL_SEQUENCE_ID=0 OR $COL_SEQUENCE_ID IS NULL")
            db.query(clQuery, BalanceHashCompleteness::class.java)?.forEach {
                ContentValues().apply {
                    put(COL_SEQUENCE_ID, UUID.randomUUID().toString())
                    db.update(this, "$COL_EVENT_TIME=${it.eventTime} AND ($COL_SEQUENCE_ID=0 OR $COL_SEQUENCE_ID IS NULL)", BalanceHashCompleteness::class.java)
                }
            }
            val listQuery = DbQuery(false, null, "$COL_SEQUENCE_ID!=0 AND $COL_SEQUENCE_ID IS NOT NULL")
            result = db.query(listQuery, BalanceHashCompleteness::class.java)
            return true
        }
    }

    /**
     * Returns the hash-type rows stamped or already stamped; may be null.
     */
    override fun queryHashCompleteness(): List<BalanceHashCompleteness>? {
        val listQuery = HashCompletenessListQuery()
        database.doTransaction(listQuery)
        return listQuery.result
    }

    /**
     * dao is kept only to read appId for logging.
     */
    class CreateCompletenessTransaction(private val eventTime: Long, private val uploadType: Int, private val createNum: Long, private val dao: BalanceEventDaoImpl) : IDbTransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            kotlin.runCatching {
                // Only the open row (sequence id 0) for this event time is looked up, so stamped
                // rows with the same time are never added to.
                val clQuery = DbQuery(false, null, "$COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                // Any uploadType other than REALTIME or HASH falls through to the default
                // BalanceCompleteness table.
                val result = if (uploadType == UploadType.REALTIME.value()) {
                    db.query(clQuery, BalanceRealtimeCompleteness::class.java)
                } else if (uploadType == UploadType.HASH.value()) {
                    db.query(clQuery, BalanceHashCompleteness::class.java)
                } else {
                    db.query(clQuery, BalanceCompleteness::class.java)
                }
                // A null or empty result means no open row exists yet. For example, the first
                // create of 3 at a given eventTime inserts a row with createNum 3.
                val needInsert = result == null || result.isEmpty()
                if (needInsert) {

                    val records = if (uploadType == UploadType.REALTIME.value()) {
                        listOf(BalanceRealtimeCompleteness(eventTime = eventTime, createNum = createNum))
                    } else if (uploadType == UploadType.HASH.value()) {
                        listOf(BalanceHashCompleteness(eventTime = eventTime, createNum = createNum))
                    } else {
                        listOf(BalanceCompleteness(eventTime = eventTime, createNum = createNum))
                    }
                    // Conflicting inserts are ignored rather than replaced, so an existing row
                    // keeps its counts.
                    db.insert(records, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                    LogContext.getLogger().debug(
                        TAG,
                        "appId=[${dao.appId}] uploadType=$uploadType insert [eventTime:$eventTime, createNum:$createNum]"
                    )
                } else {
                    if (uploadType == UploadType.REALTIME.value()) {
                        // The increment is done in SQL, so an open row with create_num 5 that
                        // receives createNum 3 ends at 8 without being read back.
                        db.execSql("UPDATE $TABLE_BALANCE_REALTIME_PREFIX SET create_num=create_num+$createNum WHERE $COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                    } else if (uploadType == UploadType.HASH.value()) {
                        db.execSql("UPDATE $TABLE_BALANCE_HASH_PREFIX SET create_num=create_num+$createNum WHERE $COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                    } else {
                        db.execSql("UPDATE $TABLE_BALANCE_PREFIX SET create_num=create_num+$createNum WHERE $COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                    }
                    LogContext.getLogger().debug(
                        TAG,
                        "appId=[${dao.appId}] uploadType=$uploadType update [eventTime:$eventTime, createNum:$createNum]"
                    )
                }
            }.onFailure {
                LogContext.getLogger().error(
                    TAG,
                    "appId=[${dao.appId}] uploadType=$uploadType insertCreateCompletenessBeanList exception:$it"
                )
            }
            // Returns true even after an exception has been caught and logged.
            return true
        }
    }

    /**
     * Mirrors the create transaction but accumulates uploadNum into upload_num.
     */
    class UploadCompletenessTransaction(private val eventTime: Long, private val uploadType: Int, private val uploadNum: Long, private val dao: BalanceEventDaoImpl) : IDbTransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            kotlin.runCatching {
                val clQuery = DbQuery(false, null, "$COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                val result = if (uploadType == UploadType.REALTIME.value()) {
                    db.query(clQuery, BalanceRealtimeCompleteness::class.java)
                } else if (uploadType == UploadType.HASH.value()) {
                    db.query(clQuery, BalanceHashCompleteness::class.java)
                } else {
                    db.query(clQuery, BalanceCompleteness::class.java)
                }
                // With no open row, for example after a query call has stamped the previous one, a
                // new row is inserted with this uploadNum.
                val needInsert = result == null || result.isEmpty()
                if (needInsert) {
                    val records = if (uploadType == UploadType.REALTIME.value()) {
                        listOf(BalanceRealtimeCompleteness(eventTime = eventTime, uploadNum = uploadNum))
                    } else if (uploadType == UploadType.HASH.value()) {
                        listOf(BalanceHashCompleteness(eventTime = eventTime, uploadNum = uploadNum))
                    } else {
                        listOf(BalanceCompleteness(eventTime = eventTime, uploadNum = uploadNum))
                    }
                    db.insert(records, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                    LogContext.getLogger().debug(
                        TAG,
                        "appId=[${dao.appId}] uploadType=$uploadType insert [eventTime:$eventTime, uploadNum:$uploadNum]"
                    )
                } else {
                    if (uploadType == UploadType.REALTIME.value()) {
                        // An open row with upload_num 10 that receives uploadNum 4 becomes 14.
                        db.execSql("UPDATE $TABLE_BALANCE_REALTIME_PREFIX SET upload_num=upload_num+$uploadNum WHERE $COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                    } else if (uploadType == UploadType.HASH.value()) {
                        db.execSql("UPDATE $TABLE_BALANCE_HASH_PREFIX SET upload_num=upload_num+$uploadNum WHERE $COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                    } else {
                        db.execSql("UPDATE $TABLE_BALANCE_PREFIX SET upload_num=upload_num+$uploadNum WHERE $COL_EVENT_TIME=$eventTime AND $COL_SEQUENCE_ID=0")
                    }
                    LogContext.getLogger().debug(
                        TAG,
                        "appId=[${dao.appId}] uploadType=$uploadType update [eventTime:$eventTime, uploadNum:$uploadNum]"
                    )
                }
            }.onFailure {
                LogContext.getLogger().error(
                    TAG,
                    "appId=[${dao.appId}] uploadType=$uploadType insertUploadCompletenessBeanList exception:$it"
                )
            }
            // Returns true even after an exception has been caught and logged.
            return true
        }
    }

    companion object {
        private const val TAG = "TrackBalance"
        /**
         * These column names are put directly into raw SQL and query strings, so they must match
         * the columns of all three balance tables.
         */
        private const val COL_SEQUENCE_ID = "sequence_id"
        private const val COL_EVENT_TIME = "event_time"
        /**
         * The table names are used only in the raw SQL statements, while queries and inserts pick
         * their table from the entity class, so both must name the same tables.
         */
        private const val TABLE_BALANCE_PREFIX = "balance_completeness"
        private const val TABLE_BALANCE_REALTIME_PREFIX = "balance_realtime_completeness"
        private const val TABLE_BALANCE_HASH_PREFIX = "balance_hash_completeness"
    }

}
