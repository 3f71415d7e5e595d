package com.oplus.pay.bank.ui.fragments

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import app.analytics.PayTrackingEvents
import app.widget.ClickableSpanWithColors
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.ui.WebPageShowActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.log.logEvent
import pay.trace5.DradaRelUtils

class BankInfoVerfiyFragment {

    inner class LinkClickSpan(context: Context, normalColor: Int, pressedColor: Int) :
            ClickableSpanWithColors(context, normalColor, pressedColor) {

        override fun onClick(widget: View) {
            // The span only notifies the view model and opens nothing itself.
            getBankChannelViewModel().onPactInfoClick()
        }
    }

    class PayResultCallback(private val fragment: BankInfoVerfiyFragment, private val orderInfo: OrderInfo?) : ResultCallback {

        override fun onResult(code: String?, msg: String?, prePayToken: String?, cardToken: String?) {
            val trace = AutoTrace.get()
            // A null token, code or message becomes the text "null" in this trace, not an empty
            // string.
            val tokenText = prePayToken.toString()
            val codeText = code.toString()
            val msgText = msg.toString()
            // Each !! throws if the order info LiveData holds no value when the result arrives.
            val appId = fragment.getBankChannelViewModel().getOrderInfo().value!!.appId ?: ""
            val partnerOrder = fragment.getBankChannelViewModel().getOrderInfo().value!!.bizExt.partnerOrder
            val processToken = fragment.getBankChannelViewModel().getOrderInfo().value!!.bizExt.processToken
            val source = fragment.getBankChannelViewModel().getOrderInfo().value!!.source ?: ""
            val type = ScreenType.FULLSCREEN.type
            val payType = fragment.getBankChannelViewModel().getOrderInfo().value!!.payType
            val currencyCode = fragment.getBankChannelViewModel().getOrderInfo().value!!.currencyCode ?: ""
            val amount = fragment.getBankChannelViewModel().getOrderInfo().value!!.amount.toString()
            val appPackage = fragment.getBankChannelViewModel().getOrderInfo().value!!.appPackage
            val productName = fragment.getBankChannelViewModel().getOrderInfo().value!!.productName
            val appVersion = fragment.getBankChannelViewModel().getOrderInfo().value!!.appVersion ?: ""
            trace.upload(PayTrackingEvents.childAccountValidateParams(
                    tokenText,
                    codeText,
                    msgText,
                    appId,
                    partnerOrder,
                    processToken,
                    source,
                    type,
                    payType,
                    "bankInfoVerfiy",
                    currencyCode,
                    amount,
                    appPackage,
                    productName,
                    appVersion
            ))
            // A non-empty prePayToken continues payment; a null or empty one is traced as a
            // channel confirmation error.
            if (!TextUtils.isEmpty(prePayToken)) {
                fragment.payWithTicketEntry(prePayToken)
            } else {
                val dradaRel = DradaRelUtils
                // These fields come from the orderInfo passed in, not the view model, and fall
                // back to "" when it or its bizExt is null.
                val token = orderInfo?.bizExt?.processToken ?: ""
                val order = orderInfo?.bizExt?.partnerOrder ?: ""
                val prePay = orderInfo?.bizExt?.prePayToken ?: ""
                val node = BizNode.CHANNEL_CONFIRMATION.value
                val contractType = orderInfo?.bizExt?.contractType
                val scene = dradaRel.mapOrderTypeToScene(contractType)
                val result = BizResult.ERROR.value
                val statusCode = ChannelResultStatusCodes.CODE_04_000_0008.statusCode
                // Both parts are kept even when null, giving for example "null--null".
                val message = "$code--$msg"
                val path = dradaRel.buildPathFromOrder(orderInfo)
                val map = DradaRelUtils.buildTraceParams(
                    partnerOrder = order,
                    prePayToken = prePay,
                    processToken = token,
                    path = path,
                    node = node,
                    scene = scene,
                    result = result,
                    statusCode = statusCode,
                    message = message
                )

                PayLogUtil.logEvent("BankInfoVerfiyFragment", map)
                dradaRel.uploadTrace(map)
            }
        }
    }

    inner class PactInfoObserver(private val pactInfoUrl : String?) : Function1<Boolean, Unit> {
        override fun invoke(t: Boolean) {
            // With an empty URL nothing opens and the clicked flag stays true.
            if (t && !TextUtils.isEmpty(pactInfoUrl)) {
                val intent = Intent(activity, WebPageShowActivity::class.java)
                intent.putExtra("web_page_url", pactInfoUrl)
                intent.putExtra("web_page_title", AppContext.getAppContext().resources.getString(R.string.accepti_conditon))
                startActivity(intent)
                // Resetting the flag keeps a later delivery of the same value from opening the
                // page again.
                getBankChannelViewModel().getPactInfoClicked().value = false
                // The protocol trace is sent only when bizExt holds a value.
                getBankChannelViewModel().getBizExt().value?.let {
                    AutoTrace.get().upload(PayTrackingEvents.cardInfoCheckProtocolParams(
                            it.countryCode,
                            it.source,
                            it.partnerOrder,
                            it.processToken,
                            it.partnerCode
                    ))
                }
            }
        }
    }


}
