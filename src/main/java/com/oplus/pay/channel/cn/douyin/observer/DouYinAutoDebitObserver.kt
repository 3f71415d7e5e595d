/*
 * Runs an auto-debit signing flow through the DouYin app and turns the outcome into a finished
 * activity plus payment trace uploads. onCreate launches the app via the view model; onPause marks
 * the screen as left; the next onResume, if a launch happened, starts polling for the sign result.
 * Polling goes doChannelPolling → doQuerySignResult, which observes a query LiveData and either
 * finishes as success, retries with a new scene, or finishes as failed. The flags signed, loading
 * and signResult plus debitInfo live on the shared view model. Every exit path ends in finishPay.
 */
package com.oplus.pay.channel.cn.douyin.observer

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.log.logEvent
import app.payment.route.PaymentTraceRouter
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.douyin.viewmodel.ObriTroAutoDebitViewModel
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.outcomes.OPERATE_TYPE
import json.GsonHolder
import java.lang.ref.SoftReference

/**
 * Single log tag shared by every log line and trace event this observer emits.
 */
private const val TAG = "DouYinAutoDebitObserver"

/**
 * The activity is held through a SoftReference, so if it has been cleared the launch in
 * startObriTro is skipped and finishPay's finish() call does nothing.
 */
class DouYinAutoDebitObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: ObriTroAutoDebitViewModel,
) : DefaultLifecycleObserver {

    /**
     * Built lazily on first use, which in this class is doChannelPolling, so paymentCode and
     * processToken are read from debitInfo at that moment and later changes are not seen; a
     * missing value becomes "". The result is used with ?. everywhere, so if it is null the retry,
     * result reporting and status checks are all skipped.
     */
    private val pollPayResult by lazy {
        ChannelManager.getPollPayResult(
            activityRef,
            viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
            viewModel.debitInfo.value?.signInfo?.processToken ?: "",
            false,
            false
        )
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Launch happens once per lifecycle creation; onResume only polls if this launch set
        // loading to true.
        startObriTro()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Back from the DouYin app after launching it: poll for the sign result
        if (viewModel.signed.value == true && viewModel.loading.value == true) {
            // Both flags are cleared before polling so a later pause/resume cycle does not start a
            // second poll unless another launch sets loading again.
            viewModel.signed.value = false
            viewModel.loading.value = false
            doChannelPolling(owner)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Set on every pause, including ones unrelated to the launch; onResume still needs loading
        // to be true as well.
        viewModel.signed.value = true
    }

    private fun startObriTro() {
        // Four guards must all pass before anything happens: activity still referenced, signResult
        // present, channelUrl non-null and extraParams non-null. If any fails, nothing is
        // launched, traced or finished.
        activityRef.get()?.let { activity ->
            viewModel.debitInfo.value?.signResult?.let { signResult ->
                if (signResult.channelUrl != null) {
                    try {
                        val extraParams = viewModel.extraParams
                        if (extraParams != null) {
                            // Plain let rather than ?.let, so this block runs even when debitInfo
                            // is null, and each trace field then falls back to "".
                            viewModel.debitInfo.value.let { debitInfo ->
                                val bizExt = debitInfo?.bizExt
                                val processToken = bizExt?.processToken ?: ""
                                val partnerOrder = bizExt?.partnerOrder ?: ""
                                val prePayToken = bizExt?.prePayToken ?: ""
                                val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                                val bizScene = PayBizScene.FREE_PWD_PAY.value
                                val bizResult = BizResult.SUCCESS.value
                                // Start event for channel confirmation, with the success code for
                                // having reached the launch step.
                                val statusCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
                                val paymentCode = debitInfo?.signInfo?.paymentCode ?: ""
                                val eventMap = mutableMapOf<String, String>(
                                    "partnerCode" to (bizExt?.partnerCode ?: ""),
                                    "openChannel" to viewModel.loading.value.toString()
                                )
                                val paymentTraceMap = PaymentTraceRouter.buildTraceMap(
                                    order = partnerOrder,
                                    prePayToken = prePayToken,
                                    processToken = processToken,
                                    outputResult = GsonHolder.toJson(eventMap),
                                    payType = paymentCode,
                                    bizNode = bizNode,
                                    payBizScene = bizScene,
                                    bizResult = bizResult,
                                    bizCode = statusCode,
                                    bizErrorMsg = ""
                                )
                                PayLogUtil.logEvent(TAG, paymentTraceMap)
                                // Uploaded as a pay start; every other trace in this class is
                                // uploaded as a pay end.
                                PaymentTraceRouter.uploadChannelPayStart(paymentTraceMap)
                            }
                            // The callback is passed by reference and only reports the app's
                            // result code; completing the flow is left to the onResume polling
                            // path.
                            viewModel.startObriTro(activity, extraParams, ::douYinResultCallback)
                            // Set only after startObriTro returns. If it throws, loading keeps its
                            // old value, so onResume will not poll for this attempt.
                            viewModel.loading.value = true
                        }

                    } catch (e: Exception) {
                        PayLogUtil.logWarnWithTag(TAG, "startObriTro 拉起抖音异常")
                        // The failed launch is traced as ERROR with code 0001 and the exception
                        // message, uploaded as a pay end, but the activity is not finished here.
                        viewModel.debitInfo.value.let { debitInfo ->
                            val bizExt = debitInfo?.bizExt
                            val processToken = bizExt?.processToken ?: ""
                            val partnerOrder = bizExt?.partnerOrder ?: ""
                            val prePayToken = bizExt?.prePayToken ?: ""
                            val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = PayBizScene.FREE_PWD_PAY.value
                            val bizResult = BizResult.ERROR.value
                            val message = e.message.toString()
                            val statusCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode
                            val paymentCode = debitInfo?.signInfo?.paymentCode ?: ""
                            val eventMap = mutableMapOf<String, String>(
                                "partnerCode" to (bizExt?.partnerCode ?: ""),
                                "openChannel" to viewModel.loading.value.toString()
                            )
                            val paymentTraceMap = PaymentTraceRouter.buildTraceMap(
                                order = partnerOrder,
                                prePayToken = prePayToken,
                                processToken = processToken,
                                outputResult = GsonHolder.toJson(eventMap),
                                payType = paymentCode,
                                bizNode = bizNode,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = statusCode,
                                bizErrorMsg = message
                            )
                            PayLogUtil.logEvent(TAG, paymentTraceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(paymentTraceMap)
                        }
                    }
                }
            }
        }
    }

    private fun doChannelPolling(owner: LifecycleOwner) {
        // Marks that a sign-result query is in progress; both finishing branches of
        // doQuerySignResult reset it to false.
        viewModel.signResult.value = true
        // The lambda given here finishes the flow as failed whenever pollPayResult invokes it.
        pollPayResult?.retryAfter(R.string.query_sign_result) {
            finishPay(true)
        }
        // The first query uses scene "1". Retries triggered from checkStatus pass whatever scene
        // string it supplies, and that scene is carried into the trace and the handleResult
        // report.
        doQuerySignResult(owner, "1")
    }


    private fun doQuerySignResult(owner: LifecycleOwner, scene: String) {
        val debitInfo = viewModel.debitInfo.value
        val bizExt = debitInfo?.bizExt
        val payReenterRequestId = viewModel.debitInfo.value?.signResult?.contractCode
        // A null or empty contractCode is treated like a missing bizExt and goes to the else
        // branch, which finishes as failed without querying.
        if (bizExt != null
            && payReenterRequestId != null
            && payReenterRequestId.isNotEmpty()
        ) {
            // Captured per query, so each retry reports its own elapsed milliseconds. For example,
            // a reply 850 ms later reports "850".
            val startTime = System.currentTimeMillis()
            val liveData = viewModel.queryAutoDebitResult(
                payReenterRequestId,
                OPERATE_TYPE.SIGN.value,
                bizExt
            )
            // Each call, including each retry, creates a new LiveData and attaches a new observer
            // bound to the owner's lifecycle.
            liveData.observe(owner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Uses ?.let, so the success trace is skipped entirely when debitInfo is
                        // null, while the result report and finish still run.
                        viewModel.debitInfo.value?.let { debitInfo ->
                            val bizExt = debitInfo?.bizExt
                            val processToken = bizExt?.processToken ?: ""
                            val partnerOrder = bizExt?.partnerOrder ?: ""
                            val prePayToken = bizExt?.prePayToken ?: ""
                            val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = PayBizScene.FREE_PWD_PAY.value
                            val bizResult = BizResult.SUCCESS.value
                            val statusCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode
                            val paymentCode = debitInfo?.signInfo?.paymentCode ?: ""
                            val eventMap = mutableMapOf<String, String>(
                                "partnerCode" to (bizExt?.partnerCode ?: ""),
                                "openChannel" to viewModel.loading.value.toString(),
                                "scene" to scene
                            )
                            val paymentTraceMap = PaymentTraceRouter.buildTraceMap(
                                order = partnerOrder,
                                prePayToken = prePayToken,
                                processToken = processToken,
                                outputResult = GsonHolder.toJson(eventMap),
                                payType = paymentCode,
                                bizNode = bizNode,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = statusCode,
                                bizErrorMsg = ""
                            )
                            PayLogUtil.logEvent(TAG, paymentTraceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(paymentTraceMap)
                        }
                        PayLogUtil.logInfoWithTag(TAG, "queryAutoDebitResult#SUCCESS")
                        val consumeTime = System.currentTimeMillis() - startTime
                        pollPayResult?.handleResult(
                            StatResultId.SUCCESS.value,
                            scene,
                            consumeTime.toString(),
                            viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                            viewModel.debitInfo.value?.signInfo?.processToken ?: ""
                        )
                        // Cleared before finishing; finishPay(false) reports the process token as
                        // not failed.
                        viewModel.signResult.value = false
                        finishPay(false)
                    }

                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(TAG, "queryAutoDebitResult#ERROR")
                        val consumeTime = System.currentTimeMillis() - startTime
                        pollPayResult?.handleResult(
                            StatResultId.FAIL.value,
                            scene,
                            consumeTime.toString(),
                            viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                            viewModel.debitInfo.value?.signInfo?.processToken ?: ""
                        )
                        // checkStatus picks the outcome. The first lambda queries again with the
                        // scene it passes, and the second gives up, finishing as failed and
                        // uploading a WARN trace with code 0010.
                        pollPayResult?.checkStatus({ s ->
                            doQuerySignResult(owner, s)
                        }, {
                            viewModel.signResult.value = false
                            finishPay(true)
                            // Combines the error resource's code and message with "--", e.g. code
                            // 500 and message "timeout" give "500--timeout".
                            val message = "${it.code}--${it.message}"
                            viewModel.debitInfo.value?.let { debitInfo ->
                                val bizExt = debitInfo?.bizExt
                                val processToken = bizExt?.processToken ?: ""
                                val partnerOrder = bizExt?.partnerOrder ?: ""
                                val prePayToken = bizExt?.prePayToken ?: ""
                                val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                                val bizScene = PayBizScene.FREE_PWD_PAY.value
                                val bizResult = BizResult.WARN.value
                                val statusCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode
                                val paymentCode = debitInfo?.signInfo?.paymentCode ?: ""
                                val eventMap = mutableMapOf<String, String>(
                                    "partnerCode" to (bizExt?.partnerCode ?: ""),
                                    "openChannel" to viewModel.loading.value.toString(),
                                    "scene" to scene
                                )
                                val paymentTraceMap = PaymentTraceRouter.buildTraceMap(
                                    order = partnerOrder,
                                    prePayToken = prePayToken,
                                    processToken = processToken,
                                    outputResult = GsonHolder.toJson(eventMap),
                                    payType = paymentCode,
                                    bizNode = bizNode,
                                    payBizScene = bizScene,
                                    bizResult = bizResult,
                                    bizCode = statusCode,
                                    bizErrorMsg = message
                                )
                                PayLogUtil.logEvent(TAG, paymentTraceMap)
                                PaymentTraceRouter.uploadChannelPayEnd(paymentTraceMap)
                            }
                        })
                    }

                    else -> {}
                }
            }
        } else {
            PayLogUtil.logWarnWithTag(TAG, "bizext is null or payRequestId is null")
            // Finishes first, then traces. The upload still runs after the finish() call.
            finishPay(true)
            viewModel.debitInfo.value?.let { debitInfo ->
                val bizExt = debitInfo?.bizExt
                val processToken = bizExt?.processToken ?: ""
                val partnerOrder = bizExt?.partnerOrder ?: ""
                val prePayToken = bizExt?.prePayToken ?: ""
                val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                val bizScene = PayBizScene.FREE_PWD_PAY.value
                val bizResult = BizResult.ERROR.value
                val statusCode = ChannelResultStatusCodes.CODE_04_000_0012.statusCode
                val paymentCode = debitInfo?.signInfo?.paymentCode ?: ""
                val message = "bizext is null or payRequestId is null"
                val eventMap = mutableMapOf<String, String>(
                    "partnerCode" to (bizExt?.partnerCode ?: ""),
                    "openChannel" to viewModel.loading.value.toString(),
                    "scene" to scene
                )
                val paymentTraceMap = PaymentTraceRouter.buildTraceMap(
                    order = partnerOrder,
                    prePayToken = prePayToken,
                    processToken = processToken,
                    outputResult = GsonHolder.toJson(eventMap),
                    payType = paymentCode,
                    bizNode = bizNode,
                    payBizScene = bizScene,
                    bizResult = bizResult,
                    bizCode = statusCode,
                    bizErrorMsg = message
                )
                PayLogUtil.logEvent(TAG, paymentTraceMap)
                PaymentTraceRouter.uploadChannelPayEnd(paymentTraceMap)
            }
        }
    }

    /**
     * Invoked with the launched app's result map; only the "resultCode" and "errorMsg" keys are
     * read, and either may be null.
     */
    private fun douYinResultCallback(resultMap: Map<String, String>) {
        val resultCode = resultMap["resultCode"]
        val errorMsg = resultMap["errorMsg"]
        PayLogUtil.logInfoWithTag(TAG, "抖音返回结果 resultCode: $resultCode  errorMsg:$errorMsg")
        // "0" or "3" count as success. The receiver is a literal, so a null resultCode simply
        // compares false.
        val isSuccess = "0".equals(resultCode, true) || "3".equals(resultCode, true)

        // "1" is kept apart only to choose a different status code; it still yields a WARN result,
        // not SUCCESS.
        val isPaySuccess = "1".equals(resultCode, true)
        if (isSuccess) {
            PayLogUtil.logInfoWithTag(TAG, "抖音支付回调结果success")
        } else {
            PayLogUtil.logInfoWithTag(TAG, "抖音支付回调结果error")
        }

        viewModel.debitInfo.value?.let { debitInfo ->
            val bizExt = debitInfo?.bizExt
            val processToken = bizExt?.processToken ?: ""
            val partnerOrder = bizExt?.partnerOrder ?: ""
            val prePayToken = bizExt?.prePayToken ?: ""
            val bizNode = BizNode.CHANNEL_CONFIRMATION.value
            // Unlike the other traces, the scene is derived from contractType rather than fixed to
            // FREE_PWD_PAY, and no outputResult map is attached.
            val bizScene = PaymentTraceRouter.mapOrderTypeToScene(bizExt?.contractType)
            val bizResult = if (isSuccess) BizResult.SUCCESS.value else BizResult.WARN.value
            // Missing values are interpolated as text. A map with neither key yields "null--null".
            val message = "${resultCode}--${errorMsg}"
            // Worked cases: "0" or "3" give SUCCESS with code 0013; "1" gives WARN with 0003;
            // anything else, including a missing code, gives WARN with 0002.
            val statusCode =
                if (isSuccess) {
                    ChannelResultStatusCodes.CODE_04_000_0013.statusCode
                } else if (isPaySuccess) {
                    ChannelResultStatusCodes.CODE_04_000_0003.statusCode
                } else {
                    ChannelResultStatusCodes.CODE_04_000_0002.statusCode
                }
            val paymentCode = viewModel.debitInfo.value?.signInfo?.paymentCode ?: ""
            val paymentTraceMap = PaymentTraceRouter.buildTraceMap(
                order = partnerOrder,
                prePayToken = prePayToken,
                processToken = processToken,
                payType = paymentCode,
                bizNode = bizNode,
                payBizScene = bizScene,
                bizResult = bizResult,
                bizCode = statusCode,
                bizErrorMsg = message
            )
            PayLogUtil.logEvent(TAG, paymentTraceMap)
            PaymentTraceRouter.uploadChannelPayEnd(paymentTraceMap)
        }

    }

    /**
     * Common exit for every branch. It reports the current processToken together with whether the
     * flow failed, then closes the activity if it is still referenced.
     */
    private fun finishPay(isFailed: Boolean) {
        viewModel.updateProcessToken(
            isFailed,
            viewModel.debitInfo.value?.signInfo?.processToken ?: ""
        )
        activityRef.get()?.finish()
    }
}
