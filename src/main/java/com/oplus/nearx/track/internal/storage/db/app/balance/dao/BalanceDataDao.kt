/*
 * Declares the storage for balance bookkeeping. It records counts of created and uploaded events
 * per event time and upload type, offers three kinds of completeness queries, cleans overdue rows
 * and removes the rows of given upload records.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import app.upload.UploadRecord
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness

/** Per event time, how many events of each upload kind were made and uploaded. */
interface BalanceDataDao {
    fun insertCreateCompleteness(eventTime: Long, createNum: Long, uploadType: Int)

    fun insertUploadCompleteness(eventTime: Long, uploadNum: Long, uploadType: Int)

    fun cleanOverdueBalance()

    /**
     * Each query may return null as well as an empty list, so callers must handle both.
     */
    fun queryCompleteness(): List<BalanceCompleteness>?

    fun queryRealtimeCompleteness(): List<BalanceRealtimeCompleteness>?

    fun queryHashCompleteness(): List<BalanceHashCompleteness>?

    fun removeBalanceEvents(events: List<UploadRecord>?)
}
