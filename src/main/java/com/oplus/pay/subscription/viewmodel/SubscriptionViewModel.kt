/*
 * Holds state for the main subscription screen and passes its calls to SubscriptionUseCase and
 * OpenQuickPayUseCase. The load and verify methods each return the use case's LiveData of Resource
 * unchanged, and the view observes it. The report, track and check methods pass their strings to a
 * matching use case call and return nothing. Setup comes in two calls: initApplication passes the
 * Application and channel to initPlatform, and initialize passes a Context to initSafeCenterAsync.
 * Nothing here writes the LiveData fields; callers set and observe them.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.SingleLiveEvent
import com.oplus.pay.basic.Resource
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.Points
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.request.IdentityVerifyParam
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.response.BillListResponse
import com.oplus.pay.subscription.model.response.IdentityVerifyResponse
import com.oplus.pay.subscription.model.response.InvoiceCenter
import com.oplus.pay.subscription.model.response.PaymentMethodAndManager
import com.oplus.pay.subscription.model.response.PaymentSettings
import com.oplus.pay.subscription.model.response.PointsResponse
import com.oplus.pay.subscription.model.response.ProcessTokenInfo
import com.oplus.pay.subscription.model.response.SubscribeAndOrder
import com.oplus.pay.subscription.model.response.SubscribeMenuListResponse
import com.oplus.pay.subscription.model.response.VirtualAsset
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import mo.PaymentPassService

class SubscriptionViewModel : ViewModel() {

    /**
     * The initial value is false, not null, but the Boolean? type argument allows null to be set
     * later.
     */
    val loadingState = SingleLiveEvent<Boolean?>(false)

    /**
     * Holds null until a caller sets it, even though the type argument is non-null, so readers
     * need a null check.
     */
    val subscriptionExtra = MutableLiveData<SubscriptionExtra>(null)
    val menuExtra = MutableLiveData<MenuExtra>(null)
    val processTokenInfo = MutableLiveData<ProcessTokenInfo>(null)
    val agreementChecked = MutableLiveData<Boolean>(null)
    /**
     * Inferred as Boolean from its false initial value, like autoRenewEnabled and quickPayReady.
     */
    val tipText = MutableLiveData(false)
    val unsignSuccess = MutableLiveData<Boolean>(null)
    val payText = MutableLiveData<String>(null)
    /**
     * These result holders take nullable type arguments, so setting null clears them.
     */
    val paymentMethods = MutableLiveData<PaymentMethodAndManager?>(null)
    val subscribeAndOrder = MutableLiveData<SubscribeAndOrder?>(null)
    val virtualAsset = MutableLiveData<VirtualAsset?>(null)
    val paymentSettings = MutableLiveData<PaymentSettings?>(null)
    val invoiceCenter = MutableLiveData<InvoiceCenter?>(null)
    val marketingText = MutableLiveData<MarketingTextResponse?>(null)
    val autoRenewEnabled = MutableLiveData(false)
    val quickPayReady = MutableLiveData(false)
    val payId = MutableLiveData<String>(null)

    fun loadBizConfig(param: BizConfigParam): LiveData<Resource<BizConfigInfo>> {
        return SubscriptionUseCase.queryBizConfig(param)
    }

    fun loadSubscribeMenu(params: MenuTree): LiveData<Resource<SubscribeMenuListResponse>> {
        return SubscriptionUseCase.querySubscribeMenuList(params)
    }

    /**
     * The activity may be null. The caller gets whatever getFingerprintHelper returns and must
     * check it for null.
     */
    fun getQuickPayHandler(activity: Activity?): PaymentPassService? {
        return OpenQuickPayUseCase.getFingerprintHelper(activity)
    }

    fun loadPoints(points: Points): LiveData<Resource<PointsResponse>> {
        return SubscriptionUseCase.queryPoints(points)
    }

    /**
     * @param countryCode 国家代码
     */
    fun loadProcessToken(token: String, countryCode: String): LiveData<Resource<ProcessTokenInfo>> {
        // The result is not copied into processTokenInfo here. A caller that needs it there must
        // set it.
        return SubscriptionUseCase.queryProcessToken(token, countryCode)
    }

    fun loadBillList(
        processToken: String,
        countryCode: String,
        pageStartIndex: Int?,
        billType: String?,
        pageSize: String?,
        functionId: Long?
    ): LiveData<Resource<BillListResponse>> {
        // Arguments pass through by position, and the four nullable paging and filter values are
        // sent as null when absent. pageSize is a String while pageStartIndex is an Int.
        return SubscriptionUseCase.getBillList(
            processToken,
            countryCode,
            pageStartIndex,
            billType,
            pageSize,
            functionId
        )
    }

    /**
     * The payload is typed as Any. unsignSuccess is not updated by this call.
     */
    fun unsignAutoRenew(params: AutoRenewUnsign): LiveData<Resource<Any>> {
        return SubscriptionUseCase.autoRenewUnsign(params)
    }

    fun loadMarketingText(params: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>> {
        return SubscriptionUseCase.queryMarketingText(params)
    }

    fun verifyIdentity(params: IdentityVerifyParam): LiveData<Resource<IdentityVerifyResponse>> {
        return SubscriptionUseCase.verifyIdentity(params)
    }

    /**
     * Returns the legacy fingerprint device check directly and adds no other condition.
     */
    fun isQuickPayEnabled(): Boolean {
        return OpenQuickPayUseCase.isLegacyFingerprintDevice()
    }

    fun initialize(context: Context) {
        SubscriptionUseCase.initSafeCenterAsync(context)
    }

    /**
     * channel may be null and is passed on as is.
     */
    fun initApplication(application: Application, channel: String?) {
        SubscriptionUseCase.initPlatform(application, channel)
    }

    /**
     * Only calls trackReqPkgFunction with the same three strings. Nothing is returned or stored.
     */
    fun checkSubscription(reqpkg: String, functionId: String, token: String) {
        SubscriptionUseCase.trackReqPkgFunction(reqpkg, functionId, token)
    }

    fun refreshSubscription(token: String) {
        SubscriptionUseCase.trackTokenEvent(token)
    }

    fun reportQuickPayStatus(quickPayStatus: String, code: String, message: String) {
        SubscriptionUseCase.trackQuickPayStatus(quickPayStatus, code, message)
    }

    /**
     * This method, reportPayCancel, reportPayClick and reportPaySuccess each pass reqpkg and then
     * token to a different SubscriptionUseCase call. Both are Strings, so the order matters.
     */
    fun onPayResult(reqpkg: String, token: String) {
        SubscriptionUseCase.trackReqPkgToken(reqpkg, token)
    }

    fun reportPayCancel(reqpkg: String, token: String) {
        SubscriptionUseCase.trackReqPkgAuth(reqpkg, token)
    }

    fun reportPayClick(reqpkg: String, token: String) {
        SubscriptionUseCase.trackReqPkgLink(reqpkg, token)
    }

    fun reportPaySuccess(reqpkg: String, token: String) {
        SubscriptionUseCase.trackReqPkgSign(reqpkg, token)
    }

    fun reportTextClick(reqpkg: String, token: String, text: String, trackId: String) {
        SubscriptionUseCase.trackReqPkgText(reqpkg, token, text, trackId)
    }

    fun trackEntrance(from: String) {
        SubscriptionUseCase.trackFromPage(from)
    }

    fun reportCommodityStatus(commodityName: String, status: String, token: String) {
        SubscriptionUseCase.trackCommodityStatus(commodityName, status, token)
    }

    fun reportCommodityClick(commodityName: String, status: String, btnId: String, token: String) {
        SubscriptionUseCase.trackCommodityButton(commodityName, status, btnId, token)
    }

    /**
     * paytype comes before code and message in the forwarded call.
     */
    fun reportPayError(token: String, paytype: String, code: String, message: String) {
        SubscriptionUseCase.trackPayFailure(token, paytype, code, message)
    }

    fun reportPayType(token: String, paytype: String) {
        SubscriptionUseCase.trackPayTypeSelect(token, paytype)
    }

    /**
     * Made public from protected so it can be called directly. It adds nothing beyond the base
     * ViewModel cleanup.
     */
    public override fun onCleared() {
        super.onCleared()
    }
}
