/*
 * Holds the polling state for one activity: the query config, a cursor into its interval list, and
 * whether the user has answered the confirm dialog. hasNextPolling and nextIntervalTime work as a
 * pair, one checking and the other using up one interval per retry. needShowConfirm decides what
 * happens once the list runs out.
 */
package com.oplus.pay.channel.poll

import androidx.lifecycle.ViewModel
import app.analytics.ChannelEventMaps
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.platform.usercenter.trace.rumtime.AutoTrace

class PollingViewModel : ViewModel() {
    var queryConfig: ClientQueryConfig? = null
    var pollCount = 0
    var userConfirmed = false
    private var intervalIndex: Int = if (queryConfig?.intervalTime?.isEmpty() == true) -1 else 0

    fun reportPollResult(result: String, reqScene: String, totalTime: String, payType: String, token: String) {
        AutoTrace.get().upload(ChannelEventMaps.pollResultEvent(result, reqScene, totalTime, payType, token))
    }

    fun reportConfirmClick(payType: String, btnId: String, token: String) {
        AutoTrace.get().upload(ChannelEventMaps.channelConfirmDialogClick(payType, btnId, token))
    }

    fun reportDialogShown(payType: String, token: String) {
        AutoTrace.get().upload(ChannelEventMaps.channelConfirmDialogView(payType, token))
    }

    /**
     * With intervals [1000, 3000], cursor 0 gives true, 1 gives 1 < 2 true, and 2 gives false.
     */
    fun hasNextPolling(): Boolean {
        return when {
            intervalIndex == 0 -> true
            intervalIndex > 0 -> intervalIndex < (queryConfig?.intervalTime?.size ?: 0)
            else -> false
        }
    }

    /**
     * A missing config or switch counts as N, so this is true only for Y before the user has
     * confirmed.
     */
    fun needShowConfirm(): Boolean {
        return BizResultType.Y.value == (queryConfig?.userConfirmWindowSwitch ?: BizResultType.N.value) && !userConfirmed
    }

    /**
     * 获取轮询间隔, 并移到下一个间隔;
     */
    fun nextIntervalTime(): Long? {
        // The cursor advances even for an empty list, which gives one immediate 0 ms retry before
        // hasNextPolling turns false.
        return if (queryConfig?.intervalTime?.isNotEmpty() == true) {
            queryConfig?.intervalTime?.get(intervalIndex++)
        } else {
            intervalIndex++
            0L
        }
    }

}
