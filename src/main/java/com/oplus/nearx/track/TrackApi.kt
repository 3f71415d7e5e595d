package com.oplus.nearx.track

import android.app.Application
import android.content.Context
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Entry of the tracking SDK: one instance per app id. An event (group, id, properties) is recorded
 * with its time in the instance's queue until a flush takes the queue; nothing is sent to a
 * remote host. Once the SDK has started, each event is also kept in the tree's track database
 * (track_db_<appId>) until it is flushed.
 */
class TrackApi private constructor(val appId: Long) {

    /** SDK settings: the region and the debug/flush switches. */
    class c_2 private constructor(val region: String, val debug: Boolean, val flushOnStart: Boolean, val netCheck: Boolean) {
        class a_2(private val region: String) {
            private var debug = false
            private var flushOnStart = false
            private var netCheck = false

            fun c(debug: Boolean) = apply { this.debug = debug }
            fun b(flushOnStart: Boolean) = apply { this.flushOnStart = flushOnStart }
            fun d(netCheck: Boolean) = apply { this.netCheck = netCheck }
            fun a() = c_2(region, debug, flushOnStart, netCheck)
        }
    }

    /** An app's key pair for the tracking server. */
    class b_2 private constructor(val appKey: String, val appSecret: String) {
        class a_2(private val appKey: String, private val appSecret: String) {
            fun a() = b_2(appKey, appSecret)
        }
    }

    object c {
        fun a(region: String) = c_2.a_2(region)
    }

    object b {
        fun a(appKey: String, appSecret: String) = b_2.a_2(appKey, appSecret)
    }

    @Volatile
    var appConfig: b_2? = null
        private set

    @Volatile
    private var firstRequestEventRule = true
    private val queue = ArrayList<JSONObject>()
    private var store: TrackDataDbMainIO? = null
    private var storeContext: Context? = null

    /** This app id's track database in the app the SDK was started in. */
    private fun store(): TrackDataDbMainIO = synchronized(queue) {
        if (storeContext !== context) {
            store = TrackDataDbMainIO(appId)
            storeContext = context
        }
        store!!
    }

    /** Sets the app's key pair. */
    fun B(config: b_2) {
        appConfig = config
    }

    /** Records one event of [group] with its [properties]. */
    fun H(group: String, eventId: String, properties: Map<String, String>?) {
        val time = System.currentTimeMillis()
        val event = JSONObject()
            .put("sequenceId", UUID.randomUUID().toString())
            .put("appId", appId)
            .put("group", group)
            .put("eventId", eventId)
            .put("time", time)
            .put("properties", JSONObject(properties.orEmpty()))
        synchronized(queue) {
            if (queue.size >= MAX_QUEUED) {
                val dropped = queue.removeAt(0)
                if (context != null) store().deleteBeans(listOf(TrackCoreAllNetBean(sequenceId = dropped.getString("sequenceId"))), null)
            }
            queue.add(event)
            if (context != null) {
                store().insertBeans(listOf(TrackCoreAllNetBean(sequenceId = event.getString("sequenceId"), eventId = eventId,
                    eventType = group, eventTime = time, eventInfo = event.getJSONObject("properties").toString())), null)
            }
        }
    }

    /** Flushes: hands back and forgets the queued events (and their rows). */
    fun i(): List<JSONObject> = synchronized(queue) { ArrayList(queue).also { queue.clear() } }.also { sent ->
        if (context != null && sent.isNotEmpty()) store().deleteBeans(sent.map { TrackCoreAllNetBean(sequenceId = it.getString("sequenceId")) }, null)
    }

    /** The events recorded and not yet flushed. */
    fun recorded(): List<JSONObject> = synchronized(queue) { ArrayList(queue) }

    fun isFirstRequestEventRule() = firstRequestEventRule

    fun setFirstRequestEventRule(first: Boolean) {
        firstRequestEventRule = first
    }

    companion object r {
        private const val MAX_QUEUED = 1000
        private val instances = ConcurrentHashMap<Long, TrackApi>()

        @Volatile
        var context: Context? = null
            private set

        @Volatile
        var config: c_2? = null
            private set

        @Volatile
        var logLevel = 0
            private set

        /** Starts the SDK in the app's own process. */
        fun n(application: Application, config: c_2) {
            context = application.applicationContext
            GlobalConfigHelper.setApplication(application)
            this.config = config
        }

        /** Starts the SDK inside a host app that shares its process. */
        fun m(application: Application, config: c_2) = n(application, config)

        @JvmStatic
        fun G(application: Application, config: c_2) = n(application, config)

        /** Sets the log level and whether logs go to the console. */
        fun l(level: Int, console: Boolean) {
            logLevel = level
        }

        fun i(appId: Long): TrackApi = instances.getOrPut(appId) { TrackApi(appId) }

        @JvmStatic
        fun r(appId: Long): TrackApi = i(appId)

        @JvmStatic
        fun getInstance(appId: Long): TrackApi = i(appId)
    }
}
