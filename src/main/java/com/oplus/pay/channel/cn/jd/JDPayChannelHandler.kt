package com.oplus.pay.channel.cn.jd

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.cn.jd.ui.JDPayActivity
import com.oplus.pay.channel.cn.unipay.UnionPayQuickPaymentHandler
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider

/**
 * The JD channel's provider, behind the routes of package app.channel.jd. It opens [JDPayActivity]
 * with the request; that screen broadcasts its end on "com.oplus.pay.cn.jd.<partnerCode>.<paymentCode>"
 * with the same extras as the unionpay screen, which [UnionPayQuickPaymentHandler.PayResultReceiver] reads.
 */
open class JDPayChannelHandler : IChannelProvider {

    override fun init(context: Context?) {
    }

    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            UnionPayQuickPaymentHandler.PayResultReceiver(result, params),
            IntentFilter("com.oplus.pay.cn.jd.${params.bizExt.partnerCode}.${params.paymentCode}")
        )
        JDPayActivity.start(activity, Bundle().apply { putString("extra_open_channel_params", params.toJson()) })
        return result
    }
}
