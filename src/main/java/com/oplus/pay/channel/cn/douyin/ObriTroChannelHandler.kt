package com.oplus.pay.channel.cn.douyin

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.cn.douyin.ui.ObriTroActivity
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider

/**
 * Douyin's normal pay, on the route form of its FREEPWD_PAY sibling. It opens [ObriTroActivity] with the request;
 * that screen runs the Douyin SDK and answers through ObriTroUsecase.notifyPayResult on
 * "com.oplus.pay.cn.obritro.<partnerCode>.<paymentCode>", which [ObriTroQuickChannelHandler.PayResultReceiver] turns
 * into the result.
 */
@Keep
@Route(path = "/douyinpay/NORMAL_PAY/provider")
class ObriTroChannelHandler : IChannelProvider {

    override fun init(context: Context?) {}

    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            ObriTroQuickChannelHandler.PayResultReceiver(result, params),
            IntentFilter("com.oplus.pay.cn.obritro.${params.bizExt.partnerCode}.${params.paymentCode}")
        )
        ObriTroActivity.start(activity, Bundle().apply { putString("extra_open_channel_params", params.toJson()) })
        return result
    }
}
