/*
 * Runs an Alipay auto-debit signing round trip tied to a host activity's lifecycle, with state
 * shared through the view model's LiveData fields. On create it opens the Alipay sign page if
 * Alipay is installed and sets the success flag. onPause sets the processing flag, and the next
 * onResume that finds both flags set clears them and starts polling the sign result. Each query
 * result is logged and traced, and the poll-result helper decides whether an error leads to
 * another query or to giving up. Every path that stops querying ends in finishActivity, which
 * records the auto-debit state and closes the activity.
 */
package com.oplus.pay.channel.cn.ali.observer

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.ali.AlipayAppChecker
import com.oplus.pay.channel.cn.ali.payway.OpenAliPaySign
import com.oplus.pay.channel.cn.viewmodel.AlipayAutoDebitViewModel
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.outcomes.OPERATE_TYPE
import app.log.logEvent
import pay.trace.DradaRelReporter
import payment.model.ChannelOrder
import json.GsonHolder
import java.lang.ref.SoftReference

/**
 * Opens the Alipay auto-debit sign page and, once the user returns, queries the sign result.
 */
class AlipayAutoDebitObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: AlipayAutoDebitViewModel
) : DefaultLifecycleObserver {

    /**
     * Lazy, so the payment code and process token are read when polling first uses this, not when
     * the observer is built; missing values become empty strings. It may be null, so every use is
     * a safe call that is skipped in that case.
     */
    private val queryPayResultObserver: IChannelPollPayResult? by lazy {
        val payCode = viewModel.debitInfo.value?.signInfo?.paymentCode ?: ""
        val processToken = viewModel.debitInfo.value?.signInfo?.processToken ?: ""
        ChannelManager.getPollPayResult(activityRef, payCode, processToken, false, false)
    }

    /**
     * Sets autoDebitEnabled before querying and registers a retry prompt whose callback finishes
     * with the enabled state. The first query uses scene "1"; later queries take their scene from
     * checkStatus.
     */
    private fun doChannelPollingAction(owner: LifecycleOwner) {
        viewModel.autoDebitEnabled.value = true
        queryPayResultObserver?.retryAfter(R.string.query_sign_result) {
            finishActivity(true)
        }
        doQuerySignResult(owner,"1")
    }

    /**
     * Needs both bizExt and a non-empty contract code. Without either, it reports a WARN trace and
     * finishes with enabled true, without querying.
     */
    private fun doQuerySignResult(owner: LifecycleOwner, scene: String){
        val partnerOrderInfo = viewModel.debitInfo.value?.bizExt
        val contractCode = viewModel.debitInfo.value?.signResult?.contractCode
        if (partnerOrderInfo == null || contractCode.isNullOrEmpty()) {
            val traceMap = DradaRelReporter.buildTraceMap(
                order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                processToken = viewModel.debitInfo.value?.bizExt?.processToken ?: "",
                outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to (viewModel.debitInfo.value?.bizExt?.partnerCode
                    ?: ""))),
                payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                bizResult = BizResult.WARN.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                bizErrorMsg = "bizExt is null or contractCode is nul"
            )
            PayLogUtil.logEvent("AlipayAutoDebitObserver", traceMap)
            DradaRelReporter.reportChannelPayEnd(traceMap)
            PayLogUtil.logWarnWithTag("AlipayAutoDebitObserver", "bizext is null or payRequestId is null")
            finishActivity(true)
            return
        }
        // Start time for the elapsed-time value passed to handleResult; a response 850 ms later is
        // reported as "850".
        val startTime = System.currentTimeMillis()
        val queryResultLiveData = viewModel.queryAutoDebitResult(
            contractCode = contractCode,
            operateType = OPERATE_TYPE.SIGN.value,
            bizExt = partnerOrderInfo
        )
        // Bound to owner, so the observer is removed when the owner is destroyed. Each re-query
        // creates a new LiveData and a new observer, and statuses other than SUCCESS and ERROR do
        // nothing.
        queryResultLiveData.observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    val traceMap = DradaRelReporter.buildTraceMap(
                        order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                        prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                        processToken = viewModel.debitInfo.value?.bizExt?.processToken ?: "",
                        outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to (viewModel.debitInfo.value?.bizExt?.partnerCode
                            ?: ""))),
                        payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.SUCCESS.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                        bizErrorMsg = ""
                    )
                    PayLogUtil.logEvent("AlipayAutoDebitObserver", traceMap)
                    DradaRelReporter.reportChannelPayEnd(traceMap)
                    PayLogUtil.logInfoWithTag("AlipayAutoDebitObserver", "queryAutoDebitResult#SUCCESS")
                    queryPayResultObserver?.handleResult(
                        StatResultId.SUCCESS.value,
                        scene,
                        (System.currentTimeMillis() - startTime).toString(),
                        viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                        viewModel.debitInfo.value?.signInfo?.processToken ?: ""
                    )
                    // Cleared before finishing, and finishActivity(false) then stores the disabled
                    // state with the process token.
                    viewModel.autoDebitEnabled.value = false
                    finishActivity(false)
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("AlipayAutoDebitObserver", "queryAutoDebitResult#ERROR")
                    queryPayResultObserver?.handleResult(
                        StatResultId.FAIL.value,
                        scene,
                        (System.currentTimeMillis() - startTime).toString(),
                        viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                        viewModel.debitInfo.value?.signInfo?.processToken ?: ""
                    )
                    // The first callback runs the query again with the scene the helper supplies.
                    // The second callback is the give-up path.
                    queryPayResultObserver?.checkStatus(
                        { doQuerySignResult(owner,it) },
                        {
                            // Giving up clears the flag but still finishes with enabled true, then
                            // reports a WARN trace that carries the server code and message.
                            viewModel.autoDebitEnabled.value = false
                            finishActivity(true)
                            val traceMap = DradaRelReporter.buildTraceMap(
                                order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                                prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                                processToken = viewModel.debitInfo.value?.bizExt?.processToken ?: "",
                                outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to (viewModel.debitInfo.value?.bizExt?.partnerCode
                                    ?: ""))),
                                payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = "${resource.code}--${resource.message}"
                            )
                            PayLogUtil.logEvent("AlipayAutoDebitObserver", traceMap)
                            DradaRelReporter.reportChannelPayEnd(traceMap)
                        }
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * The state is recorded even if the SoftReference has already been cleared; in that case only
     * the finish call is skipped.
     */
    private fun finishActivity(enabled: Boolean) {
        val processToken = viewModel.debitInfo.value?.signInfo?.processToken ?: ""
        viewModel.setAutoDebitState(enabled, processToken)
        activityRef.get()?.finish()
    }

    /**
     * Returns silently if the activity is gone or Alipay is missing. The activity is not finished
     * and success stays unset, so onResume never starts polling.
     */
    private fun openAliPaySign() {
        val activity = activityRef.get()
        if (!(activity != null && AlipayAppChecker.isAlipayInstalled(activity))) {
            return
        }
        viewModel.debitInfo.value?.let { result ->
            activityRef.get()?.let {
                // The channel URL from the sign result goes in as the ChannelOrder, or an empty
                // string if it is absent; the payment code and bizExt come from the same debit
                // info.
                OpenAliPaySign().signAgreement(
                    it,
                    OpenChannelParams(
                        "",
                        result.signInfo?.paymentCode!!,
                        "",
                        "",
                        null,
                        ChannelOrder("", result.signResult?.channelUrl ?: ""),
                        "",
                        "",
                        ChannelExtras(),
                        result.bizExt!!
                    )
                )
                // Marks that the sign page was launched, which is one of the two conditions
                // onResume checks.
                viewModel.success.value = true
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        openAliPaySign()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Both flags are needed. For example: create sets success; leaving for Alipay triggers
        // onPause, which sets processing; returning runs onResume, which sees both and polls.
        // Resetting them here stops a later resume from polling a second time.
        if (viewModel.processing.value == true && viewModel.success.value == true) {
            viewModel.processing.value = false
            viewModel.success.value = false
            doChannelPollingAction(owner)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Set on every pause, including ones not caused by leaving for Alipay. Polling still needs
        // success to be true as well.
        viewModel.processing.value = true
    }
}
