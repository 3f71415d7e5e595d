/*
 * Forwards quick-pay, payment-password and passkey actions from the screen to singleton use cases,
 * and holds no per-call state of its own. Results come back through the caller's callbacks or
 * through the LiveData that loadPayTypeList returns, not through this class. getQuickPayConfig and
 * getQuickPayParams return the FingerprintAuthService and PaymentPassService types that
 * authPaymentPass, checkPasskeySupport and registerPasskey take as parameters. Many of the
 * remaining methods only pass tracking or report arguments on unchanged.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.livedata.EmptyLiveData

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.usecase.FreePwdPayUseCase
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import com.oplus.pay.subscription.usecase.QuickPayPasskeyUseCase
import com.oplus.pay.subscription.usecase.QuickPayPaymentPassUseCase

import account.ChannelAppInstallResult
import account.OpenQuickPaySourceData
import account.PwdAuthResult

import mo.FingerprintAuthService
import mo.PaymentPassService

import json.GsonHolder as JsonSerializer

import java.lang.ref.SoftReference

import kotlin.Pair

open class QuickPayViewModel: ViewModel() {
    val payStateLiveData = MutableLiveData<OpenQuickPaySourceData?>(null)

    val authResultLiveData = MutableLiveData<Pair<Boolean, String?>?>(null)

    val supportResultLiveData = MutableLiveData<Boolean?>(null)

    /**
     * 调起支付密码验证
     */
    public fun authPaymentPass(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassService: PaymentPassService?,
        safeParam: String,
        openQuickPaySourceData: OpenQuickPaySourceData? = null,
        extra: QuickPaySubscriptionExtra?,
        authResultCallbackFunc: (PwdAuthResult?, Boolean?, String?, String?) -> Unit,
        userCancelCallbackFunc: (String?, String?) -> Unit,
        loadingDialogFunc: ((LoadingDialogType?) -> Unit)? = null
    ) {
        // With a null extra nothing is started, so none of the callbacks is ever invoked and the
        // caller gets no result at all; callers must not wait on one in that case.
        if(extra == null){
            PayLogUtil.logErrorWithTag("QuickPayViewModel", "authPaymentPass#subscriptionExtra is null")
            return
        }
        // needCreatePass is fixed to true, so every payment-password check started from here sets
        // that flag. sourceData may still be null, since it defaults to null.
        QuickPayPaymentPassUseCase.authPaymentPass(
            activity = activity,
            owner = owner,
            paymentPassService = paymentPassService,
            sourceData = openQuickPaySourceData,
            extra = extra,
            safeParam = safeParam,
            authResultCallback = authResultCallbackFunc,
            userCancelCallback = userCancelCallbackFunc,
            loadingCallback = loadingDialogFunc,
            needCreatePass = true
        )
    }

    /**
     * 查询是否支持 passkey
     */
    fun checkPasskeySupport(
        fingerprintService: FingerprintAuthService?,
        supportResultCallbackFunc: (Boolean) -> Unit,
    ){
        // The callback is passed straight through, so when and on which thread it runs is decided
        // by the use case.
        QuickPayPasskeyUseCase.checkCapacity(fingerprintService,supportResultCallbackFunc)
    }

    /**
     * 检查渠道应用是否已安装
     */
    fun openQuickPay(
        activity: Activity,
        channelId: String,
        channelAppPkg: String,
        processToken: String,
        appInstallCallbackRef: SoftReference<(ChannelAppInstallResult) -> Unit>,
    ){
        // Because the callback is held only through a SoftReference, the runtime may clear it
        // under memory pressure, and the install result then has no receiver; the caller must keep
        // its own strong reference for as long as it needs the result.
        OpenQuickPayUseCase.checkChannelAppInstall(activity,channelId, channelAppPkg, processToken, appInstallCallbackRef)
    }

    /**
     * 查询渠道是否支持
     */
    fun isChannelSupported(channelId: String): Boolean {
        return PayTypeListViewUseCase.isChannelSupported(channelId)
    }

    fun tryOpenQuickPay(
        activity: ComponentActivity,
        payType: String?,
        notifyPkg: String?,
        orderInfo: OrderInfo?,
        orderId: String?,
        hasFingerprint: Boolean,
    ): Boolean {
        // The use case's Boolean is returned unchanged, so its meaning is defined there.
        return OpenQuickPayUseCase.checkSafeTip(activity, payType, notifyPkg, orderInfo, orderId, hasFingerprint)
    }

    /**
     * 检测是否是自动扣款支付类型
     * token 与 processToken 相等且非空
     */
    fun isSameAutoDebit(token: String?, processToken: String?): Boolean {
        // Examples: "a1" and "a1" give true; "a1" and "b2" give false; null and null are equal but
        // fail the emptiness guard, so they give false; "" and "" also give false.
        val result = token == processToken && !processToken.isNullOrEmpty()
        PayLogUtil.logInfoWithTag("QuickPayViewModel","checkSameAutoDebit#checkResult:${result}   \n processToken:${processToken} \ntoken：${token}")
        return result
    }

    public fun refreshPayType(reqpkg: String, payType: String, token: String){
        // Only records a trace with these three values; the pay type list itself is not reloaded
        // here.
        PayTypeListViewUseCase.traceAuthPage(reqpkg, payType, token)
    }

    /**
     * 点击事件
     */
    public fun handleClick(click: String, from: String){
        OpenQuickPayUseCase.trackClick(click, from)
    }

    public fun startQuickPay(){
        // Only records a default tracking event; no payment flow is started.
        OpenQuickPayUseCase.trackDefault()
    }

    public fun stopQuickPay(){
        // Only records a pay-page tracking event; nothing running is stopped.
        OpenQuickPayUseCase.trackPayPage()
    }

    /**
     * 勾选方式
     */
    public fun selectSupportPayType(supportPayType: SupportPayment, subscriptionExtra: QuickPaySubscriptionExtra?){
        // Selecting a payment and confirming it are traced through two different use-case calls,
        // so callers must use this one for selection and confirmSupportPayType for confirmation.
        PayTypeListViewUseCase.traceSupportPayment(supportPayType, subscriptionExtra)
    }

    /**
     * 确认方式
     */
    public fun confirmSupportPayType(supportPayType: SupportPayment, subscriptionExtra: QuickPaySubscriptionExtra?){
        PayTypeListViewUseCase.traceSupportPaymentToken(supportPayType, subscriptionExtra)
    }

    public fun requestPayChannel(processToken: String, payType: String, channel: String, country: String){
        // Forwards the channel and country only as a trace; no channel request is sent from this
        // method.
        PayTypeListViewUseCase.traceChannelCountry(processToken, payType, channel, country)
    }

    public fun reportPayType(processToken: String, payType: String, from: String){
        // Reports the start of a payment for this processToken and payType; from identifies where
        // the action came from.
        FreePwdPayUseCase.reportPayStart(processToken, payType, from)
    }

    public fun loadPayTypeList(
        activity: Activity?,
        token: String?,
        payType: String,
        contractId: String?,
        country: String,
        payChannel: String?,
        payAppCode: String?,
        paySign: Boolean?,
        payId: String?,
        bisTraceId: String?,
        productId: String?
    ): LiveData<Resource<String>> {
        // Without an activity, goAutoDebitV2 is never called and an EmptyLiveData is returned
        // instead, so observers must tolerate a source that brings no order data.
        if (activity != null) {
            // All arguments, including nulls, are passed on unchanged, and the returned LiveData
            // is the use case's own.
            return PayTypeListViewUseCase.goAutoDebitV2(activity, token, payType, contractId, country, payChannel, payAppCode, paySign, payId, bisTraceId, productId)
        }
        return EmptyLiveData.create(null)
    }

    public fun getQuickPayConfig(activity: Activity?): FingerprintAuthService?{
        // Returns the FingerprintAuthService obtained from getSafeHelper; a null activity is
        // passed on, and handling it is up to the use case.
        return OpenQuickPayUseCase.getSafeHelper(activity)
    }

    public fun getQuickPayParams(activity: Activity?): PaymentPassService?{
        // Returns the PaymentPassService obtained from getFingerprintHelper, which is the service
        // authPaymentPass and registerPasskey expect.
        return (OpenQuickPayUseCase.getFingerprintHelper(activity))
    }

    /**
     * 发送 unbindBank 广播
     */
    fun unbindBank() {
        // The cancel-all trace is recorded before the broadcast is sent.
        PayTypeListViewUseCase.traceCancelAll()
        // A local broadcast reaches only receivers registered in this process with
        // LocalBroadcastManager for the same action string. The Boolean that sendBroadcast returns
        // to say whether any receiver matched is ignored.
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent().apply {
            action = "com.oplus.pay.action.unbindBank"
        }
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * 调起 passkey 注册
     */
    fun registerPasskey(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        fingerprintService: FingerprintAuthService?,
        paymentPassService: PaymentPassService?,
        subscriptionExtra: QuickPaySubscriptionExtra?,
        cancelProcessFunc: () -> Unit,
        showGotoBindFingerDialogFunc: () -> MutableLiveData<Boolean>,
        refreshPasskeyRegisterStatusFunc: (Resource<FingerResultResponse>) -> Unit,
        loadingDialogFunc: ((LoadingDialogType?) -> Unit)?,
        resultFunc: (() -> Unit)?
    ){
        // The safe parameters are serialized into a JSON string built from the device id and ouid,
        // and that string is what the passkey use case receives.
        val safeParamStr = JsonSerializer.toJson(
            SafeParam(
                guid = DeviceInfoHelper.getDeviceId(),
                ouid = DeviceInfoHelper.getOuid()
            )
        )
        // A missing extra or bizExt yields empty strings, not nulls. For example, an extra with
        // token "t" and no bizExt gives token "t", processToken "" and countryCode "".
        val token = subscriptionExtra?.token ?: ""
        val processToken = subscriptionExtra?.bizExt?.processToken ?: ""
        val countryCode = subscriptionExtra?.bizExt?.countryCode ?: ""
        // Unlike authPaymentPass, a null subscriptionExtra does not stop the flow; it is passed on
        // as it is. resultFunc is handed over as startPasskeyRegisterFun.
        QuickPayPasskeyUseCase.registerFinger(
            owner,
            activity,
            fingerprintService,
            paymentPassService,
            subscriptionExtra,
            safeParamStr,
            token,
            processToken,
            countryCode,
            showGotoBindFingerDialogFunc = showGotoBindFingerDialogFunc,
            refreshPasskeyRegisterStatusFunc = refreshPasskeyRegisterStatusFunc,
            cancelProcessFunc = cancelProcessFunc,
            loadingDialogFunc = loadingDialogFunc,
            startPasskeyRegisterFun = resultFunc
        )
    }

}
