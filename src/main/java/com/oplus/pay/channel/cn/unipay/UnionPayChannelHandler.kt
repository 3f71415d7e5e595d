package com.oplus.pay.channel.cn.unipay

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.cn.unipay.ui.UnionPayActivity
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider

/**
 * The unionpay channel's provider, behind the routes of package unionpay. It opens
 * [UnionPayActivity] with the request; that screen runs the unionpay SDK and reports through
 * ChannelUseCase.notifyPayResult on "com.oplus.pay.cn.unionpay_uac.<partnerCode>.<paymentCode>",
 * which the quick-pay handler's [UnionPayQuickPaymentHandler.PayResultReceiver] turns into the
 * result.
 */
open class UnionPayChannelHandler : IChannelProvider {

    override fun init(context: Context?) {
    }

    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        val result = MutableLiveData<Resource<OpenChannelResult>>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            UnionPayQuickPaymentHandler.PayResultReceiver(result, params),
            IntentFilter("com.oplus.pay.cn.unionpay_uac.${params.bizExt.partnerCode}.${params.paymentCode}")
        )
        UnionPayActivity.start(activity, Bundle().apply {
            putString("extra_open_channel_params", params.toJson())
        })
        return result
    }
}
