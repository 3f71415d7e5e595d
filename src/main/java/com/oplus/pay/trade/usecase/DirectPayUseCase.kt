/*
 * Stateless helpers that link a PayRequest to the outcomes module: they build an OutcomesParam,
 * broadcast a result, start pay, pre-pay and sign outcome queries, and derive the transaction
 * type. buildOutcomesParam returns null without a BizExt, and each query method turns a null param
 * into an empty LiveData, so callers can chain the two without their own null checks.
 */
package com.oplus.pay.trade.usecase

import androidx.lifecycle.LiveData
import app.livedata.EmptyLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.TransType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.trade.model.PayRequest

object DirectPayUseCase {

    /**
     * Returns null when ext is null, so a param is never built without business extensions.
     * appPackage defaults to an empty string.
     */
    fun buildOutcomesParam(
        payType: String,
        payOrder: String,
        ext: BizExt?,
        appPackage: String = ""
    ): OutcomesParam? {
        if (ext != null) {
            return OutcomesParam(payType, appPackage, payOrder, bizExt = ext)
        }
        return null
    }

    /**
     * A null request or a null flag both count as not auto-renew.
     */
    fun isAutoRenewRequest(request: PayRequest?): Boolean {
        return request?.isAutoRenew ?: false
    }

    fun sendOutcomesBroadcast(
        request: PayRequest?,
        outcomesCode: OutcomesCode,
        screenType: String
    ) {
        // A null request sends no broadcast at all.
        request?.let {
            val extraInfo = BizExt(
                countryCode = request.mCountryCode,
                partnerCode = request.mPartnerId,
                partnerOrder = request.mPartnerOrder,
                screenType = screenType,
                processToken = request.processToken,
                source = request.mSource,
                prePayToken = request.prePayToken,
                schemePackageName = request.schemePackageName
            )
            // The auto-order channel fills the pay type position and the package name fills the
            // app package position. No pay order is passed here.
            val outcomesParam =
                OutcomesParam(request.mAutoOrderChannel, request.mPackageName, bizExt = extraInfo)
            PayLogUtil.logInfoWithTag(
                "DirectPayUseCase",
                " send broadcast"
            )
            OutcomesHelper.notifyResult(outcomesParam, outcomesCode)
        }
    }

    fun queryOutcomes(param: OutcomesParam?): LiveData<Resource<OutcomesResponse?>> {
        // A null param returns EmptyLiveData.empty(null) without calling OutcomesHelper.
        return param?.let { OutcomesHelper.queryOutcomes(it) } ?: EmptyLiveData.empty(null)
    }

    fun queryPrePayOutcomes(param: OutcomesParam?): LiveData<Resource<OutcomesPrePayResponse?>> {
        return param?.let { OutcomesHelper.queryPrePay(it) } ?: EmptyLiveData.empty(null)
    }

    fun querySignOutcomes(
        param: OutcomesParam?,
        transType: String?
    ): LiveData<Resource<OutcomesSignResponse?>> {
        return param?.let {
            // This sets transType on the caller's own param object before querying, so that object
            // keeps the new value afterwards.
            it.transType = transType
            OutcomesHelper.querySign(it)
        } ?: EmptyLiveData.empty(null)
    }

    /**
     * For example, an mAutoRenew equal to OrderType.SIGN.ori gives TransType.SIGN.type. A null
     * request or any unmatched value falls back to PAY.
     */
    fun getTransType(request: PayRequest?): String {
        val autoRenew = request?.mAutoRenew
        return when (autoRenew) {
            OrderType.SIGN.ori -> TransType.SIGN.type
            OrderType.SIGNANDPAY.ori -> TransType.SIGNANDPAY.type
            else -> TransType.PAY.type
        }
    }
}
