/*
 * Handles captcha dialog events for the result-holder flow of checkSafeWork, writing outcomes into
 * the caller's MediatorLiveData. Show, cancel and success each report a StaticType through
 * staticFunction, and failure only logs. Cancel sets a value on result directly. Success retries
 * the order with the captcha token and passes that LiveData, together with result, to
 * notifyAndStartChannelPayFunction.
 */
package com.oplus.pay.safe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import mo.PassFlowCallback
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.FingerPrintCode

class CheckSafeWorkCallback<ResponseType : Any?, ResultType : Any?>(
    private val staticFunction: (checkSafeType: CheckSafeHelper.StaticType) -> Unit,
    private val finalCheckActionFunction: (captchaToken: String?) -> LiveData<Resource<ResponseType>>,
    //加载收银台-->通知结果
    private val notifyAndStartChannelPayFunction: (
        data: LiveData<Resource<ResponseType>>, result: MediatorLiveData<Resource<ResultType>>
    ) -> Unit,
    //最终结果回调
    private val result: MediatorLiveData<Resource<ResultType>>
) : PassFlowCallback {
    override fun onCancel() {
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWork#ERROR:onCancelCallback ")
        // The cancel outcome has LOADING status, no data and the captcha-cancel code, so observers
        // of result recognise it by its code.
        val resource = Resource<ResultType>(
            status = Status.LOADING,
            data = null,
            message = "cancel captcha dialog",
            code = FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
        )
        // LiveData.setValue must run on the main thread, so onCancel has to be delivered there.
        result.setValue(resource)
        staticFunction(CheckSafeHelper.StaticType.CAPTCHA_VERIFY_CANCEL)
    }

    /**
     * Only logs, so a failed captcha check leaves result unchanged.
     */
    override fun onFailure() {
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWork#ERROR:checkCaptchaFail ")

    }

    override fun onSuccess(captchaToken: String) {
        // The token appears in the log only as "***".
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWork#ERROR:checkCaptchaSuccess captchaToken: ${captchaToken?.let { "***" }}")
        //拿到token
        staticFunction(CheckSafeHelper.StaticType.CAPTCHA_VERIFY_SUCCESS)

        //二次验证下单
        val finalResponse = finalCheckActionFunction(captchaToken)
        // The retried order's LiveData goes, together with result, to the same notify function
        // that receives a first-try success.
        notifyAndStartChannelPayFunction(finalResponse, result)
    }

    override fun onShow() {
        PayLogUtil.logInfoWithTag("CheckSafeHelper", "checkSafeWork#ERROR:onCaptchaShowCallback ")
        staticFunction(CheckSafeHelper.StaticType.CAPTCHA_VERIFY_SHOW)
    }
}
