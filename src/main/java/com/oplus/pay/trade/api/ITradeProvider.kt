/*
 * Declares the trade service contract that callers obtain through ARouter as an IProvider. It
 * covers paying an order, jumping to payment, notifying a payment result, initialising the
 * cashier, reading pay-safety parameters and starting a trade. The asynchronous calls return
 * LiveData wrapping a Resource, so callers observe a status and payload over time rather than
 * getting a finished value on return.
 */
package com.oplus.pay.trade.api

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PaySafeParams
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import java.lang.ref.SoftReference

interface ITradeProvider : IProvider {

    fun payOrder(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?
    ): LiveData<Resource<String>>

    fun jumpToPayment(
        mOpId: String?,
        mOpToken: String?,
        mPartnerId: String?,
        mPartnerToken: String?,
        mDeviceId: String?,
        mPartnerOrder: String?
    )

    /**
     * The callback is held only through a SoftReference, so the garbage collector may clear it
     * under memory pressure before it is invoked; a caller that needs it called should keep its
     * own strong reference.
     */
    fun payOrderWithCallback(
        activity: Activity,
        orderInfo: OrderInfo,
        biz: OrderType?,
        allowLoading: Boolean,
        allowRequestCoupon: Boolean,
        callback: SoftReference<Function1<Boolean, Unit>>,
    ) : LiveData<Resource<String>>


    fun notifyPayment(opId : String? , result : String? , type : String?, mPartnerId : String)

    fun initCashierPay(paySourceRequest: CashierSoltaDexParam) : LiveData<Resource<CashierSoltaDexResponse>>

    /**
     * 获取收银台支付安全信息
     */
    fun getPaySafeParams(orderInfo: OrderInfo): PaySafeParams

    /**
     * @param activity 上下文
     * @param callback 回调
     */
    fun startTrade(
        activity: ComponentActivity,
        tradeId : String?,
        partnerId : String?,
        orderInfo: OrderInfo?,
        tradeType: String?,
        callback: Function0<Unit>?,
        needCallCashierAPI: Boolean
    ) : Boolean


}
