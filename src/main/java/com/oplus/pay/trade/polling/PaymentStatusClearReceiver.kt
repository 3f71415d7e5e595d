/*
 * Listens on the app-local broadcast bus for a clear-payment-status action and, when the
 * broadcast's process token equals the current PayRequest's, clears polling state for the
 * broadcast's order. register must run before broadcasts are expected and unregister when the
 * screen or flow ends. Handling runs from onReceive to handleClearPaymentStatus, then
 * clearAllPaymentStatus, then clearCurrentOrderOnly, which clears the observer's order status
 * store and the shared PaymentPollingStatusManager under the key "partnerOrder|" before the
 * observer's in-progress state is reset. Every reason string leads to the same clearing; the
 * branches differ only in what they log.
 */
package com.oplus.pay.trade.polling

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.trade.model.PayRequest

/**
 * 支付状态清除广播接收器
 * 统一处理所有支付状态的清除逻辑，防止支付失败后继续轮询
 */
class PaymentStatusClearReceiver(
    private val context: Context,
    private val payRequest: PayRequest,
    private val pollingObserver: TradeCenterPollingObserver?
) {
    
    private val logTag = "PaymentStatusClearReceiver"
    /**
     * Held so unregister can pass the same instance; null before register and after a successful
     * unregister.
     */
    private var receiver: BroadcastReceiver? = null
    
    /**
     * 注册广播接收器
     */
    fun register() {
        try {
            // 创建并注册新的接收器
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The filter already limits delivery to this action; the check repeats it
                    // inside the callback.
                    if (intent?.action == "com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS") {
                        val partnerOrder = intent?.getStringExtra("pay_order")
                        val processToken = intent?.getStringExtra("process_token")
                        val reason = intent?.getStringExtra("reason")
                        
                        PayLogUtil.logInfoWithTag(logTag, 
                            "onReceive: received clear status broadcast, partnerOrder=$partnerOrder, reason=$reason")
                        
                        // 如果 processToken 与当前订单匹配，处理清理
                        if (processToken == payRequest.processToken) {
                            handleClearPaymentStatus(
                                partnerOrder ?: "",
                                reason ?: "unknown"
                            )
                        } else {
                            PayLogUtil.logDebugWithTag(logTag, 
                                "onReceive: not current order, ignoring broadcast")
                        }
                    }
                }
            }
            
            val filter = IntentFilter("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS")
            // The non-null assertion holds because receiver was assigned just above; any exception
            // from registration is logged and not rethrown, leaving receiver set.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver!!, filter)
            
            PayLogUtil.logInfoWithTag(logTag, "register: registered payment status clear receiver")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(logTag, "register: failed to register receiver${e.message}")
        }
    }
    
    /**
     * 注销广播接收器
     */
    fun unregister() {
        try {
            // Does nothing if register never succeeded in assigning a receiver or unregister
            // already ran; the field is nulled only after unregisterReceiver returns, so if that
            // call throws the instance is kept.
            receiver?.let {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
                receiver = null
                PayLogUtil.logInfoWithTag(logTag, "unregister: unregistered payment status clear receiver")
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(logTag, "unregister: failed to unregister receiver${e.message}")
        }
    }
    
    /**
     * 处理清理支付状态
     */
    private fun handleClearPaymentStatus(partnerOrder: String, reason: String) {
        PayLogUtil.logInfoWithTag(logTag, 
            "handleClearPaymentStatus: clearing payment status for partnerOrder=$partnerOrder, reason=$reason")
        
        try {
            // All three branches call clearAllPaymentStatus with the same arguments, so the reason
            // only picks the log text; a reason like "channel_error_timeout" takes the first
            // branch.
            when {
                // 1. 渠道返回错误码，清理所有状态
                reason.startsWith("channel_error_") -> {
                    PayLogUtil.logInfoWithTag(logTag, 
                        "handleClearPaymentStatus: channel error, clearing all status")
                    clearAllPaymentStatus(partnerOrder, reason)
                }
                
                // 2. 轮询成功，清理所有状态
                reason == "polling_success" -> {
                    PayLogUtil.logInfoWithTag(logTag, 
                        "handleClearPaymentStatus: polling success, clearing all status")
                    clearAllPaymentStatus(partnerOrder, reason)
                }
                
                // 3. 其他原因，清理所有状态
                else -> {
                    PayLogUtil.logInfoWithTag(logTag, 
                        "handleClearPaymentStatus: other reason, clearing all status")
                    clearAllPaymentStatus(partnerOrder, reason)
                }
            }
            
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(logTag, 
                "handleClearPaymentStatus: failed to clear payment status${e.message}")
        }
    }
    
    /**
     * 清理所有支付状态
     */
    private fun clearAllPaymentStatus(partnerOrder: String, reason: String) {
        PayLogUtil.logInfoWithTag(logTag, 
            "clearAllPaymentStatus: reason=$reason, partnerOrder=$partnerOrder")
        // Again each branch calls clearCurrentOrderOnly identically, so behaviour does not depend
        // on the reason here either.
        when {
            // 轮询成功：只清理当前订单
            reason == "polling_success" -> {
                PayLogUtil.logInfoWithTag(logTag, 
                    "clearAllPaymentStatus: polling success, clearing only current order")
                clearCurrentOrderOnly(partnerOrder, reason)
            }
            
            // 渠道错误：只清理当前订单
            reason.startsWith("channel_error_") -> {
                PayLogUtil.logInfoWithTag(logTag, 
                    "clearAllPaymentStatus: channel error, clearing only current order")
                clearCurrentOrderOnly(partnerOrder, reason)
            }
            
            // 其他情况：使用选择性清理
            else -> {
                PayLogUtil.logInfoWithTag(logTag, 
                    "clearAllPaymentStatus: other reason, using selective clearing")
                clearCurrentOrderOnly(partnerOrder, reason)
            }
        }
        
        // 重置本地轮询状态，停止当前轮询（如果正在进行）
        pollingObserver?.resetPollingInProgressState(reason)
        
        // Errors from the clearing steps are caught in handleClearPaymentStatus, so this line is
        // skipped when one throws.
        PayLogUtil.logInfoWithTag(logTag, 
            "clearAllPaymentStatus: successfully cleared polling status for reason=$reason")
    }
    
    /**
     * 只清理当前订单的状态，不影响其他订单
     */
    private fun clearCurrentOrderOnly(partnerOrder: String, reason: String) {
        // 清理订单状态存储，缓存key使用orderId|processToken
        pollingObserver?.getOrderStatusStore()?.clearPaymentOrderState(buildOrderKey(partnerOrder, null), reason)
        
        // 清理轮询状态管理器，缓存key使用orderId|processToken
        PaymentPollingStatusManager.clearPollingStatus(buildOrderKey(partnerOrder, null), reason)
        
        // 不清理全局状态，避免影响其他正常订单
        
        PayLogUtil.logInfoWithTag(logTag, 
            "clearCurrentOrderOnly: cleared order $partnerOrder for reason=$reason")
    }

    /**
     * Every call in this class passes a null processToken, so keys take the form "A1|", matching
     * the format PaymentPollingStatusManager builds internally, which lets onPayRequestIdChanged
     * find and drop the cleared flag. clearPollingStatus removes a polling entry only if it was
     * started under that exact string.
     */
    fun buildOrderKey(partnerOrder: String?, processToken: String?): String {
        return "${partnerOrder.orEmpty()}|${processToken.orEmpty()}"
    }
}
