package com.oplus.pay.outcomes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.PayTrackParams
import app.appinfo.AppInfo
import app.broadcast.BroadcastSender
import app.concurrency.AppExecutors
import app.dialog2.putRecombinePayId
import app.log.LogRouter
import app.log.logEvent
import app.outcomes.OutcomesRepository
import app.outcomes.OutcomesRepositoryImpl
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PayActionType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.outcomes.DuplicateNotifyPreventer.NotificationStatus
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.outcomes.model.SignInfo
import com.oplus.pay.outcomes.provider.IOutcomesProvider
import com.oplus.pay.outcomes.ui.PaymentResultTransferActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import outcomes.check.OutcomesActivityDuplicateChecker
import outcomes.check.SchemeNotifyHelper
import paymentresult.ResultReportBuilder
import dravidor.DradaRelUploader
import trace.outcomes.OutcomesTraceHelper
import up.TradeTraceIdHelper
import json.GsonHolder
import org.json.JSONObject

/**
 * The Route annotation registers this provider with ARouter under this path, so other modules can
 * obtain it by path rather than by class; it forwards queries to a repository and sends payment
 * results to the in-app and calling-app listeners.
 */
@Route(path = "/Outcomes/provider")
class OutcomesProvider : IOutcomesProvider {

    /**
     * Built on first use without thread synchronization; each query method below passes its
     * parameter straight to this repository and casts the returned LiveData to the provider's
     * nullable-payload type.
     */
    private val repository: OutcomesRepository by lazy(LazyThreadSafetyMode.NONE, { OutcomesRepositoryImpl() })

    /**
     * Set only by init, so init must run before notifyResultInner, notifyResult or
     * reportOutcomesTrace; otherwise reading it throws UninitializedPropertyAccessException, which
     * notifyResult's try block catches but notifyResultInner does not.
     */
    private lateinit var mContext: Context

    override fun init(context: Context?) {
        // A null context falls back to the application context, so mContext is never left unset
        // once init has run.
        mContext = context ?: AppContext.getAppContext()
    }

    /**
     * Uses the application context directly instead of mContext, so this local, in-process
     * broadcast works even if init was never called.
     */
    override fun notifyCreateDone(param: OutcomesParam) {
        val intent = Intent("com.oplus.pay.action.outcomes.create.done")
        intent.putExtra("com.oplus.pay.extra.outcomes", param)
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent)
    }

    override fun querySignResult(param: QuerySignResultParam): LiveData<Resource<SignInfo?>> {
        // The cast is unchecked: a wrong element type in the repository's LiveData would only fail
        // later, when an observer reads the value.
        return repository.querySignInfo(param) as LiveData<Resource<SignInfo?>>
    }

    override fun queryOutcomes(param: OutcomesParam): LiveData<Resource<OutcomesResponse?>> {
        return repository.query(param) as LiveData<Resource<OutcomesResponse?>>
    }

    override fun queryPrePay(param: OutcomesParam): LiveData<Resource<OutcomesPrePayResponse?>> {
        return repository.prePay(param) as LiveData<Resource<OutcomesPrePayResponse?>>
    }

    override fun querySign(param: OutcomesParam): LiveData<Resource<OutcomesSignResponse?>> {
        return repository.sign(param) as LiveData<Resource<OutcomesSignResponse?>>
    }

    override fun queryOldFashionedSign(param: OldFashionedParam): LiveData<Resource<OldFashionedSignResponse?>> {
        return repository.queryOldFashionedSign(param) as LiveData<Resource<OldFashionedSignResponse?>>
    }

    /**
     * Always asks for the loading variant of the result page.
     */
    override fun startOutcomes(activity: Activity?, param: OutcomesParam, needShowResult: Boolean) {
        launchOutcomesPage(activity, param, true, needShowResult)
    }

    /**
     * The flow here is: block repeat launches for the same pay order, work out whether the page
     * may be shown, record a page-show trace, cancel the partner order, log the decision, and then
     * either open the result page or report success directly.
     */
    override fun launchOutcomesPage(
        activity: Activity?, param: OutcomesParam, showLoading: Boolean, needShowResult: Boolean
    ) {

        // Skip a repeated showResult call for the same pay order
        if (!OutcomesActivityDuplicateChecker.canLaunchActivity(param.payOrder, param)) {
            PayLogUtil.logWarnWithTag(
                "OutcomesProvider",
                "Duplicate showResult call detected for payOrder: ${param.payOrder}, skipping launch"
            )
            return
        }

        // The page is shown only when the caller asks for it and the screen type is not
        // DIRECTSCREEN; for example needShowResult=true with screenType equal to DIRECTSCREEN.type
        // gives false and takes the notifySuccess branch.
        var shouldShowResult = needShowResult
        if (shouldShowResult) {
            shouldShowResult = (ScreenType.DIRECTSCREEN.type != param.bizExt.screenType)
        }
        PayLogUtil.logErrorWithTag("OutcomesProvider", "showResult:" + needShowResult + "------- needShowResult:" + shouldShowResult)

        // A null activity is reported as "background". Otherwise the showLoading flag picks
        // "loading" or "normal".
        val showSource = if (activity == null) {
            "background"
        } else {
            if (showLoading) "loading" else "normal"
        }
        // Mirrors the background case: isRecovery is "1" exactly when showSource is "background".
        val isRecovery = activity == null
        // This trace uses payOrder as its order key with code CODE_05_007_0000, while the maps
        // built below key on partnerOrder, with a null value replaced by "".
        OutcomesTraceHelper.traceResultPageShow(
            DradaRelUploader.buildOrderMap(
                order = param.payOrder,
                prePayToken = param.bizExt.prePayToken ?: "",
                processToken = param.bizExt.processToken ?: "",
                bizNode = BizNode.TRANSACTION_RESULT.value,
                type = param.bizExt.contractType,
                bizResult = BizResult.SUCCESS.value,
                bizCode = TransactionResultStatusCodes.CODE_05_007_0000.statusCode
            ).apply {
                put("showSource", showSource)
                // A missing trade trace id is recorded as the literal "empty" so the key is always
                // present.
                val traceId = TradeTraceIdHelper.getTradeTraceId() ?: "empty"
                put("traceId", traceId)
                put("isRecovery", if (isRecovery) "1" else "0")
                put("showTime", System.currentTimeMillis().toString())
                put("payResult", "success")
            })

        // Runs before the branch, so the partner order is passed to cancelPartnerOrder whether or
        // not the page is shown.
        PayOrderFacade.cancelPartnerOrder(param.bizExt.partnerOrder)
        // Records the final shouldShowResult together with channel, pay order and transaction type
        // as JSON in outputResult, so the chosen branch can be read from the upload.
        val resultMap = DradaRelUploader.buildOrderMap(
            order = param.bizExt.partnerOrder ?: "",
            prePayToken = param.bizExt.prePayToken ?: "",
            processToken = param.bizExt.processToken ?: "",
            outputResult = GsonHolder.toJson(mapOf(
                "needShowResult" to shouldShowResult.toString(),
                "channelId" to param.channelId,
                "payOrder" to param.payOrder,
                "transType" to param.transType.toString()
            )),
            bizNode = BizNode.TRANSACTION_RESULT.value,
            type = param.bizExt.contractType,
            bizResult = BizResult.SUCCESS.value,
            bizCode = TransactionResultStatusCodes.CODE_05_000_0000.statusCode
        )
        PayLogUtil.logEvent("OutcomesProvider", resultMap)
        DradaRelUploader.uploadQueryResultError(resultMap)
        if (shouldShowResult) {
            PayLogUtil.logDebugWithTag("OutcomesProvider", "showResult launch PaymentResultTransferActivity")
            // With a null activity nothing is launched here and no result notification is sent
            // from this branch.
            activity?.let {
                PaymentResultTransferActivity.launch(
                    it,
                    Bundle().putRecombinePayId(param.bizExt.mPayId).apply {
                        putString("open_channel_params", param.toJson())
                        putBoolean("show_loading", showLoading)
                    }
                )
            }
        } else {
            PayLogUtil.logDebugWithTag("OutcomesProvider", "showResult notifySuccess")
            // Same fields as resultMap minus needShowResult, and uploaded through
            // uploadQueryResultStart instead.
            val signMap = DradaRelUploader.buildOrderMap(
                order = param.bizExt.partnerOrder ?: "",
                prePayToken = param.bizExt.prePayToken ?: "",
                processToken = param.bizExt.processToken ?: "",
                outputResult = GsonHolder.toJson(mapOf(
                    "channelId" to param.channelId,
                    "payOrder" to param.payOrder,
                    "transType" to param.transType.toString()
                )),
                bizNode = BizNode.TRANSACTION_RESULT.value,
                type = param.bizExt.contractType,
                bizResult = BizResult.SUCCESS.value,
                bizCode = TransactionResultStatusCodes.CODE_05_000_0000.statusCode
            )
            PayLogUtil.logEvent("OutcomesProvider", signMap)
            DradaRelUploader.uploadQueryResultStart(signMap)
            // notifySuccess may drop the notification as a duplicate for this partner order, but
            // the AutoTrace event below is uploaded either way.
            notifySuccess(param)

            val bizExt = param.bizExt
            AutoTrace.get().upload(
                PayTrackParams.buildNoOutcomeActivityNotifyEvent(
                    param.toJson(),
                    bizExt.countryCode,
                    bizExt.source,
                    bizExt.partnerOrder,
                    bizExt.processToken,
                    bizExt.partnerCode
                )
            )
        }
    }

    override fun launchPaymentOrder(
        order: String,
        prePayToken: String,
        processToken: String,
        payType: String,
        outputResult: String,
        bizNode: String,
        orderType: OrderType?,
        bizResult: String,
        bizCode: String,
        bizErrorMsg: String
    ) {
        // bizErrorMsg is not passed on; buildOrderMap uses its default for it
        val map = DradaRelUploader.buildOrderMap(
            order,
            prePayToken,
            processToken,
            payType,
            outputResult,
            bizNode,
            orderType,
            bizResult,
            bizCode
        )
        PayLogUtil.logEvent("OutcomesProvider", map)
        // Biz traces go through uploadQueryResultStart, not uploadQueryResultError.
        DradaRelUploader.uploadQueryResultStart(map)
    }

    override fun notifyUnknown(param: OutcomesParam) {
        // Each notify method is gated per partner order and status; a blocked call returns before
        // any broadcast, scheme notification or trace is sent.
        if (!DuplicateNotifyPreventer.shouldNotify(
                param.bizExt.partnerOrder,
                NotificationStatus.UNKNOWN
            )
        ) {
            PayLogUtil.logWarnWithTag(
                "OutcomesProvider",
                "notifyUnknown duplicate notification blocked for order: ${param.bizExt.partnerOrder}"
            )
            return
        }

        val code = OutcomesCode.CODE_UNKNOWN
        // Sends the in-process broadcast first and then the broadcast to the calling app.
        notifyResultInner(param, code)
        notifyResult(param, code)
    }

    override fun notifyNotSupport(param: OutcomesParam) {
        if (!DuplicateNotifyPreventer.shouldNotify(
                param.bizExt.partnerOrder,
                NotificationStatus.NOT_SUPPORT
            )
        ) {
            PayLogUtil.logWarnWithTag(
                "OutcomesProvider",
                "notifyNotSupport duplicate notification blocked for order: ${param.bizExt.partnerOrder}"
            )
            return
        }

        val code = OutcomesCode.CODE_NOT_SUPPORT

        // Unlike the unknown, cancel and success cases, this sends only the outer result and no
        // in-process broadcast.
        notifyResult(param, code)
    }

    override fun notifyCancel(param: OutcomesParam) {
        if (!DuplicateNotifyPreventer.shouldNotify(
                param.bizExt.partnerOrder,
                NotificationStatus.CANCELLED
            )
        ) {
            PayLogUtil.logWarnWithTag(
                "OutcomesProvider",
                "notifyCancel duplicate notification blocked for order: ${param.bizExt.partnerOrder}"
            )
            return
        }

        val code = OutcomesCode.CODE_CANCELED

        notifyResultInner(param, code)
        notifyResult(param, code)
    }

    override fun batchQueryChannelStatus(param: BatchQueryChannelStatusParam): LiveData<Resource<BatchQueryChannelStatusResponse?>> {
        return repository.batchQueryChannelStatus(param) as LiveData<Resource<BatchQueryChannelStatusResponse?>>
    }

    override fun notifySuccess(param: OutcomesParam) {
        if (!DuplicateNotifyPreventer.shouldNotify(
                param.bizExt.partnerOrder,
                NotificationStatus.SUCCESS
            )
        ) {
            PayLogUtil.logWarnWithTag(
                "OutcomesProvider",
                "notifySuccess duplicate notification blocked for order: ${param.bizExt.partnerOrder}"
            )
            return
        }

        val code = OutcomesCode.CODE_SUCCESS

        notifyResultInner(param, code)
        notifyResult(param, code)
    }

    override fun notifyResultInner(param: OutcomesParam, code: OutcomesCode) {
        var code = code
        // Any code is replaced by CODE_900001 for an INNER pay action. For example, notifyCancel
        // on an INNER order broadcasts CODE_900001 in-process, and notifyResult then returns
        // early, so only this local broadcast goes out.
        if (PayActionType.INNER.value == param.bizExt.payActionType) {
            PayLogUtil.logError("notifyResultInner# inner action")
            code = OutcomesCode.CODE_900001
        }
        PayLogUtil.logError("notifyResultInner# code： $code")
        // Local broadcasts stay inside this process. The extras carry the full param, the contract
        // code and the final result code.
        val broadcastManager = LocalBroadcastManager.getInstance(mContext)
        val it = Intent()
        it.setAction("com.oplus.pay.action.outcomes")
        it.putExtra("com.oplus.pay.extra.outcomes", param)
        it.putExtra("com.oplus.pay.extra.contract.code", param.bizExt.contractCode)
        it.putExtra("com.oplus.pay.extra.outcomes.result", code)
        broadcastManager.sendBroadcast(it)
    }

    /**
     * 通知结果
     */
    override fun notifyResult(param: OutcomesParam, code: OutcomesCode) {
        // The whole body is wrapped in try: any exception is logged and swallowed, and every later
        // step (scheme notification, traces, setVerbose, reportOutcomesTrace) is skipped once one
        // step throws.
        try {
            // INNER actions were already reported by notifyResultInner, so nothing leaves the
            // process for them.
            if (PayActionType.INNER.value == param.bizExt.payActionType) {
                PayLogUtil.logError("inner action  no outer broadcast")
                return
            }
            val response = Intent("nearme.pay.response")
            val jsonObject = JSONObject()
            jsonObject.put("errCode", code.code)
            // A null or empty errorMsg falls back to the code's own message; for example errorMsg
            // "" gives code.msg, while "timeout" is sent as is.
            jsonObject.put(
                "msg",
                if (TextUtils.isEmpty(param.errorMsg)) code.msg else param.errorMsg
            )
            jsonObject.put("payChannel", param.channelId)
            jsonObject.put("order", param.bizExt.partnerOrder)
            jsonObject.put("prePayToken", param.bizExt.prePayToken)
            jsonObject.put("deepLink", param.deepLink)
            jsonObject.put("reportByPaySdk", param.reportByPaySdk)
            // Restricts the "nearme.pay.response" broadcast to the calling app's package.
            response.setPackage(param.appPackage)
            // 获取交易的traceId
            val tracePoint = LogRouter.getTraceByKey(param.bizExt.processToken)
            // The trade trace context is added to the JSON only when LogRouter returns a non-empty
            // value for this process token.
            if (!tracePoint.isNullOrEmpty()) {
                jsonObject.put("tradeTraceContext", tracePoint)
            }
            response.putExtra("response", jsonObject.toString())
            BroadcastSender.sendBroadcastSafely(mContext, response)
            PayLogUtil.logError("notifyResult:sendBroadcast done：" + code.code)

            //Scheme 信息通知
            SchemeNotifyHelper.notifyScheme(mContext, param, code)

            // Uses the same fallback rule as the broadcast's "msg" field, with a null result
            // becoming "" for the report.
            val selectMsg = if (TextUtils.isEmpty(param.errorMsg)) code.msg else param.errorMsg
            AutoTrace.get().upload(
                ResultReportBuilder.buildPayResultNotifyEventReport(
                    code.code.toString(),
                    param.channelId,
                    param.bizExt.partnerOrder,
                    param.bizExt.prePayToken ?: "",
                    param.deepLink ?: "",
                    param.reportByPaySdk.toString(),
                    selectMsg ?: "",
                    param.bizExt.processToken,
                    param.bizExt.partnerCode
                )
            )

            // The result code goes with an order map tagged CODE_05_000_0011, which separates
            // result-notify uploads from the CODE_05_000_0000 query uploads above.
            DradaRelUploader.uploadPayResultNotify(
                code.code.toString(),
                DradaRelUploader.buildOrderMap(
                    order = param.bizExt.partnerOrder ?: "",
                    prePayToken = param.bizExt.prePayToken ?: "",
                    processToken = param.bizExt.processToken ?: "",
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "channelId" to param.channelId,
                            "payOrder" to param.payOrder,
                            "transType" to param.transType.toString()
                        )
                    ),
                    bizNode = BizNode.TRANSACTION_RESULT.value,
                    type = param.bizExt.contractType,
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = TransactionResultStatusCodes.CODE_05_000_0011.statusCode
                )
            )
            // Called only after the broadcast, scheme notification and uploads have completed
            // without throwing.
            PayLogUtil.setVerbose(false)
            reportOutcomesTrace(param)
        } catch (e: Exception) {
            PayLogUtil.logError("notifyResult:$e")
        }
    }

    /**
     * Does nothing when trace upload is disabled in config; otherwise the work runs on the disk
     * executor, so reading the device id and meta-data does not block the caller.
     */
    private fun reportOutcomesTrace(param: OutcomesParam) {
        if (!ConfigHelper.isTraceUploadEnabled()){
            return
        }

        AppExecutors.instance.diskExecutor.execute {
            val deviceId = LogRouter.getDeviceId(mContext)
            // The event is tagged "SDK" unless the HOST_PLATFORM meta-data equals "ATLAS", in
            // which case it is tagged "APP"; a missing value also yields "SDK".
            val isNotAtlas = AppInfo.helper.getMetaDataString(mContext, "HOST_PLATFORM") != "ATLAS"

            AutoTrace.get().upload(
                PayTrackParams.buildSpaceUsageEvent(
                    param.bizExt.processToken,
                    param.bizExt.partnerOrder,
                    deviceId,
                    if (isNotAtlas) "SDK" else "APP"
                )
            )
        }
    }
}
