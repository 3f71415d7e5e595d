package com.oplus.pay.channel.cn.ali

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.channel.AliPayChannelHandler
import app.concurrency.AppExecutors
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.TransType
import com.oplus.pay.channel.cn.ali.payway.OpenAliPaySign
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import java.lang.ref.SoftReference

/**
 * The alipay channel's provider, behind the routes of alipay.routes. A sign request (transType
 * SIGN, or serverTradeType SIGN for sign-and-pay, as the wechat handler reads them) runs the
 * agreement signing of [OpenAliPaySign]; any other request runs the alipay SDK's pay off the main
 * thread, whose result comes back on the main thread ([OpenAlipayResultCallbackTask]).
 */
open class AliChannelHandler : IChannelProvider {

    override fun init(context: Context?) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>> {
        val result = MediatorLiveData<Resource<OpenChannelResult?>>()
        if (TransType.SIGN.type == params.channelExtras.transType ||
            TransType.SIGN.type == params.channelExtras.serverTradeType
        ) {
            val sign = OpenAliPaySign().signAgreement(activity, params)
            result.addSource(sign) {
                when (it.status) {
                    Status.SUCCESS -> result.value = Resource.success(
                        OpenChannelResult(
                            params.paymentCode,
                            params.payReqId,
                            contractCode = params.bizExtra.contractCode
                        )
                    )
                    Status.ERROR -> result.value = Resource.errorWithCode(it.code ?: "", it.message ?: "")
                    else -> {}
                }
            }
        } else {
            // The pay task's callback finishes its activity on a channel error; that is the quick-pay
            // channel's own screen, while here it is the page that paid (cashier or direct pay), which
            // ends by itself. So the callback gets no activity.
            AppExecutors.instance.networkExecutor.execute {
                val answer = AliPayChannelHandler().startAliPay(activity, params)
                AppExecutors.instance.mainExecutor.execute(OpenAlipayResultCallbackTask(SoftReference(null), answer, result, params))
            }
        }
        return result as LiveData<Resource<OpenChannelResult>>
    }

    companion object {
        /** Set while the alipay SDK's pay task runs. */
        @Volatile
        private var paying = false

        @JvmStatic
        fun setPaying(paying: Boolean) {
            this.paying = paying
        }
    }
}
