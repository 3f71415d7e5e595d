/*
 * Declares the outcome operations that other modules can reach through an ARouter IProvider. These
 * cover launching a payment order, starting the outcomes page, reporting a result code and
 * querying prepay, outcome, sign and channel status data. Each query takes a parameter object and
 * returns LiveData wrapping a Resource whose payload may be null, so callers must observe the
 * result rather than receive it directly.
 */
package com.oplus.pay.outcomes.provider

import android.app.Activity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.outcomes.BatchQueryChannelStatusParam
import com.oplus.pay.outcomes.OldFashionedParam
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.QuerySignResultParam
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.outcomes.model.SignInfo

/**
 * 开放给外部模块的功能
 */
interface IOutcomesProvider : IProvider {

    /**
     * 发起支付
     * @param merchantId 商户ID
     * @param appId appid
     * @param orderNo 订单号
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param amount 订单金额
     * @param orderType 充值中心
     * @param notifyUrl 业务回调地址
     */
    fun launchPaymentOrder(
        merchantId: String,
        appId: String,
        orderNo: String,
        productName: String,
        productDesc: String,
        amount: String,
        orderType: OrderType?,
        notifyUrl: String,
        extra: String,
        orderSign: String
    )

    /**
     * 执行支付cde 处理
     * @param param
     * @param code
     */
    fun notifyResultInner(param: OutcomesParam, code: OutcomesCode)

    fun notifyNotSupport(param: OutcomesParam)

    /**
     * The activity is nullable, so an implementation has to handle a call that has no Activity to
     * start from.
     */
    fun startOutcomes(activity: Activity?, param: OutcomesParam, fromFollow: Boolean)

    /**
     * Takes the same inputs as startOutcomes, plus needAnim.
     */
    fun launchOutcomesPage(
        activity: Activity?, param: OutcomesParam,
        needAnim: Boolean, fromFollow: Boolean
    )

    /**
     * Has the same signature as notifyResultInner. The notify methods that follow take only the
     * param and no OutcomesCode.
     */
    fun notifyResult(param: OutcomesParam, code: OutcomesCode)

    fun notifySuccess(param: OutcomesParam)

    fun notifyUnknown(param: OutcomesParam)

    fun notifyCancel(param: OutcomesParam)

    fun notifyCreateDone(param: OutcomesParam)

    /**
     * The three queries starting here take an OutcomesParam, while the queries after them take
     * their own parameter types.
     */
    fun queryPrePay(outcomesParam: OutcomesParam): LiveData<Resource<OutcomesPrePayResponse?>>

    fun queryOutcomes(outcomesParam: OutcomesParam): LiveData<Resource<OutcomesResponse?>>

    fun querySign(outcomesParam: OutcomesParam): LiveData<Resource<OutcomesSignResponse?>>

    fun querySignResult(batchQuerySignParam: QuerySignResultParam): LiveData<Resource<SignInfo?>>

    fun batchQueryChannelStatus(param: BatchQueryChannelStatusParam): LiveData<Resource<BatchQueryChannelStatusResponse?>>

    /**
     * 获取老版 sdk 老版签约状态, 另见 [querySign]
     * @param oldFashionedParam param
     */
    fun queryOldFashionedSign(oldFashionedParam: OldFashionedParam): LiveData<Resource<OldFashionedSignResponse?>>
}
