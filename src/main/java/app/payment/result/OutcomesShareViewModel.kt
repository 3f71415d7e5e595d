/*
 * Keeps share state for a payment result screen in three LiveData holders that only callers write.
 * It passes status and return-click traces to OutcomesUseCase once the Robust PatchProxy hook
 * declines each call.
 */
package app.payment.result

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.observer.Recommendation
import com.oplus.pay.outcomes.usecase.OutcomesUseCase

/**
 * Holds the share state for the result page and forwards status and click traces to
 * OutcomesUseCase.
 */
class OutcomesShareViewModel : ViewModel() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        private const val TAG = "OutComesShareViewModel"
    }

    /**
     * shareResult and clickType start with no value, so observers get nothing until a caller sets
     * them.
     */
    private val shareResult = MutableLiveData<Recommendation>()
    private val shareStatus = MutableLiveData<Pair<Boolean?, Boolean?>>().apply {
        // The pair starts as two false flags rather than null, so an observer sees a defined state
        // at once.
        value = Pair(false, false)
    }
    private val clickType = MutableLiveData<String>()

    fun getShareResult() = shareResult

    fun getShareStatus() = shareStatus

    fun getClickType() = clickType

    /**
     * 上报支付结果
     * @param orderStatus 订单状态
     * @param outcomesParam 支付结果参数
     */
    fun notifyResult(orderStatus: String?, outcomesParam: OutcomesParam?) {
        if (PatchProxy.proxy(arrayOf<Any?>(orderStatus, outcomesParam), this, changeQuickRedirect, false, 8754, arrayOf<Class<*>>(String::class.java, OutcomesParam::class.java), Void.TYPE).isSupported) {
            return
        }
        // A null outcomesParam is logged as a warning, and no status is reported.
        if (outcomesParam != null)
            OutcomesUseCase.reportPaymentStatus(orderStatus, outcomesParam)
        else
            PayLogUtil.logWarnWithTag(TAG, "notifyResult outcomesParam is null")
    }

    /**
     * 埋点：用户点击行为
     * @param outcomesParam 支付结果参数
     * @param clickType 点击类型
     */
    fun handleClick(outcomesParam: OutcomesParam?, clickType: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, clickType), this, changeQuickRedirect, false, 8755, arrayOf<Class<*>>(OutcomesParam::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Sends uploadReturnClickTrace, not the uploadClickTrace used by
        // CreditViewModel.handleClick.
        OutcomesUseCase.uploadReturnClickTrace(outcomesParam, clickType)
    }
}
