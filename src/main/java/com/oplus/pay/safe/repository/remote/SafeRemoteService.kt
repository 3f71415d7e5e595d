/*
 * Declares the remote calls behind payment password and fingerprint management. Each call takes
 * one request param object and returns a LiveData that emits a Resource wrapping a SuccessResponse
 * of a call-specific response model. The calls fall into three groups: start calls that open a
 * password setting, modification, fingerprint registration or authentication session; finish calls
 * that fetch the outcome of a password or fingerprint step; and standalone calls for status
 * lookup, fingerprint deletion, and password update or reset. The interface itself holds no state
 * and enforces no order between a start call and its matching finish call.
 */
package com.oplus.pay.safe.repository.remote

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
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

/**
 * Results are never returned directly, so a caller reads each outcome by observing the returned
 * LiveData, with the Resource wrapper carrying the call's state around the SuccessResponse
 * payload. Similar-looking calls are told apart only by their param types. getFingerResult and
 * getFingerResultStatus both yield FingerResultResponse, but one takes the registration finish
 * param and the other the authentication finish param. getPassResult and getPaymentPassResult take
 * PaymentPassFinishParam and PaymentPassAuthFinishParam and return different models, so swapping
 * them changes which request is built.
 */
interface SafeRemoteService {

    /**
     * 准备开启设置支付密码的会话。
     * @param param 请求参数
     * @return LiveData<PassStartSettingResponse>[Resource]
     */
    fun startPassSetting(param: PaymentPassAuthStartParam): LiveData<Resource<SuccessResponse<PassStartSettingResponse>>>

    /**
     * 准备开启修改支付密码的会话。
     * @param param 请求参数
     * @return LiveData<PassStartSettingResponse>[Resource]
     */
    fun startPassModify(param: PassSettingStartParam): LiveData<Resource<SuccessResponse<PassStartSettingResponse>>>

    /**
     * 获取输入密码的结果。
     * @param param 请求参数
     * @return LiveData<PassResultResponse>[Resource]
     */
    fun getPassResult(param: PaymentPassFinishParam): LiveData<Resource<SuccessResponse<PassResultResponse>>>

    /**
     * 获取指纹录入的启用结果。
     * @param param 接口所需的参数
     * @return LiveData<FingerResultResponse>[Resource]
     */
    fun getFingerResult(param: FingerFinishRegParam): LiveData<Resource<SuccessResponse<FingerResultResponse>>>

    /**
     * 获取指纹认证的结果状态。
     * @param param 接口所需参数
     * @return LiveData<FingerResultResponse>[Resource]
     */
    fun getFingerResultStatus(param: FingerFinishAuthParam): LiveData<Resource<SuccessResponse<FingerResultResponse>>>

    /**
     * 准备开始接受指纹录入的会话。
     * @param param 接口所需参数
     * @return LiveData<FingerStartRegResponse>[Resource]
     */
    fun startFingerReg(param: FingerStartRegParam): LiveData<Resource<SuccessResponse<FingerStartRegResponse>>>

    /**
     * 准备开始接受指纹认证的会话。
     * @param param 接口所需参数
     * @return LiveData<FingerStartAuthResponse>[Resource]
     */
    fun startFingerAuth(param: FingerStartAuthParam): LiveData<Resource<SuccessResponse<FingerStartAuthResponse>>>

    /**
     * 获取用户的支付密码和指纹是否启用状态。
     * @param param 接口所需参数
     * @return LiveData<PassAndFingerStatusResponse>[Resource]
     */
    fun getPassAndFingerStatus(param: PassAndFingerStatusParam): LiveData<Resource<SuccessResponse<PassAndFingerStatusResponse>>>

    /**
     * 自动删除旧指纹。
     * @param param 接口所需参数
     * @return LiveData<AutoDeleteFingerResponse>[Resource]
     */
    fun autoDeleteFinger(param: AutoDeleteFingerParam): LiveData<Resource<SuccessResponse<AutoDeleteFingerResponse>>>

    /**
     * 删除指纹。
     * @param param 接口所需参数
     * @return LiveData<FingerDeleteResponse>[Resource]
     */
    fun deleteFinger(param: FingerDeleteParam): LiveData<Resource<SuccessResponse<FingerDeleteResponse>>>

    /**
     * 更新支付密码。
     * @param param 接口所需参数
     * @return LiveData<PaymentPassUpdateResponse>[Resource]
     */
    fun updatePaymentPass(param: PaymentPassUpdateFinishParam): LiveData<Resource<SuccessResponse<PaymentPassUpdateResponse>>>

    /**
     * 获取输入密码的结果。
     * @param param 接口所需参数
     * @return LiveData<PaymentPassResultResponse>[Resource]
     */
    fun getPaymentPassResult(param: PaymentPassAuthFinishParam): LiveData<Resource<SuccessResponse<PaymentPassResultResponse>>>

    /**
     * 重置支付密码。
     * @param param 接口所需参数
     * @return LiveData<PaymentPassResetResponse>[Resource]
     */
    fun resetPaymentPass(param: PaymentPassResetFinishParam): LiveData<Resource<SuccessResponse<PaymentPassResetResponse>>>
}
