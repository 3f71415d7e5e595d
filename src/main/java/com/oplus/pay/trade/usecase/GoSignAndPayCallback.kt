/*
 * Starts a sign-contract flow. If a channel provider exists for the sign info's pay type, the
 * LiveData from PayOrderFacade.signContract is handed to PayActionUseCase.observePayData, which
 * feeds its results into goSignResult. Otherwise goSignResult receives a code-0 'choose another
 * channel' error.
 */
package com.oplus.pay.trade.usecase

import android.annotation.SuppressLint
import android.app.Activity
import androidx.annotation.Keep
import androidx.lifecycle.MediatorLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.SignInfo

class GoSignAndPayCallback(
    private val signInfo: SignInfo,
    private val goSignResult: MediatorLiveData<Resource<String>>,
    private val activity: Activity
) : (Boolean) -> Unit {
    /**
     * Static hook passed to PatchProxy.proxy in invoke.
     */
    companion object {
        @Keep
        @JvmStatic
        @Suppress("ChangeQuickRedirect")
        @SuppressLint("StaticFieldLeak")
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(result: Boolean) {
        // A handled proxy call returns before any channel lookup or contract signing.
        if (PatchProxy.proxy(
                arrayOf<Any?>(result),
                this,
                changeQuickRedirect,
                false,
                18919,
                arrayOf(Boolean::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // value is read but not used
        signInfo.bizExt.partnerOrder
        // Here the pay type is looked up as a channel id, unlike GoPayCallback, which passes it as
        // a payment code.
        val channelProvider =
            ChannelManager.getChannelProvider(channelId = signInfo.payType)
        if (channelProvider != null) {
            // signContract runs when this argument is evaluated, so signing starts only after a
            // provider was found.
            PayActionUseCase.observePayData(
                liveData = goSignResult,
                srcLiveData =
                PayOrderFacade.signContract(activity, signInfo),
                orderPartnerNo = signInfo.bizExt.partnerOrder,
                preOrderNo = signInfo.bizExt.prePayToken,
                bizExt = signInfo.bizExt
            )
        } else {
            goSignResult.value = Resource.errorWithIntCode(
                0,
                msg = AppContext.getContext().getString(R.string.channel_not_support_choose_other)
            )
        }
    }
}
