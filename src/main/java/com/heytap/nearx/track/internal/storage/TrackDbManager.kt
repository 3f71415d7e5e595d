/*
 * Chooses the storage backends for tracking data and config. In the main process it uses the
 * direct database classes, in other processes the process proxy classes, and when
 * Dispatcher.isEnabled() returns false it uses empty implementations. Data stores are cached per
 * pid in dataIoMap. In the main process each cached entry is the same object that mainDataDbs
 * holds, so getTrackDataDb and getMainDataDb share one TrackDataDbMainIO per pid.
 */
package com.heytap.nearx.track.internal.storage

import com.heytap.nearx.track.internal.storage.db.EmptyTrackConfigDbIo
import com.heytap.nearx.track.internal.storage.db.EmptyTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbMainIo
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbProcessIoProxy
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import com.heytap.nearx.track.internal.storage.db.TrackDataDbProcessIOProxy
import com.heytap.nearx.track.internal.utils.ProcessUtil
import dispatch.Dispatcher
import dbio.ConfigDbIo
import storage.ITrackDataStorage
import java.util.concurrent.ConcurrentHashMap

internal class TrackDbManager private constructor() {

    private val trackConfigMainDb by lazy {
        TrackConfigDbMainIo()
    }

    private val trackConfigProcessDb by lazy {
        TrackConfigDbProcessIoProxy()
    }

    /**
     * Decided once per manager on first access, so later calls keep the backend that was chosen
     * for the process at that moment.
     */
    private val trackConfigDb: ConfigDbIo by lazy {
        if (ProcessUtil.instance.isMainProcess()) {
            trackConfigMainDb
        } else {
            trackConfigProcessDb
        }
    }

    private val mainDataDbs = ConcurrentHashMap<Long, TrackDataDbMainIO>(2)

    private val dataIoMap = ConcurrentHashMap<Long, ITrackDataStorage>()

    fun getTrackDataDb(pid: Long): ITrackDataStorage {
        return if (Dispatcher.isEnabled()) {
            // Looks up the map without a lock first. Only a miss takes the synchronized creation
            // path.
            dataIoMap[pid] ?: getOrCreateDataDb(pid)
        } else {
            EmptyTrackDataDbIO.instance
        }
    }

    @Synchronized
    fun getMainDataDb(pid: Long): TrackDataDbMainIO {
        var db = mainDataDbs[pid]
        if (db == null) {
            db = TrackDataDbMainIO(pid)
            mainDataDbs[pid] = db
        }

        return db
    }

    fun getConfigDbIo(): ConfigDbIo {
        return if (Dispatcher.isEnabled()) {
            trackConfigDb
        } else {
            EmptyTrackConfigDbIo.instance
        }
    }

    fun getMainConfigDb() = trackConfigMainDb

    @Synchronized
    private fun getOrCreateDataDb(pid: Long): ITrackDataStorage {
        // Checks again under the lock, because another thread may have filled the entry after the
        // unlocked lookup in getTrackDataDb missed.
        if (dataIoMap[pid] == null) {
            dataIoMap.putIfAbsent(
                pid,
                if (ProcessUtil.instance.isMainProcess()) {
                    // getMainDataDb is also synchronized on this manager. The lock is reentrant,
                    // so this nested call does not block.
                    getMainDataDb(pid)
                } else {
                    TrackDataDbProcessIOProxy(pid)
                }
            )
        }
        // The entry is non-null here because it was either already present or just inserted, and
        // nothing in this class removes entries.
        return dataIoMap[pid]!!
    }


    companion object {
        val instance: TrackDbManager by lazy { TrackDbManager() }
    }
}
