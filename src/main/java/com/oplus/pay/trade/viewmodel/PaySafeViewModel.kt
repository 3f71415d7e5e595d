/*
 * Holds the pay-safety state for one trade and passes tracking calls on to TradeTrackReporter.
 * That state is a status result, fingerprint-auth and password-setting results keyed by payment
 * code, a one-shot safety event and downgrade info. Each result map is one HashMap created in init
 * and then changed in place by the put, get and clear methods. The report methods do nothing for a
 * null request. Otherwise they add the request's processToken, mType and isAutoRenew to the
 * caller's fields.
 */
package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import pay.model.SingleLiveEvent
import com.oplus.pay.order.model.request.PaySafeParams
import pay.router.FingerAndPassStatusResult
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.observer.DownGradleInfo
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.oplus.pay.trade.usecase.PaySafeParamsBuilder

import java.util.HashMap

//交易中心安全类信息viewModel
class PaySafeViewModel : ViewModel() {
    /**
     * Starts as null and clearResults sets it back to null, so observers must handle null both
     * before the first load and after a clear.
     */
    val statusResult: MutableLiveData<Resource<FingerAndPassStatusResult>?> = MutableLiveData(null)
    /**
     * Both map fields have no initializer and get their HashMap in init. put and clear change that
     * map in place without setting value, so LiveData observers are not notified of those changes.
     */
    val fingerAuthResults: MutableLiveData<HashMap<String, Resource<FingerStartAuthResponse>?>>
    val passSettingResults: MutableLiveData<HashMap<String, Resource<PassStartSettingResponse>?>>
    val safeEvent = SingleLiveEvent<Boolean?>(null)

    /**
     * 降级信息
     */
    val downGradleInfoResult = MutableLiveData<Triple<Boolean, String?, DownGradleInfo?>?>(null)

    init {
        fingerAuthResults = MutableLiveData()
        fingerAuthResults.value = HashMap()
        passSettingResults = MutableLiveData()
        passSettingResults.value = HashMap()
    }

    fun getPaySafeParams(payType: String?, paymentCode: String): PaySafeParams {
        return PaySafeParamsBuilder.buildPaymentParams(payType, paymentCode)
    }

    /**
     * Empties both maps in place, keeping the same HashMap instances. safeEvent and
     * downGradleInfoResult are left as they are.
     */
    fun clearResults() {
        statusResult.value = null;
        fingerAuthResults.value?.clear()
        passSettingResults.value?.clear()
    }

    /**
     * 快捷支付配置缓存超时埋点
     */
    fun reportQuickPayConfigTimeout(request: PayRequest?, payType: String, bizNode: String, bizCode: String, bizResult: String,
                               bizErrorMsg: String, verifyType: String) {
        if (request != null) {
            TradeTrackReporter.reportQuickPayConfigTimeout(payType, request.processToken, bizNode, bizCode, bizResult, bizErrorMsg, verifyType,
                    request.mType, request.isAutoRenew)
        }
    }

    /**
     * 快捷支付配置缓存更新埋点
     */
    fun reportQuickPayConfigUpdate(request: PayRequest?, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String, verifyType: String) {
        if (request != null) {
            TradeTrackReporter.reportQuickPayConfigUpdate(request.processToken, bizNode, bizCode, bizResult, bizErrorMsg, verifyType,
                    request.mType, request.isAutoRenew)
        }
    }

    /**
     * 开始快捷支付配置缓存时埋点
     * 支付类型
     * 埋点信息
     */
    fun reportQuickPayConfigCache(request: PayRequest?, payTypes: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String) {
        if (request != null) {
            // Unlike the sibling reports, bizErrorMsg goes last here, after mType and isAutoRenew.
            TradeTrackReporter.reportQuickPayConfigCache(payTypes, request.processToken, bizNode, bizCode, bizResult,
                    request.mType, request.isAutoRenew, bizErrorMsg)
        }
    }

    fun reportQuickPayConfigCacheResult(request: PayRequest?, payTypes: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String, verifyType: String) {
        if (request != null) {
            TradeTrackReporter.reportQuickPayConfigCacheResult(payTypes, request.processToken, bizNode, bizCode, bizResult, bizErrorMsg, verifyType,
                    request.mType, request.isAutoRenew)
        }
    }

    /**
     * Returns null both for an unknown payment code and for one stored with a null resource.
     */
    fun getFingerAuthResult(paymentCode: String): Resource<FingerStartAuthResponse>? = fingerAuthResults.value?.get(paymentCode)

    fun getPassSettingResult(paymentCode: String): Resource<PassStartSettingResponse>? = passSettingResults.value?.get(paymentCode)

    /**
     * After this call the key maps to resource, even a null one. For example, putting r1 and then
     * r2 under "A" leaves getFingerAuthResult("A") returning r2.
     */
    fun putFingerAuthResult(paymentCode: String, resource: Resource<FingerStartAuthResponse>?) {
        if (fingerAuthResults.value?.containsKey(paymentCode) == true) {
            fingerAuthResults.value?.remove(paymentCode)
        }
        fingerAuthResults.value?.put(paymentCode, resource)
    }

    fun putPassSettingResult(paymentCode: String, resource: Resource<PassStartSettingResponse>?) {
        if (passSettingResults.value?.containsKey(paymentCode) == true) {
            passSettingResults.value?.remove(paymentCode)
        }
        passSettingResults.value?.put(paymentCode, resource)
    }
}
