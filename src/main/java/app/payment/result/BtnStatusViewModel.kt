/*
 * Forwards result-page button events to OutcomesUseCase. Each public method first offers its
 * arguments to the Robust PatchProxy hook and returns early when that hook reports the call as
 * handled; otherwise it makes one OutcomesUseCase call. The class keeps no state of its own, so
 * its methods can be called in any order. Only reportPrePayOutcome maps its input, and only
 * navigateToBillDetail checks for null before delegating.
 */
package app.payment.result

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.usecase.OutcomesUseCase

class BtnStatusViewModel : ViewModel() {

    companion object {
        /**
         * Robust hook read by every PatchProxy.proxy call in this class; it lives in the companion
         * object, so a hook set here applies to all instances.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    fun reportPrePayOutcome(outcomesParam: OutcomesParam?, response: OutcomesPrePayResponse?, result: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, response, result), this, changeQuickRedirect, false, 8751, arrayOf<Class<*>>(OutcomesParam::class.java, OutcomesPrePayResponse::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Only the exact, case-sensitive string "OK" maps to CODE_SUCCESS; null, "ok" or "FAIL"
        // all map to CODE_UNKNOWN, and either code's number is passed on as a decimal string.
        OutcomesUseCase.reportOutcomeResult(outcomesParam, response, if (result == "OK") OutcomesCode.CODE_SUCCESS.code.toString() else OutcomesCode.CODE_UNKNOWN.code.toString())
    }

    fun sendOutcomeResult(outcomesParam: OutcomesParam?, isNeedToDeal: Boolean, orderStatus: String?) {
        // The Boolean is packed as a Byte, 1 for true and 0 for false, in the argument array
        // handed to the hook.
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, (if (isNeedToDeal) 1 else 0).toByte(), orderStatus), this, changeQuickRedirect, false, 8752, arrayOf<Class<*>>(OutcomesParam::class.java, java.lang.Boolean.TYPE, String::class.java), Void.TYPE).isSupported) {
            return
        }
        OutcomesUseCase.reportPayTypeClick(outcomesParam, isNeedToDeal, orderStatus)
    }

    fun notifyOutcome(outcomesParam: OutcomesParam?, orderStatus: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, orderStatus), this, changeQuickRedirect, false, 8748, arrayOf<Class<*>>(OutcomesParam::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        OutcomesUseCase.reportPayTypeShow(outcomesParam, orderStatus)
    }

    fun reportOutcomeWithCode(outcomesParam: OutcomesParam?, isSuccess: Boolean, outcomeCode: String?, bank: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, (if (isSuccess) 1 else 0).toByte(), outcomeCode, bank), this, changeQuickRedirect, false, 8753, arrayOf<Class<*>>(OutcomesParam::class.java, java.lang.Boolean.TYPE, String::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        OutcomesUseCase.reportPayTypeStatus(outcomesParam, isSuccess, outcomeCode, bank)
    }

    fun navigateToBillDetail(activity: Activity, outcomesParam: OutcomesParam?) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, outcomesParam), this, changeQuickRedirect, false, 8749, arrayOf<Class<*>>(Activity::class.java, OutcomesParam::class.java), Void.TYPE).isSupported) {
            return
        }
        // A null outcomesParam only produces a warning log; no screen is opened.
        if (outcomesParam != null) {
            OutcomesUseCase.openBillDetail(activity, outcomesParam)
        } else
            PayLogUtil.logWarnWithTag("BtnStatusViewModel", "navigateToBillDetail outcomesParam is null")
    }

    fun closeOutcomes(outcomesParam: OutcomesParam?) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam), this, changeQuickRedirect, false, 8750, arrayOf<Class<*>>(OutcomesParam::class.java), Void.TYPE).isSupported) {
            return
        }
        OutcomesUseCase.reportDoneButtonClick(outcomesParam)
    }
}
