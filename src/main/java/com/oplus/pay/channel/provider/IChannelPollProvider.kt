/*
 * ARouter provider contract that builds the pieces used to poll for a payment result. These are a
 * QueryResultObserver task, a task observer tied to a process token and a Runnable action, and an
 * IChannelPollPayResult configured by payment type, first-query and QR flags. Each factory takes
 * the activity as a SoftReference.
 */
package com.oplus.pay.channel.provider

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.channel.polling.IChannelPollingTaskObserver
import java.lang.ref.SoftReference
import observer.QueryResultObserver

interface IChannelPollProvider : IProvider {
    /**
     * No-op default for the ARouter init hook.
     */
    override fun init(context: Context?) {
    }

    fun createPollingTask(activity: SoftReference<FragmentActivity>, handlerTag: String): QueryResultObserver

    fun createPollingTaskObserver(
        activity: SoftReference<FragmentActivity>,
        processToken: String,
        handlerTag: String,
        action: Runnable,
    ): IChannelPollingTaskObserver

    fun createPollPayResult(
        host: SoftReference<FragmentActivity>,
        processToken: String,
        paymentType: String,
        needFirstQuery: Boolean,
        isQrPayment: Boolean,
    ): IChannelPollPayResult
}
