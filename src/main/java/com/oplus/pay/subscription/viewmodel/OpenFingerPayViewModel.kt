/*
 * Serves as the view model for turning on fingerprint payment, with almost no logic of its own.
 * Every method except the LiveData getter forwards its arguments to OpenFingerPayUseCase,
 * OpenQuickPayUseCase, FreePwdPayUseCase, SettingQuickPayUseCase or TradeFacade and returns their
 * result. Its only state is one LiveData of OpenFingerPayExtra, which callers both write to and
 * observe through the same getter. The reporting methods all take a process token string. This
 * class enforces no call order, so any sequencing is up to the caller and the use cases.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.usecase.FreePwdPayUseCase
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.usecase.OpenFingerPayUseCase
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.SettingQuickPayUseCase
import pay.facade.TradeFacade
import mo.FingerprintAuthService
import mo.PaymentPassService

class OpenFingerPayViewModel : ViewModel() {


    /**
     * This is the only state this class keeps. It is handed out as a MutableLiveData, so any
     * holder of the getter's result can post new values as well as observe them.
     */
    private val extraLiveData = MutableLiveData<OpenFingerPayExtra>()


    fun resolveProcessToken(extra: OpenFingerPayExtra?) =
        OpenFingerPayUseCase.buildOpenFingerPayKey(extra)

    /**
     * The result is whatever isCaptchaCancel returns for sceneId, so the method name does not
     * define its meaning.
     */
    fun isQuickPaySupported(sceneId: String?) = OpenQuickPayUseCase.isCaptchaCancel(sceneId)


    /**
     * Shows the safety tip if needed; closes the activity afterwards when [finishActivity] is set.
     */
    fun checkSafeTip(
        activity: ComponentActivity,
        processToken: String?,
        from: String?,
        orderInfo: OrderInfo?,
        sceneId: String?,
        finishActivity: Boolean
    ): Boolean {
        // The method returns the facade's Boolean unchanged. The lambda runs only if the facade
        // invokes it, and it closes the activity only when finishActivity is true.
        return TradeFacade.payWithCallback(
            activity, processToken, from, orderInfo, sceneId, {
                if (finishActivity) {
                    activity.finish()
                }
            }
        )
    }

    fun reportClickEvent(click: String, from: String) {
        return OpenQuickPayUseCase.trackClick(click, from)

    }

    fun clearQuickPayState() {
        return OpenQuickPayUseCase.trackDefault()
    }

    fun handleProcessTokenWithPayType(processToken: String, payType: String, from: String) {
        return FreePwdPayUseCase.reportPayStart(processToken, payType, from)
    }

    fun dispatchProcessToken(processToken: String) {
        return FreePwdPayUseCase.reportPayBegin(processToken)
    }

    /**
     * Despite the Start in its name, this calls reportPayEnd.
     */
    fun dispatchProcessTokenStart(processToken: String) {
        return FreePwdPayUseCase.reportPayEnd(processToken)
    }

    /**
     * When code or msg is left out, it is passed on as an empty string.
     */
    fun dispatchProcessTokenError(processToken: String, code: String = "", msg: String = "") {
        return FreePwdPayUseCase.reportPayCode(processToken, code, msg)
    }

    /**
     * Despite the Finish in its name, this calls reportPayCancel.
     */
    fun dispatchProcessTokenFinish(processToken: String) {
        return FreePwdPayUseCase.reportPayCancel(processToken)
    }

    fun getExtraLiveData(): MutableLiveData<OpenFingerPayExtra> {
        return extraLiveData
    }


    fun getQuickPayConfig(activity: Activity?) =
        OpenQuickPayUseCase.getSafeHelper(activity)

    fun getFingerPayConfig(activity: Activity?) = OpenQuickPayUseCase.getFingerprintHelper(activity)

    fun openFingerPaySetting(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassService: PaymentPassService?,
        fingerprintAuthService: FingerprintAuthService?,
        processToken: String?,
        payType: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        from: String?,
        sceneId: String?,
        cancelProcessFunc: () -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)?,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        openFingerResultCallback: (Boolean) -> Unit,
        showGotoBindFingerDialogFunc: () -> MutableLiveData<Boolean>,
        startPasskeyRegisterFun: () -> Unit,
    ) {
        // Every argument is passed on in the same order, plus a trailing true that is fixed for
        // all calls from here. Which callbacks run, and when, is decided inside openFingerPay.
        return SettingQuickPayUseCase.openFingerPay(
            owner, activity, paymentPassService, fingerprintAuthService, processToken, payType, subscriptionExtra, from, sceneId, cancelProcessFunc,
            loadingCallback, refreshPasskeyRegisterStatusFunc, openFingerResultCallback, showGotoBindFingerDialogFunc, startPasskeyRegisterFun, true
        )
    }
}
