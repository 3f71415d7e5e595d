/*
 * Runs an Alipay payment for a channel order and turns the SDK result into a LiveData holding a
 * Resource. startAliPay logs and reports a start trace and registers a GalviNixManager. It then
 * marks AliChannelHandler as paying around the blocking PayTask.payV2 call and hands the wrapped
 * AliPayResult to parsePayResult. parsePayResult maps the result status to a trace with its own
 * BizResult and status code, reports it as the end of the channel pay, and returns success for
 * "9000" or an error otherwise. Every trace map takes order, tokens, scene, provider path and
 * partner/channel codes from the same OpenChannelParams.
 */
package app.channel

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import galvinix.GalviNixManager
import app.log.logEvent
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.ali.AliChannelHandler
import com.oplus.pay.channel.cn.ali.AliPayResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import pay.trace.DradaRelReporter
import json.GsonHolder

class AliPayChannelHandler : BaseChannelHandler(){
    /**
     * Returns only after payV2 returns, since nothing here moves the work to another thread; the
     * LiveData it returns already holds its value.
     */
    fun startAliPay(activity: Activity, openChannelParams: OpenChannelParams): LiveData<Resource<Boolean>> {
        // The start trace is built with SUCCESS and CODE_04_000_0000 before the payment runs, so
        // it records the launch, not the outcome; a null prePayToken is sent as an empty string.
        val traceMap = DradaRelReporter.buildTraceMap(
            order = openChannelParams.bizExt.partnerOrder,
            prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
            processToken = openChannelParams.bizExt.processToken,
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = DradaRelReporter.toPayBizScene(openChannelParams.bizExt.contractType),
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            payType = DradaRelReporter.buildProviderPathFromChannel(openChannelParams),
            bizErrorMsg = "",
            outputResult = GsonHolder.toJson(mapOf(
                "partnerCode" to openChannelParams.bizExt.partnerCode,
                "channelCode" to openChannelParams.channelCode,
            ))
        )
        PayLogUtil.logEvent("OpenAliPayNormalV2", traceMap)
        // This start report pairs with the single reportChannelPayEnd call that each branch of
        // parsePayResult makes for the same order.
        DradaRelReporter.reportChannelPayStart(traceMap)
        // 开通
        val payInfo = openChannelParams.channelOrder.channelData
        // The log switch decides whether the manager below is created with reporting enabled.
        val isReporterEnabled: Boolean = ConfigHelper.isLogSwitchEnabled()
        val errManager = GalviNixManager(
            isReporterEnabled,
            activity.applicationContext
        )
        // A new manager is created for each payment, registered here and unregistered only after
        // payV2 has returned and its result is wrapped.
        errManager.register()

        val payTask = PayTask(activity)
        // The behavior stat is uploaded with SUCCESS before payV2 is called, so it is sent even
        // when the user later cancels or the payment fails.
        reportStat(openChannelParams,StatResultId.SUCCESS.value)
        // The paying flag is true only while payV2 runs and is reset as soon as it returns.
        AliChannelHandler.setPaying(true)
        // payV2 blocks the calling thread until the Alipay flow returns its raw result; the second
        // argument is the SDK's show-loading flag.
        val result = payTask.payV2(payInfo, true)
        AliChannelHandler.setPaying(false)
        PayLogUtil.logInfo("aliPay result :$result")
        // parsePayResult reads resultStatus, memo and resultMessage from this wrapper.
        val payResult = AliPayResult(result)
        errManager.unregister()
        return parsePayResult(payResult, openChannelParams)
    }

    /**
     * Every branch, the fallback included, logs its trace as "OpenAliPayNormalV2" and calls
     * reportChannelPayEnd once before returning a MutableLiveData created with its value already
     * set.
     */
    fun parsePayResult(result: AliPayResult, openChannelParams: OpenChannelParams): LiveData<Resource<Boolean>> {
        // memo wins when non-empty, otherwise the status message; desc is then built like "6000--" plus
        // that text.
        var resultMsg = if (TextUtils.isEmpty(result.memo)) result.resultMessage else result.memo
        // Only four statuses get their own branch; any other value, including an empty one, falls
        // through to the generic failure after the when.
        when (result.resultStatus) {
            "9000" -> {
                // Success is traced with SUCCESS and CODE_04_000_0013, and bizErrorMsg still
                // carries the status and text, such as "9000--" plus the memo.
                val traceMap = DradaRelReporter.buildTraceMap(
                    order = openChannelParams.bizExt.partnerOrder,
                    prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
                    processToken = openChannelParams.bizExt.processToken,
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(openChannelParams.bizExt.contractType),
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                    payType = DradaRelReporter.buildProviderPathFromChannel(openChannelParams),
                    bizErrorMsg = result.resultStatus + "--" + resultMsg,
                    outputResult = GsonHolder.toJson(mapOf(
                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                        "channelCode" to openChannelParams.channelCode,
                    ))
                )
                PayLogUtil.logEvent("OpenAliPayNormalV2", traceMap)
                // Success uses reportChannelPayEnd, unlike the reportChannelPayStart call made before
                // the payment.
                DradaRelReporter.reportChannelPayEnd(traceMap)
                // 支付成功
                return MutableLiveData(Resource.success(true))
            }
            "6001" -> {
                // 取消支付
                val traceMap = DradaRelReporter.buildTraceMap(
                    order = openChannelParams.bizExt.partnerOrder,
                    prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
                    processToken = openChannelParams.bizExt.processToken,
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(openChannelParams.bizExt.contractType),
                    bizResult = BizResult.WARN.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0003.statusCode,
                    payType = DradaRelReporter.buildProviderPathFromChannel(openChannelParams),
                    bizErrorMsg = result.resultStatus + "--" + resultMsg,
                    outputResult = GsonHolder.toJson(mapOf(
                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                        "channelCode" to openChannelParams.channelCode,
                    ))
                )
                PayLogUtil.logEvent("OpenAliPayNormalV2", traceMap)
                DradaRelReporter.reportChannelPayEnd(traceMap)
                // Cancel is traced with WARN and CODE_04_000_0003 but returns the fixed message
                // "pay cancel" rather than resultMsg.
                return MutableLiveData(Resource.errorWithCode("6001", "pay cancel"))
            }
            "6000" -> {
                // "6000", "5000" and the fallback all trace WARN with CODE_04_000_0002, so only
                // bizErrorMsg, which keeps the status, tells them apart.
                val traceMap = DradaRelReporter.buildTraceMap(
                    order = openChannelParams.bizExt.partnerOrder,
                    prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
                    processToken = openChannelParams.bizExt.processToken,
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(openChannelParams.bizExt.contractType),
                    bizResult = BizResult.WARN.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                    payType = DradaRelReporter.buildProviderPathFromChannel(openChannelParams),
                    bizErrorMsg = result.resultStatus + "--" + resultMsg,
                    outputResult = GsonHolder.toJson(mapOf(
                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                        "channelCode" to openChannelParams.channelCode,
                    ))
                )
                PayLogUtil.logEvent("OpenAliPayNormalV2", traceMap)
                DradaRelReporter.reportChannelPayEnd(traceMap)
                // With an empty memo and a resultMessage of "busy", bizErrorMsg is "6000--busy"
                // and this returns errorWithCode("6000", "busy").
                return MutableLiveData(
                    Resource.errorWithCode(
                        "6000",
                        resultMsg
                    )
                )
            }
            "5000" -> {
                val traceMap = DradaRelReporter.buildTraceMap(
                    order = openChannelParams.bizExt.partnerOrder,
                    prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
                    processToken = openChannelParams.bizExt.processToken,
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(openChannelParams.bizExt.contractType),
                    bizResult = BizResult.WARN.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                    payType = DradaRelReporter.buildProviderPathFromChannel(openChannelParams),
                    bizErrorMsg = result.resultStatus + "--" + resultMsg,
                    outputResult = GsonHolder.toJson(mapOf(
                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                        "channelCode" to openChannelParams.channelCode,
                    ))
                )
                PayLogUtil.logEvent("OpenAliPayNormalV2", traceMap)
                DradaRelReporter.reportChannelPayEnd(traceMap)
                // Only the "5000" branch shows a toast, using the ali_pay_msg_frequent string,
                // before returning its error with the SDK status and resultMsg.
                ToastUtil.showToast(AppRuntime.getAppContext().getString(R.string.ali_pay_msg_frequent))
                return MutableLiveData(
                    Resource.errorWithCode(
                        "5000",
                        resultMsg
                    )
                )
            }
        }
        // An empty status is replaced by the generic ali_pay_failed text; a non-empty unrecognized
        // status keeps memo or the status message.
        resultMsg = if (TextUtils.isEmpty(result.resultStatus)) {
            // With an empty status the trace message becomes "--" followed by the ali_pay_failed
            // text.
            AppRuntime.getAppContext().getString(R.string.ali_pay_failed)
        } else {
            resultMsg
        }
        // The fallback trace uses the same WARN result and CODE_04_000_0002 as the "6000" and
        // "5000" branches.
        val traceMap = DradaRelReporter.buildTraceMap(
            order = openChannelParams.bizExt.partnerOrder,
            prePayToken = openChannelParams.bizExt.prePayToken.orEmpty(),
            processToken = openChannelParams.bizExt.processToken,
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = DradaRelReporter.toPayBizScene(openChannelParams.bizExt.contractType),
            bizResult = BizResult.WARN.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
            payType = DradaRelReporter.buildProviderPathFromChannel(openChannelParams),
            bizErrorMsg = result.resultStatus + "--" + resultMsg,
            outputResult = GsonHolder.toJson(mapOf(
                "partnerCode" to openChannelParams.bizExt.partnerCode,
                "channelCode" to openChannelParams.channelCode,
            ))
        )
        PayLogUtil.logEvent("OpenAliPayNormalV2", traceMap)
        DradaRelReporter.reportChannelPayEnd(traceMap)
        // Unlike the other errors, which pass the SDK status as a string code, this one passes the
        // int -2, so callers lose the original status; an unlisted status such as "1234" still
        // returns -2 with the memo or status message.
        return MutableLiveData(
            Resource.errorWithIntCode(
                -2,  //-2:表示返回的payCode不识别
                resultMsg
            )
        )
    }
}
