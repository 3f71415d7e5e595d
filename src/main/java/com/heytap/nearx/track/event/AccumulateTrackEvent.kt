/*
 * Merges repeated tracking events per module before writing them as records. Each commit goes to a
 * CacheAccumulateEntity keyed by the context's moduleId. That entity folds events with the same
 * type, id and data into one entry whose count grows. It hands the merged entries to
 * TrackRecordManager when a count or time threshold is met or the app life state changes, and all
 * work on an entity goes through its own TaskExecutor.
 */
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.AppLifeCallback
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.ntp.NtpTimeProvider
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONObject
import api.ITrackEvent
import target.AuthenticatorCallback
import executor.TaskExecutor
import util.Dispatcher
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

open class AccumulateTrackEvent<T : ITrackEvent>(private val eventType: String, private val eventId: String) : ITrackEvent {
    private var eventCount = 0L
    private var startTime: Long = 0L
    private val data = JSONObject()

    companion object {
        // One entity per moduleId, shared by every AccumulateTrackEvent instance.
        private val accumulateCache = ConcurrentHashMap<Long, CacheAccumulateEntity>()

        // Runs when the companion is first initialized; from then on any app life change flushes
        // every module's pending events.
        init {
            AppLifeManager.getInstance()
                .addCallback(object : AppLifeCallback {
                    override fun onAppLifeChanged() {
                        flushAll()
                    }
                })
        }

        fun flushAll() {
            accumulateCache.values.forEach { it.flush() }
        }
        // Check then putIfAbsent under the lock, so two threads racing on a new moduleId end up
        // sharing one entity; obtainEntity reads without locking and only comes here on a miss.
        @Synchronized
        private fun createEntity(context: TrackContext): CacheAccumulateEntity {
            val key = context.moduleId()
            if (accumulateCache[key] == null) {
                accumulateCache.putIfAbsent(
                    key,
                    CacheAccumulateEntity(context)
                )
            }
            return accumulateCache[key]!!
        }

        private fun obtainEntity(context: TrackContext): CacheAccumulateEntity {
            return accumulateCache[context.moduleId()] ?: createEntity(context)
        }
    }

    override fun applyTarget(target: AuthenticatorCallback): T {
        TrackParseUtil.parseTarget(target, data)
        return this as T
    }

    override fun commit(context: TrackContext) =
        obtainEntity(context).putEvent(this as AccumulateTrackEvent<ITrackEvent>)


    override fun put(key: String, o: Any?): T {
        data.put(key, o)
        return this as T
    }

    fun incrementCount(): Long = ++eventCount

    fun toRecord(): TrackBean {
        return TrackBean(eventType, eventId, startTime, Dispatcher.toJsonString(data), eventCount)
    }

    /**
     * The key covers the serialized data, so two events with the same type and id but any
     * differing value are counted separately.
     */
    fun eventKey(): String = Dispatcher.hash("$eventType$eventId$data")


    /**
     * Sets the count to 1 and stores the time of the first occurrence, which becomes the record's
     * start time.
     */
    fun start(time: Long): AccumulateTrackEvent<ITrackEvent> {
        this.eventCount = 1
        this.startTime = time
        return this as AccumulateTrackEvent<ITrackEvent>
    }


    private class CacheAccumulateEntity(val trackContext: TrackContext) {
        private var lastFlushTime =
            System.currentTimeMillis()
        private val events =
            LinkedHashMap<String, AccumulateTrackEvent<ITrackEvent>>()
        private val dispatcher = TaskExecutor()
        private val eventCounter = AtomicInteger()

        // Due once the configured event count is reached or the configured interval has passed.
        private val isFlushDue: Boolean
            get() = SDKConfigService.getInstance().let {
                // compareAndSet succeeds only when the counter equals the configured count
                // exactly, and then resets it to 0; e.g. with a count of 3, the third put makes a
                // flush due. Math.abs keeps a clock set backwards from stalling the interval
                // check.
                eventCounter.compareAndSet(
                    it.getAccumulateCount(),
                    0
                ) || Math.abs(System.currentTimeMillis() - lastFlushTime) >= it.getAccumulateInterval()
            }

        fun putEvent(trackEvent: AccumulateTrackEvent<ITrackEvent>) {
            dispatcher.execute(object : TaskExecutor.Task() {
                override fun run() {
                    // The task calls finish only inside the time callback, after the event is
                    // merged and a flush is possibly queued.
                    NtpTimeProvider
                        .requestTime { time ->

                            val event = events[trackEvent.eventKey()]
                            if (event != null) {
                                event.incrementCount()
                            } else
                                events[trackEvent.eventKey()] = trackEvent.start(time)
                            eventCounter.addAndGet(1)
                            // flush is queued as a new task on the same executor rather than run
                            // inline.
                            if (isFlushDue) flush()
                            finish()
                        }
                }
            })
        }

        fun flush() = dispatcher.execute(object : TaskExecutor.Task() {
            override fun run() {
                val records = collectEvents()
                records?.let { TrackRecordManager.addTrackRecords(trackContext, it) }
                // Updated even when nothing was pending, so the interval restarts after every
                // flush.
                lastFlushTime = System.currentTimeMillis()
                finish()
            }
        })


        /**
         * Returns null when nothing is pending, so flush skips TrackRecordManager; otherwise it
         * turns each entry into a TrackBean and empties the map.
         */
        private fun collectEvents(): MutableList<TrackBean>? {
            var records: MutableList<TrackBean>? = null

            with(events.values) {
                if (isNotEmpty()) {
                    records = mutableListOf()
                    forEach { records!!.add(it.toRecord()) }
                    events.clear()
                }
            }
            return records
        }
    }
}
