/*
 * Exposes credit-related LiveData holders for a result screen to observe and set. It passes its
 * traces, list building and scroll binding straight to OutcomesUseCase once the Robust PatchProxy
 * hook declines each call. The holders are never written in this class; whoever holds the returned
 * objects fills them.
 */
package app.payment.result

import androidx.core.widget.NestedScrollView
import android.view.View
import account.SingleLiveEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.paymentinfo.PaymentInfoFooter
import app.paymentinfo.PaymentInfoHeader
import app.paymentinfo.PaymentInfoItem
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.usecase.OutcomesUseCase

/**
 * Holds one-shot credit display events plus a loading flag, and forwards traces and scroll binding
 * to OutcomesUseCase.
 */
class CreditViewModel : ViewModel() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Each of these three holders is created with null, so observers must accept a null list,
     * footer or header.
     */
    private val creditList = SingleLiveEvent<List<PaymentInfoItem>?>(null)
    private val creditDetail = SingleLiveEvent<PaymentInfoFooter?>(null)
    private val creditInfo = SingleLiveEvent<PaymentInfoHeader?>(null)
    /**
     * Starts as false, meaning not loading until a caller sets it.
     */
    private val creditLoading = MutableLiveData<Boolean>(false)

    /**
     * Returns the holder object itself rather than a read-only view.
     */
    fun getCreditList() = creditList

    fun getCreditDetail() = creditDetail

    fun getCreditInfo() = creditInfo

    fun getCreditLoading() = creditLoading

    fun handleClick(outcomesParam: OutcomesParam?, clickType: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, clickType), this, changeQuickRedirect, false, 8772, arrayOf<Class<*>>(OutcomesParam::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        OutcomesUseCase.uploadClickTrace(outcomesParam, clickType)
    }

    fun queryCreditList(title: String?, subTitle: String?, amount: String?, description: String?, icon: String?, detailDate: String?): List<PaymentInfoItem> {
        // When the hook handles the call, its result is cast to the list without a check.
        // Otherwise buildDiscountItems builds the list from the six strings, and creditList is not
        // updated either way.
        val result = PatchProxy.proxy(arrayOf<Any?>(title, subTitle, amount, description, icon, detailDate), this, changeQuickRedirect, false, 8769, arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java), List::class.java)
        return if (result.isSupported) {
            result.result as List<PaymentInfoItem>
        } else OutcomesUseCase.buildDiscountItems(title, subTitle, amount, description, icon, detailDate)
    }

    /**
     * creditNum may be omitted, in which case an empty string is sent with the trace.
     */
    fun submitCredit(outcomesParam: OutcomesParam?, result: String, request: String, creditNum: String = "") {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, result, request, creditNum), this, changeQuickRedirect, false, 8770, arrayOf<Class<*>>(OutcomesParam::class.java, String::class.java, String::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        OutcomesUseCase.uploadPayResultTrace(outcomesParam, result, request, creditNum)
    }

    fun bindScrollViews(core: NestedScrollView?, detail: View?, footer: View?) {
        if (PatchProxy.proxy(arrayOf<Any?>(core, detail, footer), this, changeQuickRedirect, false, 8773, arrayOf<Class<*>>(NestedScrollView::class.java, View::class.java, View::class.java), Void.TYPE).isSupported) {
            return
        }
        // Only forwards the three nullable views; any scroll handling is set up by
        // OutcomesUseCase.
        OutcomesUseCase.bindScrollListener(core, detail, footer)
    }
}
