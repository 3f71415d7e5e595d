/*
 * Turns activity stop and start callbacks into client visit events. Each stop records the time and
 * screen name. Each start measures the gap since the last stop. When the gap reaches the
 * configured client-visit duration, it refreshes the session id, checks overdue data, reports any
 * recorded exit reason, and then reports a start event with the previous and current screen. The
 * three fields are shared object state. Before any stop, stopTime is 0, so the gap equals the
 * current epoch milliseconds.
 */
package com.heytap.nearx.track.internal.autoevent

import android.app.Activity
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.internal.common.OverdueDataHelper
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.content.SessionIdProvider
import com.heytap.nearx.track.internal.utils.ScreenUtil
import extension.Dispatcher
import kotlin.math.abs

/**
 * 客户端访问埋点：两次调用的间隔达到阈值时上报退出事件和启动事件
 */
internal object ClientVisitTracker {

    /**
     * Wall-clock milliseconds of the latest start; it is only read inside onActivityStarted.
     */
    private var startTime: Long = 0

    /**
     * Stays 0 until the first onActivityStopped call.
     */
    private var stopTime: Long = 0

    private var previousScreen: String? = null

    /**
     * Exit state is held by AppExitReasonHelper and read back on the next start that reaches the
     * threshold.
     */
    fun onAppExit() = AppExitReasonHelper.onAppExit()

    fun onActivityStopped(activity: Activity) {

        stopTime = System.currentTimeMillis()

        previousScreen = ScreenUtil.getScreenName(activity)
    }


    fun onActivityStarted(activity: Activity) {

        startTime = System.currentTimeMillis()

        // abs keeps the duration non-negative if the wall clock moves back between stop and start.
        // Example: stop 1000 and start 31000 give a duration of 30000 ms.
        val duration = abs(startTime - stopTime)
        /**
         * 间隔大于等于getClientVisitDuration()的值时才上报
         */
        if (duration >= GlobalConfigHelper.getClientVisitDuration()) {

            SessionIdProvider.refreshSessionId()

            OverdueDataHelper.checkOverdueData()

            // The exit event is committed before the start event within the same call, so the two
            // are ordered.
            if (AppExitReasonHelper.hasExitReason()) {

                TrackContext.getDefault()?.run {
                    Dispatcher.getLogger().debug("ClientVisitHelper", "client exit, create a track event")
                    TrackEvent("01_0000", "01_0000_04")
                        .put("\$backgroundSessionId", AppExitReasonHelper.getBackgroundSessionId())
                        .put("\$backgroundSessionTime", AppExitReasonHelper.getBackgroundSessionTime())
                        .put("\$ExitReaSon", AppExitReasonHelper.getExitReason())
                        .commit(this)
                }
            }

            TrackContext.getDefault()?.run {
                val currentScreen = ScreenUtil.getScreenName(activity)
                val screenInfo = ScreenUtil.getScreenInfo(activity)

                Dispatcher.getLogger().debug("ClientVisitHelper", "client start, start a track event, currentScreen=[${currentScreen}]")
                // previousScreen comes from the latest onActivityStopped and stays null if that
                // was never called.
                val event = TrackEvent("01_0000", "01_0000_00")
                    .put("\$previousScreen", previousScreen)
                    .put("\$currentScreen", currentScreen)
                // Target data is attached only when getScreenInfo returns a non-null value.
                screenInfo?.let { event.applyTarget(it) }
                event.commit(this)
            }

        }
        // This runs on every start, whether or not the threshold was reached.
        AppExitReasonHelper.onClientVisit()
    }

}
