/*
 * Runs a UnionPay password-free signing flow from an activity's lifecycle. On create it reports a
 * routing event, launches the UnionPay SDK and sets debitEnabled. Every pause sets debitPending.
 * The first resume that finds both flags set clears them and starts polling the sign result
 * through the view model's LiveData. Each outcome is reported to DradaRelReporter, and terminal
 * outcomes go through doFinishWithResult, which notifies the result and finishes the activity.
 */
package com.oplus.pay.channel.cn.unipay.observer

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.unipay.usecase.ChannelUseCase
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionpayAutoDebitViewModel
import com.oplus.pay.config.provider.UnionPayEnv
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.outcomes.OPERATE_TYPE
import json.GsonHolder
import app.log.logEvent
import pay.trace6.DradaRelReporter
import java.lang.ref.SoftReference

/**
 * The activity is held through a SoftReference, so every use goes through get() and is skipped
 * once the reference is cleared; all other state lives in the view model's LiveData fields.
 */
class UnionpayAutoDebitObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: UnionpayAutoDebitViewModel,
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Routing starts on every onCreate of the observed owner, so re-creating the owner
        // launches UnionPay again.
        startRouting()
    }

    private fun startRouting() {
        // If the activity is gone, nothing is reported, the SDK is not launched and debitEnabled
        // is left untouched, so onResume cannot start polling from this call.
        activityRef.get()?.let {
            DradaRelReporter.apply {
                // Missing debit info fields become empty strings rather than aborting the report;
                // only partnerCode goes into outputResult here.
                val params = buildParams(
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = PayBizScene.FREE_PWD_PAY.value,
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                    payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                    processToken = viewModel.debitInfo.value?.bizExt?.processToken ?: "",
                    prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                    order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                    bizErrorMsg = "",
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            "partnerCode" to (viewModel.debitInfo.value?.bizExt?.partnerCode
                                ?: "")
                        )
                    )
                )
                PayLogUtil.logEvent("UnipayAutoDebitObserver", params)
                // The start event is uploaded before the SDK launch, so it is recorded even if the
                // launch itself fails.
                uploadChannelPayStart(params)
            }
            // serverMode is always the release environment, and tn falls back to an empty string
            // when ticketInfo or relateSsn is null.
            ChannelUseCase
                .startUnionPay(
                    activity = it,
                    tn = viewModel.ticketInfo?.relateSsn ?: "",
                    serverMode = UnionPayEnv.RELEASE.value
                )
            // Set only after startUnionPay returns; together with debitPending this gates polling
            // in onResume.
            viewModel.debitEnabled.value = true
        }
    }

    /**
     * 已拉起银联且页面曾暂停时，开始轮询签约结果
     *
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Both flags are needed. For example, after onCreate the first onResume sees debitPending
        // unset and does nothing; the UnionPay screen then pauses this page, setting debitPending,
        // and the next resume starts polling.
        if (viewModel.debitPending.value == true &&
            viewModel.debitEnabled.value == true
        ) {
            // Clearing both flags before polling makes polling start once; later pause/resume
            // cycles only set debitPending again, because debitEnabled stays false.
            viewModel.debitPending.value = false
            viewModel.debitEnabled.value = false
            startChannelPolling(owner)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Set on any pause, not only one caused by UnionPay.
        viewModel.debitPending.value = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * 开始渠道轮询
     *
     */
    private fun startChannelPolling(owner: LifecycleOwner) {
        // signing stays true until a success or the give-up branch of checkStatus clears it.
        viewModel.signing.value = true
        // First access here creates pollResult lazily; the callback registered with the
        // query_sign_result string finishes the flow with true.
        pollResult?.retryAfter(R.string.query_sign_result) {
            doFinishWithResult(true)
        }
        // The first query uses scene "1"; later scenes come from pollResult.checkStatus.
        doQuerySignResult(owner, "1")
    }

    /**
     * 查询签约结果
     *
     */
    private fun doQuerySignResult(owner: LifecycleOwner, scene: String) {
        val bizExt = viewModel.debitInfo.value?.bizExt
        val requestId = viewModel.debitInfo.value?.signResult?.contractCode
        // Without bizExt or a non-empty contractCode there is nothing to query, so the flow
        // finishes with true at once and an ERROR confirmation is reported only if debitInfo
        // itself is non-null.
        if (bizExt == null || requestId.isNullOrEmpty()) {
            PayLogUtil.logWarnWithTag("UnipayAutoDebitObserver", "bizext is null or payRequestId is null")
            doFinishWithResult(true)
            viewModel.debitInfo.value?.let {
                DradaRelReporter.apply {
                    val params = buildParams(
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0012.statusCode,
                        payType = it.signInfo?.paymentCode ?: "",
                        processToken = it.bizExt?.processToken ?: "",
                        prePayToken = it.bizExt?.prePayToken ?: "",
                        order = it.bizExt?.partnerOrder ?: "",
                        bizErrorMsg = "bizext is null or payRequestId is null",
                        outputResult = GsonHolder.toJson(
                            mutableMapOf(
                                "partnerCode" to (it.bizExt?.partnerCode ?: ""),
                                "openChannel" to viewModel.debitEnabled.value.toString(),
                                "scene" to scene
                            )
                        ),
                    )
                    PayLogUtil.logEvent("UnipayAutoDebitObserver", params)
                    uploadChannelPayEnd(params)
                }
            }
            return
        }
        // Wall-clock start of this single query; the elapsed milliseconds are passed to
        // handleResult as a string.
        val startTime = System.currentTimeMillis()
        // The LiveData is observed with the lifecycle owner, so its callbacks stop once the owner
        // is destroyed.
        viewModel.queryAutoDebitResult(
            requestId,
            OPERATE_TYPE.SIGN.value,
            bizExt
        ).observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    DradaRelReporter.apply {
                        val params = buildParams(
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.SUCCESS.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                            payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                            processToken = viewModel.debitInfo.value?.bizExt?.processToken ?: "",
                            prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                            order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                            bizErrorMsg = "",
                            outputResult = GsonHolder.toJson(
                                mutableMapOf(
                                    "partnerCode" to (viewModel.debitInfo.value?.bizExt?.partnerCode ?: "")
                                )
                            )

                        )

                        PayLogUtil.logEvent("UnipayAutoDebitObserver", params)
                        uploadChannelPayEnd(params)
                    }
                    PayLogUtil.logInfoWithTag("UnipayAutoDebitObserver", "queryAutoDebitResult#SUCCESS")
                    val duration = System.currentTimeMillis() - startTime
                    // Success is recorded with this call's scene and duration, then
                    // doFinishWithResult is called with false, while the missing-data and give-up
                    // paths pass true.
                    pollResult?.handleResult(
                        StatResultId.SUCCESS.value,
                        scene,
                        duration.toString(),
                        viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                        viewModel.debitInfo.value?.signInfo?.processToken ?: ""
                    )
                    viewModel.signing.value = false
                    doFinishWithResult(false)
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag("UnipayAutoDebitObserver", "queryAutoDebitResult#ERROR")
                    val duration = System.currentTimeMillis() - startTime
                    // A failed query is recorded before checkStatus decides whether to query
                    // again.
                    pollResult?.handleResult(
                        StatResultId.FAIL.value,
                        scene,
                        duration.toString(),
                        viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                        viewModel.debitInfo.value?.signInfo?.processToken ?: ""
                    )
                    // The first lambda re-runs the query with the scene checkStatus supplies,
                    // starting a new timer and observer; the second clears signing, finishes and
                    // reports a WARN confirmation.
                    pollResult?.checkStatus(
                        { scene ->
                            doQuerySignResult(owner, scene)
                        },
                        {
                            viewModel.signing.value = false
                            doFinishWithResult(true)
                            DradaRelReporter.apply {
                                val params = buildParams(
                                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                    payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                    bizResult = BizResult.WARN.value,
                                    bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                    payType = viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
                                    processToken = viewModel.debitInfo.value?.bizExt?.processToken ?: "",
                                    prePayToken = viewModel.debitInfo.value?.bizExt?.prePayToken ?: "",
                                    order = viewModel.debitInfo.value?.bizExt?.partnerOrder ?: "",
                                    bizErrorMsg = "${resource.code}--${resource.message}",
                                    outputResult = GsonHolder.toJson(
                                        mutableMapOf(
                                            "partnerCode" to (viewModel.debitInfo.value?.bizExt?.partnerCode ?: "")
                                        )
                                    )
                                )

                                PayLogUtil.logEvent("UnipayAutoDebitObserver", params)
                                uploadChannelPayEnd(params)
                            }
                        }
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Created on first use, so paymentCode and processToken are read from debitInfo at that moment
     * and not when the observer is built.
     */
    private val pollResult by lazy {
        ChannelManager.getPollPayResult(
            activityRef,
            viewModel.debitInfo.value?.signInfo?.paymentCode ?: "",
            viewModel.debitInfo.value?.signInfo?.processToken ?: "",
            false,
            false,
        )
    }

    /**
     * 通知签约结果并结束页面
     *
     */
    private fun doFinishWithResult(success: Boolean) {
        // The result is notified before finishing, so the notification still happens when the
        // activity has already been released.
        viewModel.notifyAutoDebitResult(success, viewModel.debitInfo.value?.signInfo?.processToken ?: "")
        activityRef.get()?.finish()
    }
}
