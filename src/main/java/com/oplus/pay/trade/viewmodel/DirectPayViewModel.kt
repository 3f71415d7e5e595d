/*
 * Holds the state of one direct-pay screen and hands payment, signing and result queries to the
 * DirectPayUseCase and PayActionUseCase objects. The contract code, pay request ID and pay request
 * live in LiveData fields. Each time the contract code or the pay request ID is set, the current
 * values are written to PaymentStatePersistenceManager under the request's processToken, so the
 * pay request must be set first or nothing is saved. The three query methods wrap a use-case
 * LiveData in a MediatorLiveData and reduce its outcome to a success or an error Resource. The two
 * create methods only pass their arguments on to builders.
 */
package com.oplus.pay.trade.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.payment.state.PaymentStatePersistenceManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.QuickPayCacheInfo
import com.oplus.pay.order.model.request.RechargeCard
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.DirectPayUseCase
import com.oplus.pay.trade.usecase.PayActionUseCase
import java.util.LinkedHashMap
import json.GsonHolder

/**
 * As a ViewModel, its LiveData fields live as long as the owning screen's ViewModel scope. Data
 * that must outlast that scope is what savePaymentState writes through
 * PaymentStatePersistenceManager.
 */
class DirectPayViewModel : ViewModel() {

    // 协议串码
    private val contractCode = MutableLiveData<String>()

    // 支付请求参数
    private val payRequest = MutableLiveData<PayRequest>()

    /**
     * Read-only view of payRequest. setPayRequestId and setContractCode read it to decide whether
     * to persist.
     */
    val payRequestData: LiveData<PayRequest>
        get() = payRequest
    // 业务扩展信息
    val bizExt: MutableLiveData<BizExt?> = MutableLiveData(null)

    // 支付请求ID
    private val payRequestId = MutableLiveData<String>()

    // 渠道编码
    private val channelCode = MutableLiveData<String>()

    /**
     * Read-only view of contractCode. savePaymentState takes the code to store from here, so it
     * sees the value just assigned by setContractCode.
     */
    val contractCodeData: LiveData<String>
        get() = contractCode

    /**
     * Returns the use-case LiveData unchanged. The caller observes it for the outcome of the
     * payment launched from the given activity.
     */
    fun startPay(orderType: OrderType, activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        return PayActionUseCase.goPay(orderType, activity, orderInfo)
    }

    /**
     * Exposes the mutable field only as LiveData, so outside code can change it only through
     * setPayRequestId.
     */
    fun getPayRequestId(): LiveData<String> {
        return payRequestId
    }

    /**
     * Only stores the request and does not persist anything. State is written only on the next
     * setPayRequestId or setContractCode call. Assigning value must happen on the main thread, as
     * LiveData.setValue requires.
     */
    fun setPayRequest(request: PayRequest?) {
        payRequest.value = request
    }

    fun setPayRequestId(id: String?) {
        // The ID is stored before saving because savePaymentState reads it back from
        // payRequestId.value, not from the parameter.
        payRequestId.value = id
        // 同时保存所有状态到持久化存储
        val currentPayRequest = payRequestData.value
        // Without a pay request there is no processToken to key the saved state, so the write is
        // skipped. The new ID still stays in the LiveData.
        if (currentPayRequest != null) {
            savePaymentState(currentPayRequest)
        }
        PayLogUtil.logInfoWithTag("ShareStatusViewModel",
                "setPayRequestId: $id")
    }

    // 保存支付状态到持久化存储（包含所有信息）
    private fun savePaymentState(request: PayRequest?) {
        // Null when the request is null, which then ends in the empty-token check below.
        val processToken = request?.processToken
        PayLogUtil.logInfoWithTag("ShareStatusViewModel",
                "savePaymentStateToPersistence: start, processToken=$processToken")

        // isNullOrEmpty covers both a null request and an empty token. In either case nothing is
        // written and only a warning is logged.
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag("ShareStatusViewModel",
                                "savePaymentStateToPersistence: processToken is empty, skip saving")
            return
        }

        // Collects the latest field values at call time. Any of them may be null and is passed on
        // as is.
        val contractCodeValue = contractCodeData.value
        val paramsValue = payRequestId.value
        val channelCode = this.channelCode.value
        val businessOrderId = request?.mPartnerOrder
        val prePayToken = request?.prePayToken

        PayLogUtil.logInfoWithTag("ShareStatusViewModel",
                "savePaymentStateToPersistence: data to save - " +
                "payRequestId=$paramsValue, " +
                "contractCode=$contractCodeValue, channelCode=$channelCode, " +
                "businessOrderId=$businessOrderId, prePayToken=$prePayToken")

        // Exceptions from the write are caught and logged. The calling setter then finishes
        // normally and the LiveData values stay assigned even though nothing was stored.
        try {
            PaymentStatePersistenceManager
                .savePaymentStateForRestart(
                    processToken,
                    paramsValue,
                    contractCodeValue,
                    channelCode,
                    businessOrderId,
                    prePayToken
                )
            PayLogUtil.logInfoWithTag("ShareStatusViewModel",
                        "savePaymentStateToPersistence: save completed successfully")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("ShareStatusViewModel",
                                "savePaymentStateToPersistence: save failed" + e.message)
        }
    }

    /**
     * Works like setPayRequestId: the value is assigned first so savePaymentState reads the new
     * code, and it persists only when a pay request is already set.
     */
    fun setContractCode(code: String?) {
        this.contractCode.value = code
        // 同时保存所有状态到持久化存储
        val currentPayRequest = payRequestData.value
        if (currentPayRequest != null) {
            savePaymentState(currentPayRequest)
        }
        PayLogUtil.logInfoWithTag("ShareStatusViewModel",
                "setContractCode: $code")
    }

    /**
     * Starts signing through PayActionUseCase.goSignAndPay and returns its LiveData unchanged.
     */
    fun startSign(activity: Activity, signInfo: SignInfo): LiveData<Resource<String>> {
        return PayActionUseCase.goSignAndPay(activity, signInfo)
    }

    fun recordOutcomes(request: PayRequest?, outcomesCode: OutcomesCode, screenType: String) {
        DirectPayUseCase.sendOutcomesBroadcast(request, outcomesCode, screenType)
    }

    /**
     * The result is exactly DirectPayUseCase.isAutoRenewRequest(request). No payment or query
     * state from this class is consulted.
     */
    fun isPaymentComplete(request: PayRequest?): Boolean {
        return DirectPayUseCase.isAutoRenewRequest(request)
    }

    fun getProcessToken(request: PayRequest?): String? {
        return request?.processToken
    }

    /**
     * Builds the outcome query from payType, payOrder and bizExt and maps the order status to a
     * plain success or error. The returned MediatorLiveData only observes its source while it has
     * an active observer itself.
     */
    fun queryPayResult(payType: String,
                       payOrder: String, bizExt: BizExt?): LiveData<Resource<String>> {
        val payResult = MediatorLiveData<Resource<String>>()
        val outcomesResult: LiveData<Resource<OutcomesResponse?>> = DirectPayUseCase.queryOutcomes(
            DirectPayUseCase.buildOutcomesParam(payType, payOrder, bizExt))
        // Statuses other than ERROR and SUCCESS, such as a loading state, fall into the empty else
        // branch and leave the result unchanged.
        payResult.addSource(outcomesResult) { resource ->

            when (resource.status) {
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("DirectPayViewModel",
                                        "orderStatus#ERROR:" + resource.message + " " +
                                                resource.code)
                    // Code and message are turned into text with toString, so a null value becomes
                    // the text "null" rather than staying null.
                    payResult.value = Resource.errorWithCode(
                        resource.code.toString(), resource.message.toString())
                }

                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DirectPayViewModel",
                                        "orderStatus:" +
                                            resource.data?.orderStatus)
                    // Only the exact string "OK" counts as paid. Null data or any other status,
                    // for example "WAIT", gives an error with an empty code.
                    if (resource.data?.orderStatus == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode("", "order status not ok")
                    }
                }

                else -> {}
            }
        }
        return payResult
    }

    /**
     * Differs from queryPayResult in two ways. It accepts either status "OK" or
     * goodsDetail.goodsSignStatus "OK", and it reports each failure through
     * OutcomesHelper.reportPayResult when bizExt is given.
     */
    fun queryPrePayResult(payType: String,
                          payOrder: String, bizExt: BizExt?): LiveData<Resource<String>> {
        val payResult = MediatorLiveData<Resource<String>>()
        val outcomesResult: LiveData<Resource<OutcomesPrePayResponse?>> =
            DirectPayUseCase.queryPrePayOutcomes(
            DirectPayUseCase.buildOutcomesParam(payType, payOrder, bizExt))
        payResult.addSource(outcomesResult) { resource ->
            when (resource.status) {
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("DirectPayViewModel",
                                        "orderStatus#ERROR:" + resource.message + " " +
                                                resource.code)
                    payResult.value = Resource.errorWithCode(
                        resource.code.toString(), resource.message.toString())
                    // The report is sent only when bizExt is non-null. A null prePayToken is sent
                    // as an empty string.
                    bizExt?.let {
                        OutcomesHelper.reportPayResult(
                            bizExt.partnerOrder,
                            bizExt.prePayToken ?: "",
                            bizExt.processToken,
                            payType,
                            GsonHolder.toJson(LinkedHashMap<String, String>().apply {
                                put("channelId", payType)
                                put("payOrder", payOrder)
                            }),
                            BizNode.TRANSACTION_RESULT.value,
                            bizExt.contractType,
                            BizResult.ERROR.value,
                            TransactionResultStatusCodes.CODE_05_000_0001.statusCode,
                            "${resource.code}-${resource.message}",
                        )
                    }
                }

                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DirectPayViewModel",
                                        "orderStatus:" + resource.data?.status)
                    // Example: status "FAIL" with goodsSignStatus "OK" still yields success,
                    // because either field being "OK" is enough.
                    if (resource.data?.status == "OK" ||
                        resource.data?.goodsDetail?.goodsSignStatus == "OK"
                    ) {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode("", "order status not ok")
                        // Sends the same report fields as the error path, but with the not-OK
                        // status code and a fixed message.
                        bizExt?.let {
                            OutcomesHelper.reportPayResult(
                                bizExt.partnerOrder,
                                bizExt.prePayToken ?: "",
                                bizExt.processToken,
                                payType,
                                GsonHolder.toJson(LinkedHashMap<String, String>().apply {
                                    put("channelId", payType)
                                    put("payOrder", payOrder)
                                }),
                                BizNode.TRANSACTION_RESULT.value,
                                bizExt.contractType,
                                BizResult.ERROR.value,
                                TransactionResultStatusCodes.CODE_05_000_0002.statusCode,
                                "order status not ok"
                            )
                        }
                    }
                }

                else -> {}
            }
        }
        return payResult
    }

    /**
     * Also passes signChannel to the use case. Success requires signStatus exactly "OK", and
     * unlike queryPrePayResult, failures are only logged, not reported.
     */
    fun querySignResult(signChannel: String?,
                        payType: String, payOrder: String, bizExt: BizExt?): LiveData<Resource<String>> {
        val signResult = MediatorLiveData<Resource<String>>()
        val outcomesResult: LiveData<Resource<OutcomesSignResponse?>> =
            DirectPayUseCase.querySignOutcomes(
            DirectPayUseCase.buildOutcomesParam(payType, payOrder, bizExt), signChannel)
        signResult.addSource(outcomesResult) { resource ->
            when (resource.status) {
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("DirectPayViewModel",
                                        "signStatus#ERROR:" + resource.message + " " + resource.code)
                    signResult.value = Resource.errorWithCode(
                        resource.code.toString(), resource.message.toString())
                }

                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DirectPayViewModel",
                                        "signStatus:" +
                                    resource.data?.signStatus)
                    if (resource.data?.signStatus == "OK") {
                        signResult.value = Resource.success()
                    } else signResult.value = Resource.errorWithCode("", "sign status not ok")
                }

                else -> {}
            }
        }
        return signResult
    }

    /**
     * Forwards to PayActionUseCase.buildOrderInfo, whose argument order differs from this
     * parameter list. quickPayCacheInfo goes near the end, false and null fill two fixed slots,
     * and the user name is taken from payRequest.userName.
     */
    fun createOrderInfo(
        payRequest: PayRequest,
        payRequestId: String?,
        contractCode: String?,
        assets: V2Assets?,
        totalAmount: Float?,
        payAmount: Float?,
        assetsType: Int,
        isCacheCombineOrder: Boolean,
        voucher: Voucher?,
        voucherType: Int,
        combineOrderInfo: CombineOrderInfo?,
        isAutoRenew: Boolean,
        isCombinePaySupport: Boolean,
        rechargeCard: RechargeCard?,
        channel: V2Channel?,
        channelId: String?,
        screenType: String,
        payScene: String?,
        orderType: OrderType,
        tradeType: String?,
        quickPayCacheInfo: QuickPayCacheInfo?,
        processToken: String?
    ): OrderInfo {
        return PayActionUseCase.buildOrderInfo(payRequest, payRequestId, contractCode, assets,
                totalAmount, payAmount, assetsType, voucher, voucherType, combineOrderInfo,
                isAutoRenew,
                isCombinePaySupport, rechargeCard, channel, channelId, screenType, payScene,
                orderType,
                tradeType, false, processToken, null, quickPayCacheInfo, payRequest.userName)
    }

    /**
     * Forwards every argument to PayActionUseCase.buildSignInfo in the same order as declared
     * here, with no fixed values added.
     */
    fun createSignInfo(
        payRequest: PayRequest,
        payRequestId: String?,
        contractCode: String?,
        assets: V2Assets?,
        totalAmount: Float?,
        payAmount: Float?,
        assetsType: Int,
        voucher: Voucher?,
        voucherType: Int,
        combineOrderInfo: CombineOrderInfo?,
        isAutoRenew: Boolean,
        channelId: String?,
        screenType: String,
        payScene: String?,
        orderType: OrderType,
        tradeType: String?
    ): SignInfo {
        return PayActionUseCase.buildSignInfo(payRequest, payRequestId, contractCode, assets,
            totalAmount, payAmount, assetsType, voucher, voucherType,
            combineOrderInfo, isAutoRenew, channelId, screenType, payScene, orderType, tradeType)
    }
}
