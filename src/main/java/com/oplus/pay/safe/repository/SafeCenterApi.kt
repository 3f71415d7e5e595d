/*
 * Declares the payment-password and fingerprint operations the safe center offers to the rest of
 * the app. Each operation takes a single request param and returns LiveData<Resource<T>>, so
 * callers observe the outcome instead of blocking on it. Several operations pair a start-style
 * call with a finish-style query whose param types mirror each other, for example startFingerReg
 * with queryFingerResult.
 */
package com.oplus.pay.safe.repository

import androidx.lifecycle.LiveData

import app.pay.param.AutoDeleteFingerParam
import app.pay.param.FingerDeleteParam
import app.pay.param.FingerFinishAuthParam
import app.pay.param.FingerFinishRegParam
import app.pay.param.FingerStartAuthParam
import app.pay.param.FingerStartRegParam
import app.pay.param.PassAndFingerStatusParam
import app.pay.param.PassSettingStartParam
import app.pay.param.PaymentPassAuthFinishParam
import app.pay.param.PaymentPassAuthStartParam
import app.pay.param.PaymentPassFinishParam
import app.pay.param.PaymentPassResetFinishParam
import app.pay.param.PaymentPassUpdateFinishParam

import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassResultResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResetResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse

/**
 * Payment password and fingerprint operations of the safe center.
 */
interface SafeCenterApi {
    /**
     * Shares PassStartSettingResponse with startPassSettingByCode. The two differ only in the
     * request sent: a PaymentPassAuthStartParam here and a PassSettingStartParam there.
     */
    fun startPassSetting(param: PaymentPassAuthStartParam): LiveData<Resource<PassStartSettingResponse>>

    fun resetPaymentPass(param: PaymentPassResetFinishParam): LiveData<Resource<PaymentPassResetResponse>>

    fun deleteFinger(param: FingerDeleteParam): LiveData<Resource<FingerDeleteResponse>>

    /**
     * Takes the finish-registration param, while queryFingerAuthResult takes the
     * finish-authentication one. Both report through the same FingerResultResponse type.
     */
    fun queryFingerResult(param: FingerFinishRegParam): LiveData<Resource<FingerResultResponse>>

    fun queryFingerAuthResult(param: FingerFinishAuthParam): LiveData<Resource<FingerResultResponse>>

    fun queryPassAndFingerStatus(param: PassAndFingerStatusParam): LiveData<Resource<PassAndFingerStatusResponse>>

    fun queryPassResult(param: PaymentPassFinishParam): LiveData<Resource<PassResultResponse>>

    fun updatePaymentPass(param: PaymentPassUpdateFinishParam): LiveData<Resource<PaymentPassUpdateResponse>>

    fun queryPaymentPassResult(param: PaymentPassAuthFinishParam): LiveData<Resource<PaymentPassResultResponse>>

    /**
     * Pairs with queryFingerAuthResult, which takes the FingerFinishAuthParam counterpart of this
     * call's FingerStartAuthParam.
     */
    fun startFingerAuth(param: FingerStartAuthParam): LiveData<Resource<FingerStartAuthResponse>>

    fun autoDeleteFinger(param: AutoDeleteFingerParam): LiveData<Resource<AutoDeleteFingerResponse>>

    fun startPassSettingByCode(param: PassSettingStartParam): LiveData<Resource<PassStartSettingResponse>>

    fun startFingerReg(param: FingerStartRegParam): LiveData<Resource<FingerStartRegResponse>>
}
