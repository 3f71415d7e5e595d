/*
 * Watches the host activity's lifecycle and, after it resumes, polls a payment channel for the
 * result of a direct payment, then closes the activity once a result is settled. onResume posts a
 * delayed check, and startPollingIfReady starts at most one polling chain, guarded by the
 * pollingStarted flag. dispatchQuery picks a prepay, sign or plain pay query. Each query observes
 * view-model LiveData, uploads trace events, and reports timing to the lazily built channel
 * poll-result object. Success records a success outcome and finishes; on error, checkStatus on
 * that object either repolls through dispatchQuery or records a cancellation and finishes.
 */
package com.oplus.pay.trade.observer

import android.content.res.Configuration
import android.os.Handler
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.CashierEvents
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.viewmodel.DirectPayViewModel
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference

/**
 * @Description 轮询观察者
 */
class DirectPayPollingObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val payRequest: PayRequest?,
    private val viewModel: DirectPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Built on first access with no locking (LazyThreadSafetyMode.NONE), so it relies on every
     * access running on one thread: the resume Handler's looper and the LiveData observer
     * callbacks. A missing channel or process token is passed as an empty string.
     */
    private val pollResult: Lazy<IChannelPollPayResult?> = lazy(LazyThreadSafetyMode.NONE) {
        ChannelManager.getPollPayResult(
            activityRef, payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: "",
            true, false
        )
    }

    /**
     * Forces the lazy value into existence; when it is null, the timeout hook, result reporting
     * and repolling below are all skipped by the safe calls.
     */
    private fun getPollResult(): IChannelPollPayResult? {
        return pollResult.value
    }

    /**
     * Set once polling begins and never cleared, so every later resume leaves the running query
     * chain alone instead of starting another.
     */
    private var pollingStarted = false

    /**
     * Landscape maps to ACROSSSCREEN and anything else to FULLSCREEN; if the activity has already
     * been collected, the orientation compares as null and the result is FULLSCREEN.
     */
    private fun getScreenType(): String {
        val isLandscape =
            activityRef.get()?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        return if (isLandscape) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Handler() binds to the calling thread's looper and runs the check 200 ms later; each
        // resume posts a fresh callback, and the pollingStarted flag makes repeated ones harmless.
        Handler().postDelayed({ resumePolling(owner) }, 200)
    }

    private fun resumePolling(owner: LifecycleOwner) {
        startPollingIfReady(owner)
    }

    private fun startPollingIfReady(owner: LifecycleOwner) {
        // With no provider for the channel, waitingForResult falls back to false and does not
        // block polling.
        val channelProvider = ChannelManager.getChannelProvider(payRequest?.mAutoOrderChannel ?: "", "")
        val waitingForResult = channelProvider?.isWaitingForResult() ?: false

        // Needs a payment request id or a contract code, and the channel must not still be
        // waiting. Example: id empty, contract code "C1", not started, not waiting gives a start.
        // If the channel is waiting, nothing happens until the next resume checks again.
        if (!pollingStarted && (!TextUtils.isEmpty(viewModel.getPayRequestId().value) || !TextUtils.isEmpty(viewModel.contractCodeData.value)) && !waitingForResult) {
            startChannelPolling(owner)
        }
    }

    private fun startChannelPolling(owner: LifecycleOwner) {
        // Flagged before any query is issued, so a resume arriving while the first query is in
        // flight cannot start a second chain.
        pollingStarted = true
        // When polling was triggered only by a contract code, this id is the empty string and is
        // passed as-is to every query.
        val id = viewModel.getPayRequestId().value ?: ""

        // When the poll-result object reports a timeout, the outcome is recorded as canceled
        // before the activity is closed.
        getPollResult()?.onTimeout {
            viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_CANCELED, getScreenType())
            activityRef.get()?.finish()
        }

        // Uploads a single "query started" trace per polling chain; repolls go straight to
        // dispatchQuery and do not repeat it.
        payRequest?.apply {
            AutoTrace.get().upload(
                CashierEvents.buildQueryResultStartParams(
                    mPartnerOrder, processToken, prePayToken,
                    BizNode.TRANSACTION_RESULT.value,
                    TransactionResultStatusCodes.CODE_05_000_0008.statusCode,
                    BizResult.SUCCESS.value,
                    TransactionResultStatusCodes.CODE_05_000_0008.desc,
                    getPayBizScene(mType, isAutoRenew)
                )
            )
        }

        // The path value "1" travels unchanged through every query and repoll of this chain into
        // handleResult.
        dispatchQuery(owner, id, "1")
    }

    /**
     * Branch order decides ties: payType "FREEPWD_PAY" wins first, then type 0 wins over
     * autoRenew. Example: type 0 with autoRenew true gives RECHARGE; type 2 with autoRenew true
     * gives PERIODIC_PAY.
     */
    private fun getPayBizScene(type: Int, autoRenew: Boolean, payType: String? = null): String {
        return when {
            payType == "FREEPWD_PAY" -> PayBizScene.FREE_PWD_PAY.value
            type == 0 -> PayBizScene.RECHARGE.value
            autoRenew -> PayBizScene.PERIODIC_PAY.value
            else -> PayBizScene.NORMAL_PAY.value
        }
    }

    /**
     * A non-empty prePayToken takes priority over the payment-complete check. Example: with a
     * token present and isPaymentComplete true, the prepay query still runs.
     */
    private fun dispatchQuery(owner: LifecycleOwner, payRequestId: String, path: String) {
        when {
            !TextUtils.isEmpty(payRequest?.prePayToken) -> queryPrePayResult(owner, payRequestId, path)
            viewModel.isPaymentComplete(payRequest) -> querySignResult(owner, payRequestId, path)
            else -> queryPayResult(owner, payRequestId, path)
        }
    }

    private fun queryPayResult(owner: LifecycleOwner, payRequestId: String, path: String) {
        // Captured before the request so the elapsed milliseconds given to handleResult cover the
        // whole round trip.
        val startTime = System.currentTimeMillis()

        viewModel.queryPayResult(payRequest?.mAutoOrderChannel ?: "", payRequestId, viewModel.bizExt.value)
            .observe(owner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag("DirectPayPollingObserver", "queryPayResult#SUCCESS")
                        payRequest?.apply {
                            AutoTrace.get().upload(CashierEvents.buildQueryResultSuccessParams(
                                mPartnerOrder, processToken, prePayToken,
                                BizNode.TRANSACTION_RESULT.value,
                                TransactionResultStatusCodes.CODE_05_000_0009.statusCode,
                                BizResult.SUCCESS.value,
                                TransactionResultStatusCodes.CODE_05_000_0009.desc,
                                getPayBizScene(mType, isAutoRenew)
                            ))
                        }
                        val endTime = System.currentTimeMillis()
                        // Reports success with the path and elapsed time, e.g. start 1000 and end
                        // 1350 give "350".
                        getPollResult()?.handleResult(
                            StatResultId.SUCCESS.value, path, (endTime - startTime).toString(),
                            payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: ""
                        )
                        viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_SUCCESS, getScreenType())
                        // The outcome is recorded before finishing, so it is kept even when the
                        // activity is already gone and finish is skipped.
                        activityRef.get()?.finish()
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag("DirectPayPollingObserver", "queryPayResult#ERROR")
                        payRequest?.apply {
                            AutoTrace.get().upload(CashierEvents.buildQueryResultErrorParams(
                                mPartnerOrder, processToken, prePayToken,
                                BizNode.TRANSACTION_RESULT.value,
                                TransactionResultStatusCodes.CODE_05_000_0010.statusCode,
                                BizResult.ERROR.value,
                                TransactionResultStatusCodes.CODE_05_000_0010.desc,
                                getPayBizScene(mType, isAutoRenew)
                            ))
                        }
                        val endTime = System.currentTimeMillis()
                        getPollResult()?.handleResult(
                            StatResultId.FAIL.value, path, (endTime - startTime).toString(),
                            payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: ""
                        )
                        // The poll-result object chooses between the two lambdas: the first
                        // queries again with the same id and path, the second records a
                        // cancellation and closes the activity.
                        getPollResult()?.checkStatus({ repoll(owner, payRequestId, path) }, {
                            viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_CANCELED, getScreenType())
                            activityRef.get()?.finish()
                        })
                    }
                    else -> {}
                }
            }
    }

    /**
     * Follows the same success and error handling as queryPayResult but asks the view model for
     * the prepay result; it is reached only while payRequest carries a prePayToken.
     */
    private fun queryPrePayResult(owner: LifecycleOwner, payRequestId: String, path: String) {
        val startTime = System.currentTimeMillis()

        viewModel.queryPrePayResult(payRequest?.mAutoOrderChannel ?: "", payRequestId, viewModel.bizExt.value)
            .observe(owner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag("DirectPayPollingObserver", "queryPayResult#SUCCESS")
                        payRequest?.apply {
                            AutoTrace.get().upload(CashierEvents.buildQueryResultSuccessParams(
                                mPartnerOrder, processToken, prePayToken,
                                BizNode.TRANSACTION_RESULT.value,
                                TransactionResultStatusCodes.CODE_05_000_0009.statusCode,
                                BizResult.SUCCESS.value,
                                TransactionResultStatusCodes.CODE_05_000_0009.desc,
                                getPayBizScene(mType, isAutoRenew)
                            ))
                        }
                        val endTime = System.currentTimeMillis()
                        getPollResult()?.handleResult(
                            StatResultId.SUCCESS.value, path, (endTime - startTime).toString(),
                            payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: ""
                        )
                        viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_SUCCESS, getScreenType())
                        activityRef.get()?.finish()
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag("DirectPayPollingObserver", "queryPayResult#ERROR")
                        payRequest?.apply {
                            AutoTrace.get().upload(CashierEvents.buildQueryResultErrorParams(
                                mPartnerOrder, processToken, prePayToken,
                                BizNode.TRANSACTION_RESULT.value,
                                TransactionResultStatusCodes.CODE_05_000_0010.statusCode,
                                BizResult.ERROR.value,
                                TransactionResultStatusCodes.CODE_05_000_0010.desc,
                                getPayBizScene(mType, isAutoRenew)
                            ))
                        }
                        val endTime = System.currentTimeMillis()
                        getPollResult()?.handleResult(
                            StatResultId.FAIL.value, path, (endTime - startTime).toString(),
                            payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: ""
                        )
                        // On a repoll, dispatchQuery is consulted again, so the next attempt stays
                        // on the prepay branch only while the token is still non-empty.
                        getPollResult()?.checkStatus({ repoll(owner, payRequestId, path) }, {
                            viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_CANCELED, getScreenType())
                            activityRef.get()?.finish()
                        })
                    }
                    else -> {}
                }
            }
    }

    /**
     * Used when the view model reports the payment as complete; the token comes from
     * viewModel.getProcessToken rather than payRequest.processToken directly.
     */
    private fun querySignResult(owner: LifecycleOwner, payRequestId: String, path: String) {
        val startTime = System.currentTimeMillis()
        val token = viewModel.getProcessToken(payRequest)

        viewModel.querySignResult(token, payRequest?.mAutoOrderChannel ?: "", payRequestId, viewModel.bizExt.value)
            .observe(owner) {
                when (it.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag("DirectPayPollingObserver", "querySignResult#SUCCESS")
                        payRequest?.apply {
                            AutoTrace.get().upload(CashierEvents.buildQueryResultSuccessParams(
                                mPartnerOrder, processToken, prePayToken,
                                BizNode.TRANSACTION_RESULT.value,
                                TransactionResultStatusCodes.CODE_05_000_0009.statusCode,
                                BizResult.SUCCESS.value,
                                TransactionResultStatusCodes.CODE_05_000_0009.desc,
                                getPayBizScene(mType, isAutoRenew)
                            ))
                        }
                        val endTime = System.currentTimeMillis()
                        getPollResult()?.handleResult(
                            StatResultId.SUCCESS.value, path, (endTime - startTime).toString(),
                            payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: ""
                        )
                        viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_SUCCESS, getScreenType())
                        activityRef.get()?.finish()
                    }
                    Status.ERROR -> {
                        // Unlike the other two query paths, the error here is logged at error
                        // level.
                        PayLogUtil.logErrorWithTag("DirectPayPollingObserver", "querySignResult#ERROR")
                        payRequest?.apply {
                            AutoTrace.get().upload(CashierEvents.buildQueryResultErrorParams(
                                mPartnerOrder, processToken, prePayToken,
                                BizNode.TRANSACTION_RESULT.value,
                                TransactionResultStatusCodes.CODE_05_000_0010.statusCode,
                                BizResult.ERROR.value,
                                TransactionResultStatusCodes.CODE_05_000_0010.desc,
                                getPayBizScene(mType, isAutoRenew)
                            ))
                        }
                        val endTime = System.currentTimeMillis()
                        getPollResult()?.handleResult(
                            StatResultId.FAIL.value, path, (endTime - startTime).toString(),
                            payRequest?.mAutoOrderChannel ?: "", payRequest?.processToken ?: ""
                        )
                        // As in the other queries, the poll-result object decides between another
                        // attempt and a recorded cancellation followed by finish.
                        getPollResult()?.checkStatus({ repoll(owner, payRequestId, path) }, {
                            viewModel.recordOutcomes(payRequest, OutcomesCode.CODE_CANCELED, getScreenType())
                            activityRef.get()?.finish()
                        })
                    }
                    else -> {}
                }
            }
    }

    /**
     * Goes back through dispatchQuery rather than repeating the last query, so the branch is
     * chosen afresh. Example: if isPaymentComplete turns true between attempts and there is no
     * prepay token, the retry becomes a sign query.
     */
    private fun repoll(owner: LifecycleOwner, payRequestId: String, path: String) {
        dispatchQuery(owner, payRequestId, path)
    }
}
