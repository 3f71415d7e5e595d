/*
 * ARouter provider contract for a single payment channel. Only pay has no default. Every other
 * member answers with a neutral value: an empty scheme, false for capability checks,
 * EmptyLiveData.create(null) for the replenish and auto-debit calls, and an empty body for the
 * install callback check. A channel therefore overrides just what it supports.
 */
package com.oplus.pay.channel.provider

import android.app.Activity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import java.lang.ref.SoftReference
import account.ChannelAppInstallResult
import payment.model.AutoDebitInfo
import app.livedata.EmptyLiveData

interface IChannelProvider : IProvider {
    fun channelScheme(paymentCode: String = ""): String = ""

    /**
     * 是否需要初始化路由信息
     * @return true表示需要初始化，false表示不需要
     */
    fun needInitRouteInfo(paymentCode: String): Boolean = false

    /**
     * This overload, with OrderType, yields String results, while the two-argument replenishAndPay
     * yields OpenChannelResult.
     */
    fun replenishAndPay(activity: Activity, orderInfo: OrderInfo, orderType: OrderType?): LiveData<Resource<String>> =
        EmptyLiveData.create(null)

    fun isWaitingForResult(): Boolean = false

    fun isSupport(): Boolean = false

    fun needAdditionalInfo(paymentCode: String = "", paymentType: String = "", extraInfo: String = ""): Boolean = false

    fun needAdditionalInfoOnAutoDebit(channel: String = ""): Boolean = false

    fun replenishAutoDebit(activity: Activity, autoDebitInfo: AutoDebitInfo): LiveData<Resource<String>> =
        EmptyLiveData.create(null)

    fun autoDebit(activity: Activity, autoDebitInfo: String, processToken: String): LiveData<Resource<String>> =
        EmptyLiveData.create(null)

    fun pay(activity: Activity, params: OpenChannelParams): LiveData<Resource<OpenChannelResult>>

    fun replenishAndPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<OpenChannelResult>> =
        EmptyLiveData.create(null)

    /**
     * The default does nothing, so the callback is never invoked unless this is overridden.
     * Because it is softly held, it may also be cleared before use.
     */
    fun checkChannelAppInstallCallback(activity: Activity, channelAppPkg: String, processToken: String, appInstallCallbackRef: SoftReference<(ChannelAppInstallResult) -> Unit>) {
    }
}
