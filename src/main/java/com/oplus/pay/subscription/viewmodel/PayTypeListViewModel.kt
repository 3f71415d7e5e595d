/*
 * Holds the UI state for a pay-type list screen and passes each request straight to
 * PayTypeListViewUseCase. Query methods return the use case's LiveData of Resource unchanged, so
 * callers observe that LiveData for results, and this ViewModel keeps no copy. The other methods
 * only pass their strings to the use case's trace functions, and unbindBankAndNotify also sends an
 * in-process broadcast. This class never writes the public LiveData fields or selectedToken. Views
 * that share this ViewModel set and observe them, and they are its only shared state.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.model.SinglePaymentLimitParams
import com.oplus.pay.subscription.model.request.FreePwdUnSignParam
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.request.SortSignInfoParam
import com.oplus.pay.subscription.model.response.FreePwdUnSignInfo
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import account.SingleLiveEvent

open class PayTypeListViewModel : ViewModel() {

    /**
     * Starts at false rather than null, so observers get a definite value as soon as they
     * subscribe.
     */
    val loading = MutableLiveData(false)
    /**
     * A plain var rather than LiveData, so changes to it cannot be observed, and it stays empty
     * until a caller assigns a token.
     */
    var selectedToken = ""
    val userBindPayment = SingleLiveEvent<UserBindPayment?>(null)
    /**
     * Starts null even though the list type is non-null, so observers must handle a null first
     * value.
     */
    val singlePaymentLimitLevels = MutableLiveData<List<SinglePaymentLimitLevel>>(null)
    val paymentFlags = SingleLiveEvent<Pair<Boolean?, Boolean?>?>(null)
    val confirmFlag = SingleLiveEvent<Boolean?>(null)
    val payResult = MutableLiveData<Triple<Boolean?, String?, String?>?>(null)

    fun getPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>> =
        PayTypeListViewUseCase.getPayTypes(payTypes)

    fun unsignFreePwd(freePassword: FreePwdUnSignParam): LiveData<Resource<FreePwdUnSignInfo>> =
        PayTypeListViewUseCase.unsignFreePwd(freePassword)

    fun startPayTypeSetting(activity: Activity) {
        PayTypeListViewUseCase.sendSettingStatus(activity)
    }

    /**
     * The cancel trace is recorded first and the broadcast goes out after it. Passing
     * applicationContext keeps the process-wide LocalBroadcastManager from holding this activity.
     */
    fun unbindBankAndNotify(activity: Activity) {
        PayTypeListViewUseCase.traceCancelAll()
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(activity.applicationContext)
        // The intent carries only its action and no extras, and only receivers registered with
        // LocalBroadcastManager for this action in this process get it.
        val intent = Intent("com.oplus.pay.action.unbindBank")
        localBroadcastManager.sendBroadcast(intent)
    }

    fun sortSignInfo(params: SortSignInfoParam): LiveData<Resource<Any>> =
        PayTypeListViewUseCase.sortSignInfo(params)

    fun getMarketingMessage(params: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> =
        PayTypeListViewUseCase.getMarketingMessage(params)

    fun querySinglePaymentLimit(params: SinglePaymentLimitParams): LiveData<Resource<Any>> =
        PayTypeListViewUseCase.querySinglePaymentLimit(params)

    /**
     * Only passes both strings to traceSelectPayType, and no list state in this ViewModel changes.
     */
    fun refreshPayTypeListAsync(payTypeList: String, processToken: String) {
        PayTypeListViewUseCase.traceSelectPayType(payTypeList, processToken)
    }

    fun refreshPayTypeList(payTypeList: String, processToken: String) {
        PayTypeListViewUseCase.tracePayTypeList(payTypeList, processToken)
    }

    /**
     * Only records traceUnbindEntry, and the unbind broadcast is sent by unbindBankAndNotify
     * instead.
     */
    fun unbindBankCard(unbindId: String, token: String) {
        PayTypeListViewUseCase.traceUnbindEntry(unbindId, token)
    }

    fun unbindPayType(unbindId: String, token: String) {
        PayTypeListViewUseCase.traceUnbindCancel(unbindId, token)
    }

    fun addPayType(reqpkg: String, token: String, addPaytype: String) {
        PayTypeListViewUseCase.traceAddPayType(reqpkg, token, addPaytype)
    }

    fun reportQuotaPayType(reqpkg: String, paytype: String, quota: String, token: String) {
        PayTypeListViewUseCase.traceQuota(reqpkg, paytype, quota, token)
    }

    fun reportQuotaResult(reqpkg: String, paytype: String, quota: String, token: String, resultId: String) {
        PayTypeListViewUseCase.traceQuotaResult(reqpkg, paytype, quota, token, resultId)
    }

    fun reportPayTypeClick(reqpkg: String, paytype: String, btnId: String, token: String) {
        PayTypeListViewUseCase.traceButtonClick(reqpkg, paytype, btnId, token)
    }

    fun sendPayTypeToken(reqpkg: String, payType: String, token: String) {
        PayTypeListViewUseCase.traceDialogOpen(reqpkg, payType, token)
    }

    fun sendPayTypeCheck(reqpkg: String, paytype: String, token: String) {
        PayTypeListViewUseCase.traceActionPage(reqpkg, paytype, token)
    }

    /**
     * Like the method below, this only records a trace with the token first and the country code
     * second, and no pay types are loaded here.
     */
    fun updatePayTypesForCountry(processToken: String, countryCode: String) {
        PayTypeListViewUseCase.traceCountryChange(processToken, countryCode)
    }

    fun queryPayTypesForCountry(processToken: String, countryCode: String) {
        PayTypeListViewUseCase.traceProcessCountry(processToken, countryCode)
    }

}
