/*
 * Connects captcha dialog events to the step that starts the channel payment, for callers that
 * have no shared result holder. Show, cancel and success each report a StaticType through
 * staticFunction. Cancel and success also hand a LiveData to notifyAndStartChannelPayFunction,
 * while failure only logs. On success the captcha token drives the second order request, and that
 * request's LiveData is passed on unchanged.
 */
package com.oplus.pay.safe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import mo.PassFlowCallback
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.FingerPrintCode

/**
 * SafeCheckObserver creates this when a first order fails with the risk code, then registers it
 * for an Activity through SafeCodeChecker.
 */
class CaptchaCallback<ResponseType : Any?>(
    private val staticFunction: (checkSafeType: CheckSafeHelper.StaticType) -> Unit,
    private val finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>,
    //加载收银台-->通知结果
    private val notifyAndStartChannelPayFunction: (data: LiveData<Resource<ResponseType>>) -> Unit
) : PassFlowCallback {
    override fun onCancel() {
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWorkCallback#ERROR:onCancelCallback ")
        // The cancel outcome is a Resource with LOADING status, no data and the captcha-cancel
        // code, so receivers recognise it by its code rather than its status.
        val safeRisk = Resource<ResponseType>(
            status = Status.LOADING,
            data = null,
            message = "cancel captcha dialog",
            code = FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
        )
        // Wrapping it in a MutableLiveData lets the same function that takes order LiveData
        // receive it; the value is already set when the LiveData is passed.
        notifyAndStartChannelPayFunction(MutableLiveData(safeRisk))
        staticFunction(CheckSafeHelper.StaticType.CAPTCHA_VERIFY_CANCEL)
    }

    /**
     * Only logs: no LiveData reaches the notify function and no StaticType is reported.
     */
    override fun onFailure() {
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWorkCallback#ERROR:checkCaptchaFail ")

    }

    override fun onSuccess(captchaToken: String) {
        // The token appears in the log only as "***".
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWorkCallback#ERROR:checkCaptchaSuccess captchaToken: ${captchaToken?.let { "***" }}")
        //拿到token
        staticFunction(CheckSafeHelper.StaticType.CAPTCHA_VERIFY_SUCCESS)

        //二次验证下单
        val finalResponse = finalCheckActionFunction(captchaToken)
        notifyAndStartChannelPayFunction(finalResponse)
    }

    override fun onShow() {
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWorkCallback#ERROR:onCaptchaShowCallback ")
        staticFunction(CheckSafeHelper.StaticType.CAPTCHA_VERIFY_SHOW)
    }
}
