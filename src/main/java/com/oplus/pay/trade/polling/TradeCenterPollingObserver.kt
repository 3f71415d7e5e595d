/*
 * Starts and tracks background status polling for the payment orders of one trade screen, driven
 * by the lifecycle of the screen it is attached to. Each onResume copies the current order fields
 * into a private PaymentPollingStateManager, then after a 500 ms main-thread delay checks a chain
 * of gates and, if all pass, hands that store to a new PaymentPollingManager. The manager reports
 * back through one of three callbacks, which update order statuses, mark keys in the shared
 * PaymentPollingStatusManager, broadcast a clear-status intent and forward the outcome to the
 * ChannelItemListener. The pollingInProgress flag links these steps: startPolling sets it, and
 * every result path, onDestroy or resetPollingInProgressState clears it.
 */
package com.oplus.pay.trade.polling

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.PaymentResultTransferHelper
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.model.PayRequest
import app.dialog2.PayDialogs
import app.payment.state.PaymentStatePersistenceManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

/**
 * 交易中心的 Lifecycle 观察者
 *
 * 职责：
 * 1. 监听 onResume 生命周期事件，启动批量轮询
 * 2. 判断是否需要轮询（避免重复启动）
 */
class TradeCenterPollingObserver(
    private val fragmentRef: WeakReference<Any>,
    private val payRequest: PayRequest,
    private val paymentStateProvider: PaymentOrderFields,
    private val cardEventBus: CardEventBus?,
    private val pollingCallback: PaymentPollingManager.ChannelItemListener
) : DefaultLifecycleObserver {

    /**
     * Tag passed to every PayLogUtil call in this class, so all its log lines can be filtered
     * together.
     */
    private val logTag = "TradeCenterPollingObserver"
    /**
     * Private to this observer; it is filled on each onResume, read by the start checks and result
     * handlers, and exposed by getOrderStatusStore so other code can submit orders into it.
     */
    private val orderStatusStore = PaymentPollingStateManager()

    // 轮询状态管理（Handler 延迟初始化，在主线程使用）
    private val handler: Handler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
    /**
     * Guards against a second batch start while one is still running; it is true only between
     * startPolling and the first result, failure, destroy or external reset.
     */
    private var pollingInProgress = false

    /**
     * Runs during construction, so the fragment must already have a view at this point;
     * viewLifecycleOwner throws IllegalStateException when the fragment has no view.
     */
    init {
        setupPayRequestIdEventSubscription()
    }

    /**
     * 设置 Fragment 的事件订阅，监听 payRequestId 变更事件
     */
    private fun setupPayRequestIdEventSubscription() {
        // The reference is a WeakReference<Any>, so a cleared reference or an object of another
        // type both end up in the else branch and no subscription is made.
        val fragment = fragmentRef.get()
        if (fragment is Fragment) {
            // Collection runs in the view lifecycle scope and stops when the fragment view is
            // destroyed; when cardEventBus is null nothing is launched, yet the success line below
            // is still logged.
            cardEventBus?.events?.onEach { event ->
                // 检查是否是 payRequestId 变更事件
                if (event is CardEvent.PayRequestIdChanged) {
                    // 读取新的 payRequestId 并处理
                    val newPayRequestId = paymentStateProvider.getContractCode()
                    // The id is read from the provider at the moment the event arrives, not from
                    // the event itself, so the provider must already hold the new value when the
                    // event is sent.
                    handlePayRequestIdChanged(newPayRequestId)
                }
            }?.launchIn(fragment.viewLifecycleOwner.lifecycleScope)
            PayLogUtil.logInfoWithTag(logTag, "setupPayRequestIdEventSubscription: event subscription setup successfully")
        } else {
            PayLogUtil.logWarnWithTag(logTag, "setupPayRequestIdEventSubscription: fragment is not Fragment, cannot subscribe to events")
        }
    }

    /**
     * 处理 PayRequestId 变更事件
     * 通过状态管理器更新 payRequestId
     */
    private fun handlePayRequestIdChanged(newPayRequestId: String?) {
        PayLogUtil.logInfoWithTag(logTag, "handlePayRequestIdChanged: newPayRequestId=$newPayRequestId")

        // Null or empty ids are ignored, so the status manager keeps whatever id it held before.
        if (!newPayRequestId.isNullOrEmpty()) {
            // 使用状态管理器更新 payRequestId
            PaymentPollingStatusManager.onPayRequestIdChanged(newPayRequestId)
        }
    }

    /**
     * 清理资源，防止内存泄漏
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Cleanup here fires on the lifecycle of whichever owner this observer was added to.
        super.onDestroy(owner)

        PayLogUtil.logInfoWithTag(logTag, "onDestroy: cleaning up")

        // 清理状态
        handler.removeCallbacksAndMessages(null)
        // Removing all callbacks cancels both the pending 500 ms start check and any pending 2 s
        // dialog close; in the second case the deferred onItemResult is never delivered.
        pollingInProgress = false
    }

    /**
     * 监听 onResume 事件
     * 检查是否需要批量轮询
     */
    override fun onResume(owner: LifecycleOwner) {
        // Runs on every resume, so returning from another screen triggers a new check; repeated
        // starts are blocked later by pollingInProgress and the status manager.
        super.onResume(owner)
        PayLogUtil.logInfoWithTag(logTag, "onResume: checking if batch polling is needed")

        // 1. 同步状态管理器数据
        val payRequestId = payRequest.processToken
        // getContractCode() is read as the pay request id (as on PayRequestIdChanged); no contract code here.
        val contractCode = paymentStateProvider.getContractCode()
        // Channel code and business order id are copied into the store together with the tokens,
        // so that getActivePaymentOrders can later build its order list from them.
        val channelCode = paymentStateProvider.getChannelCode()
        val businessOrderId = paymentStateProvider.getBusinessOrderId()

        // The store must be synced before the delayed check runs, because shouldStartPolling and
        // startPolling both read their orders from it.
        orderStatusStore.syncPollingState(
            payRequestId = contractCode,
            channelCode = channelCode,
            businessOrderId = businessOrderId,
            contractCode = null,
            prePayToken = payRequest.prePayToken,
            processToken = payRequest.processToken
        )
        // Links the current process token to this process id through the persistence manager.
        PaymentStatePersistenceManager.recordCurrentProcessId(payRequestId, Process.myPid())
        // 2. 延迟启动批量轮询，避免与其他初始化冲突
        handler.postDelayed({
            // Conditions are checked when the runnable fires, not when it is posted, so state
            // changed within the 500 ms is taken into account.
            if (shouldStartPolling()) {
                startPolling()
            }
        }, 500) // 延迟500ms
    }

    /**
     * 判断是否需要启动轮询
     * 1. 没有正在轮询
     * 2. 不是PaymentResultTransferActivity相关的
     * 3. 有需要轮询的订单
     * 4. PaymentPollingStatusManager 检查是否应该开始轮询
     */
    private fun shouldStartPolling(): Boolean {
        // 1. 没有正在轮询
        if (pollingInProgress) {
            PayLogUtil.logInfoWithTag(logTag, "shouldStartPolling: batch polling already in progress")
            return false
        }

        // 2. 不是PaymentResultTransferActivity相关的
        val isTransferring = PaymentResultTransferHelper.isTransferring(
            payRequest.mPartnerOrder?: "",
            payRequest.processToken ?: ""
        )
        // Missing partner order or process token are passed as empty strings; when a transfer is
        // under way for this order, polling is left to that flow.
        if (isTransferring) {
            PayLogUtil.logInfoWithTag(logTag, "shouldStartPolling: PaymentResultTransferActivity related, skip polling")
            return false
        }

        // 3. 有需要轮询的订单
        val orders = orderStatusStore.getActivePaymentOrders()
        // With nothing synced there is nothing to query, so the flag stays false and no callback
        // fires.
        if (orders.isEmpty()) {
            PayLogUtil.logDebugWithTag(logTag, "shouldStartPolling: no orders need polling")
            return false
        }

        // 4. 检查是否已有成功订单
        if (orderStatusStore.hasSuccessfulOrder()) {
            // One order already marked successful is enough to skip polling for all of them.
            PayLogUtil.logInfoWithTag(logTag, "shouldStartPolling: already has successful order, no need to poll")
            return false
        }

        // 5. 通过状态管理器检查是否应该开始轮询
        val pollingOrders = orders.filter { order ->
            val orderKey = order.orderKey
            // The filtered list only decides whether to start and feeds the log count;
            // startPolling still marks and queries every active order, not just these.
            PaymentPollingStatusManager.shouldStartPolling(orderKey)
        }

        // Reached when every order key is refused by the status manager, for example because each
        // is already polled or in progress.
        if (pollingOrders.isEmpty()) {
            PayLogUtil.logInfoWithTag(logTag, "shouldStartPolling: all orders already polled or in progress")
            return false
        }

        PayLogUtil.logInfoWithTag(logTag, "shouldStartPolling: all conditions met, should start batch polling for ${pollingOrders.size} orders")
        return true
    }

    /**
     * 启动批量轮询
     */
    private fun startPolling() {
        // The start check runs 500 ms after resume, so the fragment may have been collected in
        // between.
        val fragment = fragmentRef.get()
        if (fragment == null) {
            PayLogUtil.logErrorWithTag(logTag, "startPolling: fragment reference is null")
            // Goes through the normal failure path; FRAGMENT_NULL counts as retryable, so the
            // order keys are marked failed with retry allowed.
            handleBatchPollingFailed("FRAGMENT_NULL", "Fragment reference is null")
            return
        }

        val orders = orderStatusStore.getActivePaymentOrders()
        // Returns without calling the listener and without touching pollingInProgress, which is
        // still false here.
        if (orders.isEmpty()) {
            PayLogUtil.logWarnWithTag(logTag, "startPolling: no orders to query")
            return
        }

        // A missing process token is recorded as an empty string against each started key.
        val processToken = payRequest.processToken ?: ""
        // A missing country code falls back to "CN" for the batch query.
        val countryCode = payRequest.mCountryCode ?: "CN"

        PayLogUtil.logInfoWithTag(logTag, "startPolling: starting batch polling for ${orders.size} orders")
        PayLogUtil.logDebugWithTag(logTag, "startPolling: fragment=${fragment.javaClass.simpleName}")

        // 标记所有订单为轮询进行中
        orders.forEach { order ->
            val orderKey = order.orderKey
            // Every active order key is marked started, even ones the status manager filtered out
            // in shouldStartPolling.
            PaymentPollingStatusManager.markPollingStarted(orderKey, processToken)
        }

        // Set before the manager is created so a resume during the delay or the request sees the
        // batch as running; the ACTIVITY_NULL branch below clears it again via
        // handleBatchPollingFailed.
        pollingInProgress = true

        // 从Fragment获取Activity（需要是FragmentActivity子类）
        val activity = getActivityFromFragment()

        if (activity != null) {
            // The manager only gets a SoftReference, so it does not keep the activity alive on its
            // own.
            val activityRef = SoftReference(activity)

            // A new manager is built for each start; no manager instance is kept between batches.
            val pollingManager = PaymentPollingManager(activityRef)
            // The manager receives the store itself rather than an order list, so it reads the
            // same orders that were just marked started.
            pollingManager.startBatchPollingFromStateManager(
                request = payRequest,
                stateManager = orderStatusStore,
                countryCode = countryCode,
                callback = object : PaymentPollingManager.PollingCallback {
                    // One of three outcome routes; each handler ends by clearing
                    // pollingInProgress.
                    override fun onBatchSuccess(result: BatchQueryChannelStatusResponse?) {
                        PayLogUtil.logInfoWithTag(logTag, "onBatchPollingSuccess: batch polling completed successfully")
                        handleBatchPollingSuccess(result)
                    }

                    override fun onBatchFailure(errorCode: String, errorMsg: String?) {
                        PayLogUtil.logWarnWithTag(logTag, "onBatchPollingFailed: errorCode=$errorCode, errorMsg=$errorMsg")
                        // Failure marks every active key failed and forwards the error code to the
                        // listener.
                        handleBatchPollingFailed(errorCode, errorMsg)
                    }

                    /**
                     * 处理部分成功的结果（多地区查询场景）
                     * @param successOrders 成功的订单列表
                     * @param failedOrders 失败的订单列表
                     * @param unknownOrders 未知状态的订单列表
                     */
                    override fun onOrdersResolved(
                        successOrders: List<ChannelQueryResp>,
                        failedOrders: List<ChannelQueryResp>,
                        unknownOrders: List<ChannelQueryResp>
                    ) {
                        PayLogUtil.logInfoWithTag(logTag, "onPartialSuccess: success=${successOrders.size}, failed=${failedOrders.size}, unknown=${unknownOrders.size}")
                        // Partial results are split by the manager into three lists and resolved
                        // by handlePartialSuccess.
                        handlePartialSuccess(successOrders, failedOrders, unknownOrders)
                    }
                }
            )
        } else {
            PayLogUtil.logErrorWithTag(logTag, "startPolling: activity reference is null")
            // ACTIVITY_NULL counts as retryable, so keys that were just marked started are now
            // marked failed with retry allowed.
            handleBatchPollingFailed("ACTIVITY_NULL", "Activity reference is null")
        }
    }

    /**
     * 从Fragment获取Activity
     */
    private fun getActivityFromFragment(): FragmentActivity? {
        // Any exception while reading the fragment or its activity is logged and turned into a
        // null result.
        return try {
            val fragment = fragmentRef.get()
            PayLogUtil.logDebugWithTag(logTag, "getActivityFromFragment: fragment=$fragment, type=${fragment?.javaClass?.simpleName}")

            when (fragment) {
                is androidx.fragment.app.Fragment -> {
                    // Null when the fragment is not attached to an activity.
                    val activity = fragment.activity
                    PayLogUtil.logDebugWithTag(logTag, "getActivityFromFragment: activity=$activity, type=${activity?.javaClass?.simpleName}")
                    activity
                }
                else -> {
                    PayLogUtil.logWarnWithTag(logTag, "getActivityFromFragment: fragment is not androidx.fragment.app.Fragment, type=${fragment?.javaClass?.simpleName}")
                    null
                }
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(logTag, "getActivityFromFragment: exception${e.message}")
            null
        }
    }

    /**
     * 处理批量轮询成功 - 通知外部监听者
     * @param result 批量查询结果
     */
    private fun handleBatchPollingSuccess(result: BatchQueryChannelStatusResponse?) {
        PayLogUtil.logInfoWithTag(logTag, "handleBatchPollingSuccess: result=$result, isShowDialog=${result?.isShowDialog}")

        // 更新订单状态到状态存储中
        updateOrderStatuses(result)

        // 找到成功的订单并触发 pollingCallback
        val successOrder = result?.queryRespItems?.find { it.channelStatus == true }
        // Only the first item whose channelStatus is true is reported; any other successful items
        // only get their status stored.
        if (successOrder != null) {
            PayLogUtil.logInfoWithTag(logTag, "handleBatchPollingSuccess: found success order ${successOrder.payReqId}")

            // 标记成功订单的轮询完成
            val successOrderKey =
                PaymentPollingStateManager.buildOrderKey(successOrder.payReqId, successOrder.contractCode)
            // The key is built the same way as in updateOrderStatuses, so the completed mark and
            // the stored status refer to the same order.
            PaymentPollingStatusManager.markPollingCompleted(successOrderKey)

            // 取成功订单的订单号，发送清除状态广播
            val orderIdForBroadcast = when {
                // The broadcast order id prefers payReqId and falls back to contractCode when
                // payReqId is null or blank.
                !successOrder.payReqId.isNullOrBlank() -> successOrder.payReqId
                !successOrder.contractCode.isNullOrBlank() -> successOrder.contractCode
                else -> null
            }
            sendClearStatusBroadcast(orderIdForBroadcast.toString(), "polling_success")

            // 如果API返回需要显示dialog，先显示loading，callback在dialog dismiss后再调用
            if (result?.isShowDialog == true) {
                PayLogUtil.logInfoWithTag(logTag, "handleBatchPollingSuccess: need to show dialog that was not dismissed")
                // The listener is deferred for about 2 s until the dialog closes, while
                // pollingInProgress is cleared straight away below.
                showPendingLoadingDialog {
                    // Dialog dismiss后的回调
                    pollingCallback.onItemResult(successOrder)
                }
            } else {
                // 不需要显示dialog，直接调用callback
                pollingCallback.onItemResult(successOrder)
            }
        } else {
            PayLogUtil.logWarnWithTag(logTag, "handleBatchPollingSuccess: no success order found, this should not happen")
            // A success response without any true channelStatus is reported as an error, and no
            // key is marked completed.
            pollingCallback.onError("NO_SUCCESS_ORDER", "No success order found in batch result")
        }

        // 清理轮询状态
        pollingInProgress = false
    }

    /**
     * 显示支付待确认的 loading 弹框
     * @param onDialogDismissed Dialog dismiss后的回调，用于执行后续业务逻辑
     */
    private fun showPendingLoadingDialog(onDialogDismissed: (() -> Unit)? = null) {
        // Every exit path, including failure, ends by invoking the callback once, so the success
        // result is still delivered.
        try {
            val activity = getActivityFromFragment()

            // 检查 activity 是否可用
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                // A finishing or destroyed activity cannot host a dialog, so the result is
                // delivered at once instead of being dropped.
                PayLogUtil.logWarnWithTag(logTag, "showPendingLoadingDialog: activity is not available")
                // Activity不可用时直接调用callback
                onDialogDismissed?.invoke()
                return
            }

            PayLogUtil.logInfoWithTag(logTag, "showPendingLoadingDialog: showing pending dialog")
            // The dialog is built on the activity, not the application, so it follows that
            // activity's window.
            val loadingDialog = PayDialogs.showProgressDialog(
                activity,
                R.string.qmf_confirm_payment_result
            )

            loadingDialog?.apply {
                setCanceledOnTouchOutside(false)
                // Outside touch and back press are both disabled, so only the posted runnable
                // closes this dialog.
                setCancelable(false)
                show()

                // 2秒后自动关闭并执行回调
                handler.postDelayed({
                    // Dismiss only if still showing; the callback is invoked either way.
                    if (isShowing) {
                        dismiss()
                        PayLogUtil.logInfoWithTag(logTag, "showPendingLoadingDialog: dialog auto dismissed after 2s")
                    }
                    // Dialog dismiss后执行回调
                    onDialogDismissed?.invoke()
                    PayLogUtil.logInfoWithTag(logTag, "showPendingLoadingDialog: callback invoked after dismiss")
                }, 2000)
            } ?: run {
                // When the dialog call returns null, the result is forwarded immediately with no
                // delay.
                PayLogUtil.logWarnWithTag(logTag, "showPendingLoadingDialog: failed to create dialog")
                // Dialog创建失败时直接调用callback
                onDialogDismissed?.invoke()
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(logTag, "showPendingLoadingDialog: failed to show dialog - ${e.message}")
            // 异常时直接调用callback
            onDialogDismissed?.invoke()
        }
    }

    /**
     * 处理批量轮询失败
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    private fun handleBatchPollingFailed(errorCode: String, errorMsg: String?) {
        PayLogUtil.logWarnWithTag(logTag, "handleBatchPollingFailed: errorCode=$errorCode, errorMsg=$errorMsg")

        // 标记所有订单轮询失败
        val orders = orderStatusStore.getActivePaymentOrders()
        // Uses the store's current active orders, which may differ from the set marked started if
        // the store changed meanwhile.
        orders.forEach { order ->
            val orderKey = order.orderKey
            // 根据错误类型决定是否需要重试
            val shouldRetry = isRetryableError(errorCode)
            // The retry flag depends only on the error code, so all keys in one failure get the
            // same value.
            PaymentPollingStatusManager.markPollingFailed(orderKey, shouldRetry)
        }

        // 清理轮询状态
        pollingInProgress = false

        // The listener is told after the flag is cleared, so it may start new polling from inside
        // its callback.
        pollingCallback.onError(errorCode, errorMsg)
    }

    /**
     * 判断是否是可重试的错误
     * @param errorCode 错误码
     * @return true 表示可重试，false 表示不可重试
     */
    private fun isRetryableError(errorCode: String?): Boolean {
        // Example: "NETWORK_TIMEOUT" hits the else branch and returns true, while
        // "ORDER_NOT_FOUND" returns false; only the three listed codes are non-retryable.
        return when (errorCode) {
            "FRAGMENT_NULL", "ACTIVITY_NULL" -> true // Fragment 或 Activity 空引用，可重试
            "INVALID_PARAMS" -> false // 参数错误，不可重试
            "ORDER_NOT_FOUND" -> false // 订单不存在，不可重试
            "BUSINESS_ERROR" -> false // 业务错误，不可重试
            else -> true // 其他错误默认可重试（如网络错误、超时等）
        }
    }

    /**
     * 重置轮询进行状态
     * @param reason 重置原因
     */
    fun resetPollingInProgressState(reason: String) {
        PayLogUtil.logInfoWithTag(logTag, "resetPollingInProgressState: reason=$reason")
        // Only the flag is cleared; a batch already running keeps going and can still deliver its
        // result later.
        pollingInProgress = false
    }

    /**
     * 更新订单状态到状态存储中
     *
     * @param result 批量查询结果
     */
    private fun updateOrderStatuses(result: BatchQueryChannelStatusResponse?) {
        // A null result or null item list updates nothing.
        result?.queryRespItems?.forEach { response ->
            val orderKey = PaymentPollingStateManager.buildOrderKey(
                payRequestId = response.payReqId,
                contractCode = response.contractCode
            )

            // channelStatus is tri-state: true maps to SUCCESS, false to FAILED and null (not yet
            // known) to IN_PROGRESS.
            val status = when (response.channelStatus) {
                true -> PaymentPollingStatusManager.PollingStatus.SUCCESS
                false -> PaymentPollingStatusManager.PollingStatus.FAILED
                null -> PaymentPollingStatusManager.PollingStatus.IN_PROGRESS
            }

            orderStatusStore.updatePaymentOrderStatus(orderKey, status)
        }
    }

    /**
     * 处理部分成功的结果（多地区查询场景）
     *
     * @param successOrders 成功的订单列表
     * @param failedOrders 失败的订单列表
     * @param unknownOrders 未知状态的订单列表
     */
    private fun handlePartialSuccess(
        successOrders: List<ChannelQueryResp>,
        failedOrders: List<ChannelQueryResp>,
        unknownOrders: List<ChannelQueryResp>
    ) {
        PayLogUtil.logInfoWithTag(logTag, "handlePartialSuccess: processing partial results")

        // 1. 更新所有订单状态到状态管理器
        updateOrderStatusesFromPartial(successOrders, failedOrders, unknownOrders)

        // 2. 有成功订单：通知成功结果
        if (successOrders.isNotEmpty()) {
            // Only the first success is reported to the listener, the same as in
            // handleBatchPollingSuccess.
            val successOrder = successOrders.first()
            PayLogUtil.logInfoWithTag(logTag, "handlePartialSuccess: found success order ${successOrder.payReqId}")

            // 标记成功订单的轮询完成
            val orderKey = PaymentPollingStateManager.buildOrderKey(
                payRequestId = successOrder.payReqId,
                contractCode = successOrder.contractCode
            )
            PaymentPollingStatusManager.markPollingCompleted(orderKey)

            // 发送清除状态广播
            val orderIdForBroadcast = when {
                // Same payReqId-then-contractCode choice as the batch success path.
                !successOrder.payReqId.isNullOrBlank() -> successOrder.payReqId
                !successOrder.contractCode.isNullOrBlank() -> successOrder.contractCode
                else -> null
            }
            sendClearStatusBroadcast(orderIdForBroadcast.toString(), "polling_success")

            // Unlike the batch path, no confirmation dialog is shown here; the listener is called
            // directly.
            pollingCallback.onItemResult(successOrder)
        }
        // 3. 有未知状态订单：可能需要继续轮询
        else if (unknownOrders.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(logTag, "handlePartialSuccess: has unknown orders, may need continue polling")
            // Unknown orders are reported as an error code, not retried here; starting a new poll
            // is up to the caller or the next resume.
            pollingCallback.onError("PARTIAL_UNKNOWN", "Some orders have unknown status")
        }
        // 4. 其他错误情况：通知失败
        else {
            PayLogUtil.logWarnWithTag(logTag, "handlePartialSuccess: all orders failed")
            // Also reached when all three lists are empty.
            pollingCallback.onError("ALL_FAILED", "All orders failed")
        }

        // 清理轮询状态
        pollingInProgress = false
    }

    /**
     * 更新部分结果到状态存储中
     *
     * @param successOrders 成功的订单列表
     * @param failedOrders 失败的订单列表
     * @param unknownOrders 未知状态的订单列表
     */
    private fun updateOrderStatusesFromPartial(
        successOrders: List<ChannelQueryResp>,
        failedOrders: List<ChannelQueryResp>,
        unknownOrders: List<ChannelQueryResp>
    ) {
        // 更新成功订单
        successOrders.forEach { response ->
            val orderKey = PaymentPollingStateManager.buildOrderKey(
                payRequestId = response.payReqId,
                contractCode = response.contractCode
            )
            // Statuses are written in order of success, then failed, then unknown.
            orderStatusStore.updatePaymentOrderStatus(orderKey, PaymentPollingStatusManager.PollingStatus.SUCCESS)
        }

        // 更新失败订单
        failedOrders.forEach { response ->
            val orderKey = PaymentPollingStateManager.buildOrderKey(
                payRequestId = response.payReqId,
                contractCode = response.contractCode
            )
            orderStatusStore.updatePaymentOrderStatus(orderKey, PaymentPollingStatusManager.PollingStatus.FAILED)
        }

        // 更新未知状态订单
        unknownOrders.forEach { response ->
            val orderKey = PaymentPollingStateManager.buildOrderKey(
                payRequestId = response.payReqId,
                contractCode = response.contractCode
            )
            // Unknown orders stay IN_PROGRESS.
            orderStatusStore.updatePaymentOrderStatus(orderKey, PaymentPollingStatusManager.PollingStatus.IN_PROGRESS)
        }
    }

    /**
     * 获取orderStatusStore实例，用于外部提交订单信息
     */
    fun getOrderStatusStore(): PaymentPollingStateManager = orderStatusStore

    /**
     * 发送轮询成功完成的广播
     * @param orderId 需要清除的支付订单号
     * @param reason 清除原因
     */
    private fun sendClearStatusBroadcast(orderId: String, reason: String) {
        try {
            val fragment = fragmentRef.get()
            val activity = getActivityFromFragment()

            // The fragment is checked only to confirm the screen is still alive; the broadcast
            // itself needs only the activity.
            if (activity == null || fragment == null) {
                PayLogUtil.logWarnWithTag(logTag, "sendClearStatusBroadcast: activity or fragment is null")
                return
            }

            // Receivers must register for this exact action string and read these three extra
            // keys.
            val intent = Intent("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS")
            intent.putExtra("pay_order", orderId)
            intent.putExtra("process_token", payRequest.processToken ?: "")
            intent.putExtra("reason", reason)

            val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
            // LocalBroadcastManager delivers only to receivers registered in this app process, not
            // system-wide.
            localBroadcastManager.sendBroadcast(intent)

            PayLogUtil.logInfoWithTag(logTag, "sendClearStatusBroadcast: sent broadcast for orderId=$orderId, reason=$reason")
        } catch (e: Exception) {
            // A failed broadcast is only logged; callers go on to notify the listener regardless.
            PayLogUtil.logErrorWithTag(logTag, "sendClearStatusBroadcast: failed to send broadcast${e.message}")
        }
    }
}
