/*
 * Forwards track-event storage operations to a ContentProvider at TrackEventAuthority.uri through
 * ContentResolver.call, passing a method name and a Bundle of arguments. Events go out as
 * JsonFormatter JSON strings, and query results come back as strings that are parsed into
 * TrackEvent2 objects. Event classes are described to the provider by the net type and upload type
 * JsonFormatter derives from the class. Every method catches any Throwable, logs it and falls back
 * to 0 or null, so provider failures do not propagate to callers.
 */
package track.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.utils.JsonFormatter
import com.oplus.nearx.track.internal.utils.LogContext
import event.TrackEvent2
import ext.getIntOrDefault
import ext.getStringArrayListOrNull
import provider.TrackEventAuthority

/**
 * appId scopes insert, remove, count and query calls to one app; updateEventCacheStatus does not
 * send it and targets rows only by id.
 */
class TrackEventDaoProvider(
    private val appId: Long,
    private val context: Context
) : TrackEventDao {

    override fun insertEvent(data: List<TrackEvent2>): Int {

        try {
            val arrayList = arrayListOf<String>()


            // Events are serialized one by one in input order; an empty input still makes a
            // provider call with an empty list.
            data.forEach {
                val json = JsonFormatter.toJson(it)
                arrayList.add(json.toString())
            }

            val bundle = context.contentResolver.call(
                TrackEventAuthority.uri,
                "insertEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", arrayList)
                }
            )
            // The provider reports affected rows under "count"; a null Bundle yields 0, the same
            // value returned after a logged failure.
            return bundle?.getIntOrDefault("count") ?: 0

        } catch (e: Throwable) {
            LogContext.getLogger().error(
                "TrackEventDaoProviderImpl",
                "insertEvent: error=$e"
            )

        }
        return 0

    }

    /**
     * Rows are addressed by their "_id" values rather than by serialized events, together with the
     * data type and the class-derived net and upload types.
     */
    override fun updateEventCacheStatus(
        ids: List<Long>,
        eventCacheStatus: Int,
        dataType: Int,
        clazz: Class<out TrackEvent2>
    ): Int {

        try {

            val bundle = context.contentResolver.call(
                TrackEventAuthority.uri,
                "updateEventCacheStatus",
                null,
                Bundle().apply {
                    putLongArray("_id", ids.toLongArray())
                    putInt("dataType", dataType)
                    putInt("eventCacheStatus", eventCacheStatus)
                    putInt("eventNetType", JsonFormatter.getEventNetType(clazz))
                    putInt("uploadType", JsonFormatter.getUploadType(clazz))
                }
            )

            return bundle?.getIntOrDefault("count") ?: 0

        } catch (e: Throwable) {
            LogContext.getLogger().error(
                "TrackEventDaoProviderImpl",
                "updateEventCacheStatus: error=$e"
            )
        }

        return 0
    }

    /**
     * Returns the provider's count of stored events matching this app, data type and event class,
     * or 0 when the provider returns nothing or throws.
     */
    override fun queryEventCount(
        dataType: Int,
        clazz: Class<out TrackEvent2>
    ): Int {
        try {

            val bundle = context.contentResolver.call(
                TrackEventAuthority.uri,
                "queryEventCount",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("dataType", dataType)
                    putInt("eventNetType", JsonFormatter.getEventNetType(clazz))
                    putInt("uploadType", JsonFormatter.getUploadType(clazz))
                }
            )

            return bundle?.getIntOrDefault("count") ?: 0

        } catch (e: Throwable) {
            LogContext.getLogger().error(
                "TrackEventDaoProviderImpl",
                "queryEventCount: error=$e"
            )
        }
        return 0
    }

    /**
     * Like insertEvent, the provider receives serialized events under "eventList" rather than row
     * ids.
     */
    override fun removeEvent(data: List<TrackEvent2>): Int {

        try {
            val arrayList = arrayListOf<String>()


            data.forEach {
                val json = JsonFormatter.toJson(it)
                arrayList.add(json.toString())

            }

            val bundle = context.contentResolver.call(
                TrackEventAuthority.uri,
                "removeEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", arrayList)
                }
            )
            return bundle?.getIntOrDefault("count") ?: 0

        } catch (e: Throwable) {
            LogContext.getLogger().error(
                "TrackEventDaoProviderImpl",
                "removeEvent: error=$e"
            )

        }
        return 0
    }

    /**
     * Requests one page of up to limit events from startIndex, filtered by data type, cache status
     * and the class-derived net and upload types.
     */
    override fun queryEvent(
        startIndex: Long,
        limit: Int,
        dataType: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent2>
    ): List<TrackEvent2>? {

        try {
            val bundle = context.contentResolver.call(
                TrackEventAuthority.uri,
                "queryEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putLong("startIndex", startIndex)
                    putInt("limit", limit)
                    putInt("dataType", dataType)
                    putInt("eventNetType", JsonFormatter.getEventNetType(clazz))
                    putInt("uploadType", JsonFormatter.getUploadType(clazz))
                    putInt("eventCacheStatus", eventCacheStatus)
                }
            ) ?: return null

           val data =  bundle.getStringArrayListOrNull("queryData")

            // A null Bundle, a missing "queryData" list and an empty list all give null rather
            // than an empty list.
            return when {
                data.isNullOrEmpty() -> null
                else -> {
                    val arrayList = arrayListOf<TrackEvent2>()

                    data.forEach {
                        // Strings that fromJson turns into null are skipped, so the result can be
                        // shorter than the provider's list, even empty.
                        JsonFormatter.fromJson(it)?.let { track_event ->
                            arrayList.add(
                                track_event
                            )
                        }
                    }

                    arrayList
                }
            }

        } catch (e: Throwable) {
            LogContext.getLogger().error(
                "TrackEventDaoProviderImpl",
                "queryEvent: error=$e"
            )
        }
        return null
    }

    override fun queryEvents(
        startIndex: Long,
        limit: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent2>
    ): List<TrackEvent2>? {
        // Delegates to queryEvent with dataType fixed at -1 and every other argument unchanged.
        return queryEvent(startIndex, limit, -1, eventCacheStatus, clazz)

    }

    companion object
}
