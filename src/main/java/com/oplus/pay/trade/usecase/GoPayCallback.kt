/*
 * Starts payment for an order once invoked: it trims the pay type, finds a channel provider for
 * it, and either routes the payment directly or first fetches channel route info. Results and
 * failures are pushed into the shared goPayResult mediator, which PayActionUseCase.routePay
 * continues to use along with the same activity and order type. Each stage reports a start,
 * success or failure event through TradeTrackReporter with a transaction-confirmation status code,
 * so the reports mirror the path taken. The order info is changed in place (payType, returnUrl,
 * channelRouteInfo) before routing, so routePay sees those values.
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
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.OrderInfo
import app.pay.model.PaymentRequest

class GoPayCallback(
    private val orderInfo: OrderInfo,
    private val goPayResult: MediatorLiveData<Resource<String>>,
    private val activity: Activity,
    private val orderType: OrderType
) :
    (Boolean) -> Unit {
    /**
     * Static hook handed to every PatchProxy.proxy call in this file, including the one inside the
     * route-info observer.
     */
    companion object {
        @Keep
        @JvmStatic
        @Suppress("ChangeQuickRedirect")
        @SuppressLint("StaticFieldLeak")
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(result: Boolean) {
        // If the proxy reports the call as handled, invoke returns before the order info is
        // changed or anything is reported.
        if (PatchProxy.proxy(
                arrayOf<Any?>(result),
                this,
                changeQuickRedirect,
                false,
                18912,
                arrayOf(Boolean::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Keeps only the part before the first '#'. For example, 'abc#def' becomes 'abc', while a
        // pay type without '#' is left unchanged.
        orderInfo.payType = orderInfo.payType.split("#")
            .run { if (isNullOrEmpty()) orderInfo.payType else this[0] }
        // The fifth argument, repeated in every report below, is true only when the contract type
        // is neither PAYMENT nor RECHARGE.
        TradeTrackReporter.reportStartConfirmChannelInfo(
            orderInfo.bizExt.partnerOrder,
            orderInfo.bizExt.prePayToken ?: "",
            orderInfo.bizExt.processToken,
            orderInfo.type,
            (orderInfo.bizExt.contractType == OrderType.PAYMENT || orderInfo.bizExt.contractType == OrderType.RECHARGE).not(),
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_003_0000.statusCode,
            BizResult.SUCCESS.value
        )

        // get payment channel & pay
        val provider = ChannelManager.getChannelProvider(
            paymentCode = orderInfo.payType,
            paymentType = orderInfo.paymentType
        )
        // A null provider means the channel is not supported, and the else branch ends the flow
        // with an error.
        if (provider != null) {
            orderInfo.run {
                val orderType = orderType
                TradeTrackReporter.reportStartConfirmChannelInfoSuccess(
                    bizExt.partnerOrder,
                    bizExt.prePayToken ?: "",
                    bizExt.processToken,
                    type,
                    (bizExt.contractType == OrderType.PAYMENT || bizExt.contractType == OrderType.RECHARGE).not(),
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_003_0001.statusCode,
                    BizResult.SUCCESS.value
                )

                // Stored on the order before routing, so routePay reads the channel's scheme as
                // the return URL.
                this.returnUrl = provider.channelScheme(payType)
                // Only channels that ask for route info take the extra network step; the rest
                // route straight away in the else branch.
                if (provider.needInitRouteInfo(payType)) { // get payment route info
                    TradeTrackReporter.reportStartInitChannelRouterInfo(
                        bizExt.partnerOrder,
                        bizExt.prePayToken ?: "",
                        bizExt.processToken,
                        type,
                        (bizExt.contractType == OrderType.PAYMENT || bizExt.contractType == OrderType.RECHARGE).not(),
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_003_0003.statusCode,
                        BizResult.SUCCESS.value
                    )
                    // The request carries the partner code as extraInfo, the currency code as
                    // extraData and an empty extraFlag.
                    val data = PayOrderFacade.getChannelRouteInfo(
                        PaymentRequest(
                            processToken = bizExt.processToken,
                            paymentProductCode = paymentProductCode,
                            paymentCode = payType,
                            paymentType = paymentType,
                            paymentScene = BizHelper.getAppPayScene(),
                            platform = BizHelper.getHostPlatform(),
                            countryCode = bizExt.countryCode,
                            extraInfo = bizExt.partnerCode,
                            extraData = currencyCode,
                            extraFlag = ""
                        )
                    )
                    // The mediator observes the route-info LiveData until it yields SUCCESS or
                    // ERROR; LOADING or a null value is ignored and observation continues.
                    goPayResult.addSource(data) {
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(it),
                                this,
                                changeQuickRedirect,
                                false,
                                18915,
                                arrayOf(Resource::class.java),
                                Void.TYPE
                            ).isSupported
                        ) {
                            return@addSource
                        }
                        when (it?.status) {
                            Status.SUCCESS -> {
                                // The source is detached first, so routePay and the error path
                                // start from a mediator no longer fed by route-info updates.
                                // channelRouteInfo is set before routePay because routePay
                                // receives this same order.
                                goPayResult.removeSource(data)
                                this.channelRouteInfo = it.data
                                PayActionUseCase.routePay(provider, this, goPayResult, activity, orderType)
                                TradeTrackReporter.reportInitChannelRouterInfoSuccess(
                                    bizExt.partnerOrder,
                                    bizExt.prePayToken ?: "",
                                    bizExt.processToken,
                                    type,
                                    (bizExt.contractType == OrderType.PAYMENT || bizExt.contractType == OrderType.RECHARGE).not(),
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    TransactionConfirmationStatusCodes.CODE_02_003_0004.statusCode,
                                    BizResult.SUCCESS.value
                                )
                            }
                            // A route-info failure is shown to the user as the generic 'choose
                            // another channel' error with code 0. The real code and message go
                            // only into the failure report, as 'code - message'.
                            Status.ERROR -> {
                                goPayResult.removeSource(data)
                                goPayResult.value = Resource.errorWithIntCode(
                                    0,
                                    msg = AppContext.getContext().getString(R.string.channel_not_support_choose_other)
                                )

                                TradeTrackReporter.reportInitChannelRouterInfoFail(
                                    bizExt.partnerOrder,
                                    bizExt.prePayToken ?: "",
                                    bizExt.processToken,
                                    type,
                                    (bizExt.contractType == OrderType.PAYMENT || bizExt.contractType == OrderType.RECHARGE).not(),
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    TransactionConfirmationStatusCodes.CODE_02_003_0005.statusCode,
                                    BizResult.ERROR.value,
                                    "${it.code} - ${it.message}"
                                )
                            }
                            else -> {
                                // do nothing here
                            }
                        }
                    }
                } else {
                    // With no route info needed, routing starts synchronously inside invoke.
                    PayActionUseCase.routePay(provider, this, goPayResult, activity, orderType)
                }
            }
        } else {
            // The same message is reused in the report, prefixed with '0-' to match the error code
            // sent to goPayResult.
            val msg = AppContext.getContext().getString(R.string.channel_not_support_choose_other)
            goPayResult.value = Resource.errorWithIntCode(
                0,
                msg = msg
            )
            orderInfo.run {
                TradeTrackReporter.reportStartConfirmChannelInfoFail(
                    bizExt.partnerOrder,
                    bizExt.prePayToken ?: "",
                    bizExt.processToken,
                    type,
                    (bizExt.contractType == OrderType.PAYMENT || bizExt.contractType == OrderType.RECHARGE).not(),
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_003_0002.statusCode,
                    BizResult.ERROR.value,
                    "0-$msg"
                )
            }
        }
    }
}
