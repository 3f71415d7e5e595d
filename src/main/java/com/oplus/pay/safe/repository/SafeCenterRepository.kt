/*
 * Implements SafeCenterApi by adapting each remote safe-center call into the LiveData<Resource<T>>
 * shape that callers observe. Every method follows one path: it builds an anonymous
 * CommonBoundResource whose createSource passes the caller's param unchanged to the matching
 * SafeRemoteService method, then returns that resource's getLiveData(). The remote side emits
 * Resource<SuccessResponse<T>> while the returned LiveData carries Resource<T>, so removing the
 * SuccessResponse wrapper is left to CommonBoundResource. The only shared state is one lazily
 * created remote service per repository instance.
 */
package com.oplus.pay.safe.repository

import androidx.lifecycle.LiveData

import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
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

import com.oplus.pay.safe.repository.remote.SafeCenterRemote
import com.oplus.pay.safe.repository.remote.SafeRemoteService

/**
 * Holds no per-request state, so one instance can serve any number of calls. Each call gets its
 * own bound resource and LiveData.
 */
class SafeCenterRepository : SafeCenterApi {

    /**
     * Created on first use by whichever method runs first, then reused by all thirteen methods.
     * Kotlin's default lazy is synchronized, so concurrent first calls still share a single
     * SafeCenterRemote.
     */
    private val safeCenterRemote: SafeRemoteService by lazy { SafeCenterRemote() }

    override fun startPassSetting(param: PaymentPassAuthStartParam): LiveData<Resource<PassStartSettingResponse>> {
        // A new anonymous subclass is built on each call, so two calls with the same param produce
        // two independent LiveData streams. This class keeps no cache.
        return object : CommonBoundResource<PassStartSettingResponse>() {
            /**
             * createSource is not called here. The remote request starts only when
             * CommonBoundResource invokes it, and the param reaches it through the anonymous
             * object's closure.
             */
            override fun createSource(): LiveData<Resource<SuccessResponse<PassStartSettingResponse>>> {
                return safeCenterRemote.startPassSetting(param)
            }
        }.getLiveData()
    }

    override fun resetPaymentPass(param: PaymentPassResetFinishParam): LiveData<Resource<PaymentPassResetResponse>> {
        return object : CommonBoundResource<PaymentPassResetResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PaymentPassResetResponse>>> {
                return safeCenterRemote.resetPaymentPass(param)
            }
        }.getLiveData()
    }

    override fun deleteFinger(param: FingerDeleteParam): LiveData<Resource<FingerDeleteResponse>> {
        return object : CommonBoundResource<FingerDeleteResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FingerDeleteResponse>>> {
                return safeCenterRemote.deleteFinger(param)
            }
        }.getLiveData()
    }

    override fun queryFingerResult(param: FingerFinishRegParam): LiveData<Resource<FingerResultResponse>> {
        return object : CommonBoundResource<FingerResultResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FingerResultResponse>>> {
                // The remote method is named getFingerResult, not queryFingerResult. It takes the
                // finish-registration param, unlike queryFingerAuthResult below.
                return safeCenterRemote.getFingerResult(param)
            }
        }.getLiveData()
    }

    override fun queryFingerAuthResult(param: FingerFinishAuthParam): LiveData<Resource<FingerResultResponse>> {
        return object : CommonBoundResource<FingerResultResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FingerResultResponse>>> {
                // Routes to getFingerResultStatus. Although it returns the same
                // FingerResultResponse as queryFingerResult, it is a separate remote call driven
                // by the finish-authentication param.
                return safeCenterRemote.getFingerResultStatus(param)
            }
        }.getLiveData()
    }

    override fun queryPassAndFingerStatus(param: PassAndFingerStatusParam): LiveData<Resource<PassAndFingerStatusResponse>> {
        return object : CommonBoundResource<PassAndFingerStatusResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PassAndFingerStatusResponse>>> {
                return safeCenterRemote.getPassAndFingerStatus(param)
            }
        }.getLiveData()
    }

    override fun queryPassResult(param: PaymentPassFinishParam): LiveData<Resource<PassResultResponse>> {
        return object : CommonBoundResource<PassResultResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PassResultResponse>>> {
                return safeCenterRemote.getPassResult(param)
            }
        }.getLiveData()
    }

    override fun updatePaymentPass(param: PaymentPassUpdateFinishParam): LiveData<Resource<PaymentPassUpdateResponse>> {
        return object : CommonBoundResource<PaymentPassUpdateResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PaymentPassUpdateResponse>>> {
                return safeCenterRemote.updatePaymentPass(param)
            }
        }.getLiveData()
    }

    override fun queryPaymentPassResult(param: PaymentPassAuthFinishParam): LiveData<Resource<PaymentPassResultResponse>> {
        return object : CommonBoundResource<PaymentPassResultResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PaymentPassResultResponse>>> {
                // The name changes at the remote boundary: queryPaymentPassResult calls
                // getPaymentPassResult.
                return safeCenterRemote.getPaymentPassResult(param)
            }
        }.getLiveData()
    }

    override fun startFingerAuth(param: FingerStartAuthParam): LiveData<Resource<FingerStartAuthResponse>> {
        return object : CommonBoundResource<FingerStartAuthResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FingerStartAuthResponse>>> {
                return safeCenterRemote.startFingerAuth(param)
            }
        }.getLiveData()
    }

    override fun autoDeleteFinger(param: AutoDeleteFingerParam): LiveData<Resource<AutoDeleteFingerResponse>> {
        return object : CommonBoundResource<AutoDeleteFingerResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<AutoDeleteFingerResponse>>> {
                return safeCenterRemote.autoDeleteFinger(param)
            }
        }.getLiveData()
    }

    override fun startPassSettingByCode(param: PassSettingStartParam): LiveData<Resource<PassStartSettingResponse>> {
        return object : CommonBoundResource<PassStartSettingResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PassStartSettingResponse>>> {
                // Goes to startPassModify, not startPassSetting, yet yields the same
                // PassStartSettingResponse type, so observers of either entry point can share
                // handling code.
                return safeCenterRemote.startPassModify(param)
            }
        }.getLiveData()
    }

    /**
     * Same shape as every other method. Adding an operation means declaring it in SafeCenterApi,
     * providing the remote method, and repeating this wrapper with the new response type.
     */
    override fun startFingerReg(param: FingerStartRegParam): LiveData<Resource<FingerStartRegResponse>> {
        return object : CommonBoundResource<FingerStartRegResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FingerStartRegResponse>>> {
                return safeCenterRemote.startFingerReg(param)
            }
        }.getLiveData()
    }

}
