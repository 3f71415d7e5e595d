/*
 * Forwards result-transfer state to a manager found through ARouter at
 * "/PaymentResultTransfer/provider", which is looked up again on each call. If the lookup throws
 * or returns an object of the wrong type, the error is logged and there is no manager. The setters
 * then log a second error, and isTransferring answers false.
 */
package com.oplus.pay.outcomes

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.provider.IPaymentResultTransferManager
import com.alibaba.android.arouter.launcher.ARouter

object PaymentResultTransferHelper {

    private fun getTransferManager(): IPaymentResultTransferManager? =
        try {
            // The type check means an unexpected object is logged and ignored rather than cast.
            when (val manager = ARouter.getInstance().build("/PaymentResultTransfer/provider").navigation()) {
                is IPaymentResultTransferManager -> manager
                else -> {
                    PayLogUtil.logErrorWithTag("PaymentResultTransferHelper", "Failed to get IPaymentResultTransferManager instance")
                    null
                }
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PaymentResultTransferHelper", "Error getting IPaymentResultTransferManager instance: ${e.message}")
            null
        }

    fun setTransferInProgressWithOrder(
        businessOrderId: String,
        processToken: String,
        isTransferring: Boolean
    ) = getTransferManager()?.notifyResultTransfer(businessOrderId, processToken, isTransferring) ?:
        PayLogUtil.logErrorWithTag("PaymentResultTransferHelper", "Failed to call setTransferInProgress")

    fun setTransferInProgress(isTransferring: Boolean) =
        getTransferManager()?.setTransferring(isTransferring) ?:
            PayLogUtil.logErrorWithTag("PaymentResultTransferHelper", "Failed to call setTransferInProgress")

    fun setWillStartTransfer(
        businessOrderId: String,
        processToken: String,
        isTransferring: Boolean
    ) = getTransferManager()?.transferResult(businessOrderId, processToken, isTransferring) ?:
        PayLogUtil.logErrorWithTag("PaymentResultTransferHelper", "Failed to call setWillStartTransfer")

    /**
     * Returns false when no manager is available.
     */
    fun isTransferring(
        businessOrderId: String,
        processToken: String
    ): Boolean =
        getTransferManager()?.canTransfer(businessOrderId, processToken) ?: false
}
