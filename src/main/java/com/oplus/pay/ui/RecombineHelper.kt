/*
 * Keeps the activities opened for each payment flow, keyed by mPayId, so they can be finished
 * together when a module exits. The setters record a module id and a support flag per flow. The
 * add, remove and close paths only act on the activity list when that flag is "1". Lists live in
 * an LRU cache whose eviction also drops the flow's module id and flag. One shared instance is
 * reached through getInstance.
 */
package com.oplus.pay.ui

import android.app.Activity
import android.util.LruCache
import com.oplus.pay.basic.PayLogUtil

class RecombineHelper {

    // Cache capacity: a tenth of the maximum heap, measured in KB
    private var activityCache: LruCache<String, ArrayList<Activity>> =
        ActivityLruCache((Runtime.getRuntime().maxMemory() / 1024).toInt() / 10, this)

    /**
     * Module id per flow; when present, only an exit from that module closes the flow. Removed by
     * closeActivities and by eviction.
     */
    private val moduleIds = mutableMapOf<String, String>()

    /**
     * Support flag per flow; only the exact string "1" enables tracking and closing, and a missing
     * or empty flag makes add and remove return at once.
     */
    private val supportFlags = mutableMapOf<String, String>()

    fun setModuleId(mPayId: String, moduleId: String) {
        moduleIds[mPayId] = moduleId
    }

    fun setSupportFlag(mPayId: String, isSupport: String) {
        supportFlags[mPayId] = isSupport
    }

    /**
     * Appends without checking for duplicates, so adding the same activity twice stores it twice.
     */
    fun addActivity(mPayId: String, activity: Activity) {
        val flag = supportFlags[mPayId]
        if (flag.isNullOrEmpty()) return
        if (flag == "1") {
            var activities = activityCache.get(mPayId)
            if (activities == null) activities = ArrayList()
            activities.add(activity)
            PayLogUtil.logErrorWithTag(
                "RecombineHelper",
                " recombine# addActivity " + activity.componentName
            )
            PayLogUtil.logErrorWithTag("RecombineHelper", " recombine# addActivity " + activities.size)
            // Putting the list back makes the cache recompute its size and recency, which can
            // evict the least recently used flows.
            activityCache.put(mPayId, activities)
        }
    }

    /**
     * Removes at most one occurrence, and puts the list back even when the activity was absent,
     * which refreshes the flow's recency.
     */
    fun removeActivity(mPayId: String, activity: Activity) {
        val flag = supportFlags[mPayId]
        if (flag.isNullOrEmpty()) return
        if (flag == "1") {
            val activities = activityCache.get(mPayId)
            activities?.let {
                if (it.contains(activity)) {
                    it.remove(activity)
                    PayLogUtil.logErrorWithTag(
                        "RecombineHelper",
                        " recombine# removeActivity " + activity.componentName
                    )
                }
                PayLogUtil.logErrorWithTag(
                    "RecombineHelper",
                    " recombine# removeActivity " + activity.componentName
                )
                PayLogUtil.logErrorWithTag("RecombineHelper", " recombine# removeActivity " + it.size)
                activityCache.put(mPayId, it)
            }
        }
    }

    /**
     * Finishes every cached activity in list order but leaves the list and the support flag in the
     * cache.
     */
    private fun closeActivities(mPayId: String) {
        val activities = activityCache.get(mPayId)
        PayLogUtil.logErrorWithTag("RecombineHelper", " recombine# closeActivity " + activities?.size)
        activities?.forEach {
            PayLogUtil.logErrorWithTag("RecombineHelper", " recombine# closeActivity " + it.componentName)
            it.finish()
        }
        moduleIds.remove(mPayId)
    }

    fun closeIfModuleMatches(mPayId: String, moduleId: String) {
        val savedModuleId = moduleIds[mPayId]
        val flag = supportFlags[mPayId]
        // Without a registered module any exit closes the flow; otherwise only the registered module does
        if (savedModuleId.isNullOrEmpty()) {
            if (flag == "1") {
                closeActivities(mPayId)
            }
        } else {
            // Example: with flag "1" and saved module "A", an exit from "B" closes nothing and an
            // exit from "A" closes the flow.
            if (flag == "1" && moduleId == savedModuleId) {
                closeActivities(mPayId)
            }
        }
        PayLogUtil.logErrorWithTag("RecombineHelper", " recombine# exit")
    }

    private class ActivityLruCache(maxSize: Int, private val owner: RecombineHelper)
        : LruCache<String, ArrayList<Activity>>(maxSize) {

        /**
         * Size is the list length, so the cache limit counts activities; a 256 MB heap gives
         * 262144 / 10 = 26214.
         */
        override fun sizeOf(key: String, value: ArrayList<Activity>): Int {
            return measureSize(key, value)
        }

        override fun entryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: ArrayList<Activity>,
            newValue: ArrayList<Activity>?
        ) {
            handleEntryRemoved(evicted, key, oldValue, newValue)
        }

        fun measureSize(key: String, value: ArrayList<Activity>): Int {
            PayLogUtil.logError("Lru:" + value.size)
            return value.size
        }

        fun handleEntryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: ArrayList<Activity>,
            newValue: ArrayList<Activity>?
        ) {
            // The list is cleared only on eviction; a put that replaces an entry passes
            // evicted=false, which matters because add and remove put back the same list object.
            super.entryRemoved(evicted, key, oldValue, newValue)
            // An evicted payment flow also drops its module and support settings
            if (evicted) {
                oldValue.clear()
                owner.moduleIds.remove(key)
                owner.supportFlags.remove(key)
            }
        }

    }

    companion object {
        @Volatile
        private var instance: RecombineHelper? = null

        /**
         * Double-checked locking on a volatile field, so only the first caller creates the
         * instance.
         */
        fun getInstance(): RecombineHelper {
            return instance ?: synchronized(this) {
                instance ?: RecombineHelper().also { instance = it }
            }
        }
    }

}
