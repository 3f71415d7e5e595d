/*
 * Builds the polling helpers for the channel flow behind an ARouter path. Its three factory
 * methods each wrap the caller's soft activity reference and pay type, plus a token and extra
 * options where given, in a new observer instance. There is no shared state: every call returns a
 * fresh object, which ChannelManager passes back to its caller.
 */
package com.oplus.pay.channel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.poll.PollingTaskObserver
import com.oplus.pay.channel.poll.QueryChannelResultObserver
import com.oplus.pay.channel.poll.QueryPayResultObserver
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.channel.polling.IChannelPollingTaskObserver
import com.oplus.pay.channel.provider.IChannelPollProvider
import observer.QueryResultObserver
import java.lang.ref.SoftReference

/**
 * This path must match the string ChannelManager.getChannelPollProvider navigates to, or that
 * lookup cannot reach this class.
 */
@Route(path = "/ChannelManager/channel_poll_provider")
class ChannelPollProviderImpl : IChannelPollProvider {

    /**
     * Only defers to the interface default; the class keeps no state from the context.
     */
    override fun init(context: Context?) {
        super.init(context)
    }

    /**
     * Unlike the other two factories, this one takes no token.
     */
    override fun createPollingTask(
        activityRef: SoftReference<FragmentActivity>,
        payType: String
    ): QueryResultObserver {
        return QueryChannelResultObserver(activityRef, payType)
    }

    /**
     * Wraps the caller's task together with the token and pay type in a new polling observer.
     */
    override fun createPollingTaskObserver(
        activityRef: SoftReference<FragmentActivity>,
        payType: String,
        token: String,
        task: Runnable
    ): IChannelPollingTaskObserver {
        return PollingTaskObserver(activityRef, payType, token, task)
    }

    /**
     * Both flags are forwarded unchanged. ChannelManager defaults each to true.
     */
    override fun createPollPayResult(
        activityRef: SoftReference<FragmentActivity>,
        payType: String,
        token: String,
        isCurrentFragmentPay: Boolean,
        reNewWaitPage: Boolean
    ): IChannelPollPayResult {
        return QueryPayResultObserver(
            activityRef,
            payType,
            token,
            isCurrentFragmentPay,
            reNewWaitPage
        )
    }
}
