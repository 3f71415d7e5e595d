/*
 * Watches an activity's lifecycle and, on each resume, decides from FastPayViewModel state whether
 * a one-time channel status query should run for the current order. onResume calls
 * shouldStartPolling, which checks the local in-progress flag, the order id, fast pay mode, the
 * channel and PaymentPollingStatusManager. If all pass, startPolling records the start and posts
 * executeDirectPolling one second later on the main thread. The query's LiveData result flows
 * through handleChannelStatusSuccess into handlePollingSuccess or handlePollingFailed, each of
 * which updates the shared status manager, clears the local flag and reports to pollingCallback;
 * success also sends a local broadcast carrying the order id and process token.
 */
package com.oplus.pay.trade.fast.polling

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.QueryChannelStatusParam
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.outcomes.model.OutcomesChannelStatusResponse
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.polling.PaymentPollingManager
import com.oplus.pay.trade.polling.PaymentPollingStatusManager

import com.oplus.pay.trade.viewmodel.FastPayViewModel

import java.lang.ref.WeakReference

/**
 * 快捷支付轮询观察器，监听ViewModel状态变化，自动触发轮询
 * 每个订单只轮询一次，轮询后清除标识允许重新支付
 */
class FastPayPollingObserver(
    private val activityRef: WeakReference<Activity>,
    private val viewModel: FastPayViewModel,
    private val pollingCallback: PaymentPollingManager.ChannelItemListener
) : DefaultLifecycleObserver {

    /**
     * Guards this instance against starting a second query while one is pending. It is set in
     * startPolling after the order is marked started, and cleared by the success and failure
     * handlers and by onDestroy.
     */
    private var pollingInProgress = false

    /**
     * Checks run in order and stop at the first that fails, so the shared
     * PaymentPollingStatusManager is only consulted once the local flag, order id, mode and
     * channel all allow polling.
     */
    private fun shouldStartPolling(): Boolean {
        if (pollingInProgress) {
            PayLogUtil.info(TAG, "shouldStartPolling: polling already in progress")
            return false
        }

        val payRequestId = viewModel.payOrder.value
        if (payRequestId.isNullOrEmpty()) {
            PayLogUtil.debug(TAG, "shouldStartPolling: no payRequestId, order not placed yet")
            return false
        }

        // A null isFastPay value counts as not fast pay.
        val isFastPayMode = viewModel.isFastPay.value ?: false
        if (!isFastPayMode) {
            PayLogUtil.debug(TAG, "shouldStartPolling: not fast pay mode")
            return false
        }

        // The channel built here always has NORMAL_PAY and APP_PAY, so this check only rejects an
        // empty payType, for which createV2Channel returns null.
        val payType = viewModel.defaultPayType.value.orEmpty()
        if (!shouldPollForChannel(createV2Channel(payType))) {
            PayLogUtil.debug(TAG, "shouldStartPolling: channel does not need polling - payType=$payType")
            return false
        }

        // Order-level gate kept outside this observer; it decides whether this payRequestId has
        // already been polled or is being polled.
        if (!PaymentPollingStatusManager.shouldStartPolling(payRequestId)) {
            PayLogUtil.info(TAG, "shouldStartPolling: order already polled or in progress")
            return false
        }

        PayLogUtil.info(TAG, "shouldStartPolling: all conditions met, should start polling for payRequestId=$payRequestId")
        return true
    }

    /**
     * Re-reads the order id instead of taking it from shouldStartPolling, so it returns early if
     * the value became empty in between.
     */
    private fun startPolling() {
        val payRequestId = viewModel.payOrder.value
        if (payRequestId.isNullOrEmpty()) {
            PayLogUtil.warn(TAG, "startPolling: payRequestId is null or empty")
            return
        }

        if (activityRef.get() == null) {
            PayLogUtil.warn(TAG, "startPolling: activity is null")
            return
        }

        PayLogUtil.info(TAG, "startPolling: starting polling for payRequestId=$payRequestId")
        // The order is marked started, with an empty contract code, before payRequest and the
        // channel are checked. Those later failures therefore go through handlePollingFailed,
        // which records the outcome in the status manager and resets pollingInProgress.
        PaymentPollingStatusManager.markPollingStarted(payRequestId, "")
        pollingInProgress = true

        val payRequest = viewModel.payRequest.value
        if (payRequest == null) {
            PayLogUtil.error(TAG, "startPolling: payRequest is null")
            handlePollingFailed(payRequestId, "PARAM_ERROR", "PayRequest is null")
            return
        }

        val payType = viewModel.defaultPayType.value.orEmpty()
        val channel = createV2Channel(payType)
        if (channel == null) {
            PayLogUtil.error(TAG, "startPolling: failed to create V2Channel")
            handlePollingFailed(payRequestId, "CHANNEL_ERROR", "Failed to create V2Channel")
            return
        }

        val token = payRequest.processToken ?: ""

        // The query runs one second after the resume, on the main looper. executeDirectPolling
        // checks the activity again, because it may be destroyed within that delay.
        Handler(Looper.getMainLooper()).postDelayed({
            executeDirectPolling(payRequest, payRequestId, "", channel, token)
        }, 1000)
    }

    /**
     * Returns null for an empty payType or if construction throws; otherwise the channel's payment
     * code is the pay type, with fixed scene and type values.
     */
    private fun createV2Channel(payType: String): V2Channel? {
        if (payType.isEmpty()) {
            PayLogUtil.warn(TAG, "createV2Channel: payType is empty")
            return null
        }

        return try {
            V2Channel().apply {
                paymentCode = payType
                paymentScene = "APP_PAY"
                paymentType = "NORMAL_PAY"
            }
        } catch (e: Exception) {
            PayLogUtil.error(TAG, "createV2Channel: failed to create V2Channel for payType=$payType${e.message}")
            null
        }
    }

    private fun executeDirectPolling(
        request: PayRequest,
        payRequestId: String,
        contractCode: String,
        channel: V2Channel,
        processToken: String
    ) {
        try {
            PayLogUtil.info(TAG, "executeDirectPolling: starting direct polling without loading dialog")

            // The prepay token and country code default to empty strings when the request has
            // none; the contract code is the empty string passed from startPolling.
            val param = QueryChannelStatusParam(
                request.prePayToken.orEmpty(),
                contractCode,
                payRequestId,
                request.mCountryCode.orEmpty()
            )

            // A destroyed activity yields ACTIVITY_NULL, which isRetryableError treats as
            // retryable. An activity that is gone entirely (null) is not a LifecycleOwner, so it
            // takes the LIFECYCLE_ERROR branch instead.
            val activity = activityRef.get()
            if (activity is LifecycleOwner && activity.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                handlePollingFailed(payRequestId, "ACTIVITY_NULL", "Activity is destroyed")
            } else if (activity is LifecycleOwner) {
                // Observing with the activity as owner ties the query result to the activity
                // lifecycle. SUCCESS and ERROR end the attempt, while any other status only logs
                // and waits for a further emission.
                OutcomesHelper.queryChannelStatus(param).observe(activity) { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            PayLogUtil.info(TAG, "executeDirectPolling: query success")
                            handleChannelStatusSuccess(payRequestId, resource.data)
                        }
                        Status.ERROR -> {
                            PayLogUtil.warn(TAG, "executeDirectPolling: query failed - ${resource.message}")
                            handlePollingFailed(payRequestId, "QUERY_ERROR", resource.message ?: "Query failed")
                        }
                        else -> {
                            PayLogUtil.debug(TAG, "executeDirectPolling: query loading")
                        }
                    }
                }
            } else {
                PayLogUtil.error(TAG, "executeDirectPolling: activity is not LifecycleOwner")
                handlePollingFailed(payRequestId, "LIFECYCLE_ERROR", "Activity is not LifecycleOwner")
            }
        } catch (e: Exception) {
            // Any exception thrown while building the parameters or starting the query is reported
            // as EXCEPTION, which is retryable.
            PayLogUtil.error(TAG, "executeDirectPolling: exception occurred${e.message}")
            handlePollingFailed(payRequestId, "EXCEPTION", "Exception: ${e.message}")
        }
    }

    /**
     * A SUCCESS response counts as paid only when channelStatus is true. A null response, or a
     * false or null status, becomes the non-retryable CHANNEL_STATUS_FAIL.
     */
    private fun handleChannelStatusSuccess(payRequestId: String, response: OutcomesChannelStatusResponse?) {
        PayLogUtil.info(TAG, "handleChannelStatusSuccess: payRequestId=$payRequestId, channelStatus=${response?.channelStatus}")
        if (response?.channelStatus == true) {
            PayLogUtil.warn(TAG, "handleChannelStatusSuccess: channel status is  success, channelStatus=${response?.channelStatus}")
            handlePollingSuccess(payRequestId, response)
        }else{
            PayLogUtil.warn(TAG, "handleChannelStatusSuccess: channel status is not success, channelStatus=${response?.channelStatus}")
            handlePollingFailed(payRequestId, "CHANNEL_STATUS_FAIL", "Channel status is not success")
        }

    }

    /**
     * Records the outcome with its retry decision so the status manager can decide whether the
     * same order may be polled again. It then frees this observer and passes the code and message
     * to the callback.
     */
    private fun handlePollingFailed(payRequestId: String, errorCode: String, errorMsg: String) {
        PayLogUtil.warn(TAG, "handlePollingFailed: payRequestId=$payRequestId, errorCode=$errorCode, errorMsg=$errorMsg")

        val isRetryable = isRetryableError(errorCode)
        PaymentPollingStatusManager.markPollingFailed(payRequestId, isRetryable)
        pollingInProgress = false
        pollingCallback.onError(errorCode, errorMsg)
    }

    /**
     * Marks success in the shared manager before clearing the local flag and broadcasting, then
     * builds the result the callback receives.
     */
    private fun handlePollingSuccess(payRequestId: String, result: OutcomesChannelStatusResponse?) {
        PayLogUtil.info(TAG, "handlePollingSuccess: payRequestId=$payRequestId, result=$result")
        PaymentPollingStatusManager.markPollingSuccess(payRequestId)
        pollingInProgress = false
        sendClearStatusBroadcast(payRequestId, "polling_success")

        val payRequest = viewModel.payRequest.value
        val payType = viewModel.defaultPayType.value

        // The positional arguments are the partner order (null if payRequest is gone), the order
        // id, null, true and the current pay type.
        val channelQueryResp = ChannelQueryResp(
            payRequest?.mPartnerOrder,
            payRequestId,
            null,
            true,
            payType
        )

        pollingCallback.onItemResult(channelQueryResp)
    }

    /**
     * Of the codes raised in this class, only EXCEPTION and ACTIVITY_NULL count as retryable. PARAM_ERROR,
     * CHANNEL_ERROR, QUERY_ERROR, LIFECYCLE_ERROR and CHANNEL_STATUS_FAIL mark the order as not
     * retryable.
     */
    private fun isRetryableError(errorCode: String?): Boolean = when (errorCode) {
        "NETWORK_ERROR", "TIMEOUT", "EXCEPTION", "ACTIVITY_NULL" -> true
        else -> false
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered in this app's process see
     * it. A missing activity or any exception is only logged, so handlePollingSuccess still goes
     * on to call onItemResult.
     */
    private fun sendClearStatusBroadcast(payRequestId: String?, reason: String) {
        try {
            val activity = activityRef.get()
            if (activity != null) {
                val payRequest = viewModel.payRequest.value
                val intent = Intent("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS").apply {
                    // A null order id or process token is sent as an empty string.
                    putExtra("pay_order", payRequestId.orEmpty())
                    putExtra("process_token", payRequest?.processToken.orEmpty())
                    putExtra("reason", reason)
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                PayLogUtil.info(TAG, "sendClearStatusBroadcast: sent broadcast for payRequestId=$payRequestId, reason=$reason")
            } else {
                PayLogUtil.warn(TAG, "sendClearStatusBroadcast: activity is null")
            }
        } catch (e: Exception) {
            PayLogUtil.error(TAG, "sendClearStatusBroadcast: failed to send broadcast${e.message}")
        }
    }

    /**
     * Only NORMAL_PAY and PERIODIC_PAY in the APP_PAY scene need polling; a null channel or any
     * other type or scene returns false. For example, PERIODIC_PAY with a scene other than APP_PAY
     * gives false.
     */
    private fun shouldPollForChannel(channel: V2Channel?): Boolean {
        if (channel == null) {
            PayLogUtil.debug(TAG, "shouldPollForChannel: channel is null")
            return false
        }

        val paymentType = channel.paymentType
        val paymentScene = channel.paymentScene
        PayLogUtil.debug(TAG, "shouldPollForChannel: paymentType=$paymentType, paymentScene=$paymentScene")

        val needsPolling = when (paymentType) {
            "NORMAL_PAY" -> paymentScene == "APP_PAY"
            "PERIODIC_PAY" -> paymentScene == "APP_PAY"
            else -> false
        }

        PayLogUtil.debug(TAG, "shouldPollForChannel: needsPolling=$needsPolling")
        return needsPolling
    }

    /**
     * Each resume re-runs the checks, so returning to the activity after the order is placed
     * starts the query. Later resumes may be blocked by the local flag or by the status manager's
     * record for that order.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        PayLogUtil.info(TAG, "onResume: checking if polling is needed")
        if (shouldStartPolling()) {
            startPolling()
        }
    }

    /**
     * Only the local flag is reset here; the status manager's record for the order is left
     * unchanged.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        PayLogUtil.info(TAG, "onDestroy: cleaning up")
        pollingInProgress = false
    }

    companion object {
        private const val TAG = "FastPayPollingObserver"
    }
}
