/*
 * Serves pay-SDK provider calls in two ways: it sends a local notify broadcast, and it turns a
 * PayRequest into PayParameters before asking the preload use case for cashier marketing config.
 * The broadcast action is a fixed prefix joined with the notify id, so only receivers registered
 * for that exact action get it. getCashierMarketing passes its flags through unchanged and returns
 * the use case's LiveData. The private conversion helper is the only place where request fields
 * are copied.
 */
package app.marketing.provider

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.usecase.PreLoadUseCase
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.provider.IPpSdkProvider

/**
 * Registered under this route path so it can be looked up through ARouter.
 */
@Route(path = "/pp_sdk/marketing/provider")
class MarketingProvider : IPpSdkProvider {

    /**
     * Does nothing, so calling it has no effect on the other methods.
     */
    override fun init(context: Context?) {
    }

    override fun openCashier(context: Context?, notifyId: String?) {
        // With no context there is no broadcast manager to send through, so the call returns
        // quietly.
        if(context == null){
            return
        }
        PayLogUtil.logInfo("notifyFinishActivity: $notifyId")
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.sendBroadcast(Intent().apply {
            // A null notifyId is appended as the text "null", which gives its own distinct action
            // string.
            action = "com.oplus.pay.pp.sdk.receiver.TradeCenterNotifyReceiver" + notifyId
        })
    }

    /**
     * 获取营销配置信息
     */
    override fun getCashierMarketing(
        payRequest: PayRequest?,
        extend: String?,
        isFold: Boolean,
        showResultPage: Boolean,
        isNetPayChannel: Boolean?,
        canNotRefreshAny: Boolean?,
        isLegacy: Boolean?,
        countDownSeconds: String?,
        targetPackage: String?
    ): LiveData<Resource<CashierMarketingResponse>> {
        // A null request yields null parameters, which are still passed on to the use case.
        val payParams = payRequest?.toPayParameters()
        return PreLoadUseCase.preLoadMarketingConfig(
            payParams,
            extend,
            isFold,
            showResultPage,
            isNetPayChannel,
            canNotRefreshAny,
            isLegacy,
            countDownSeconds,
            targetPackage
        )
    }

    /**
     * Copies each listed field one-to-one into a fresh PayParameters. A PayRequest field not named
     * here is not carried over, so new fields must be added to this list.
     */
    private fun PayRequest.toPayParameters(): PayParameters {
        val payParameters = PayParameters()
        payParameters.prePayToken = this.prePayToken
        payParameters.mCountryCode = this.mCountryCode
        payParameters.mCurrencyCode = this.mCurrencyCode
        payParameters.mPartnerId = this.mPartnerId
        payParameters.mAppId = this.mAppId
        payParameters.mToken = this.mToken
        payParameters.mNotifyUrl = this.mNotifyUrl
        payParameters.mChannelId = this.mChannelId
        payParameters.mPackageName = this.mPackageName
        payParameters.mProductName = this.mProductName
        payParameters.mProductDesc = this.mProductDesc
        payParameters.mAppVersion = this.mAppVersion
        payParameters.mAppCode = this.mAppCode
        payParameters.mAppKey = this.mAppKey
        payParameters.mCurrencyName = this.mCurrencyName
        payParameters.mExchangeRatio = this.mExchangeRatio
        payParameters.mAmount = this.mAmount
        payParameters.mPartnerOrder = this.mPartnerOrder
        payParameters.mAttach = this.mAttach
        payParameters.mSource = this.mSource
        payParameters.mCount = this.mCount
        payParameters.mType = this.mType
        payParameters.mSign = this.mSign
        payParameters.mAutoRenew = this.mAutoRenew
        payParameters.mChargeLimit = this.mChargeLimit
        // From here the names drop the m prefix, but each still maps to the same-named target
        // field.
        payParameters.extraInfo = this.extraInfo
        payParameters.creditEnable = this.creditEnable
        payParameters.schemePackageName = this.schemePackageName
        payParameters.mAutoOrderChannel = this.mAutoOrderChannel
        payParameters.signAgreementNotifyUrl = this.signAgreementNotifyUrl
        payParameters.renewalExtra = this.renewalExtra
        payParameters.mFactor = this.mFactor
        payParameters.mDiscountCode = this.mDiscountCode
        payParameters.mAcqAddnData = this.mAcqAddnData
        payParameters.isAccount = this.isAccount
        payParameters.screenType = this.screenType
        payParameters.acrossScreen = this.acrossScreen
        payParameters.processToken = this.processToken
        payParameters.mPayId = this.mPayId
        payParameters.tradeTraceUserId = this.tradeTraceUserId
        payParameters.userName = this.userName
        payParameters.expandInfo = this.expandInfo
        return payParameters
    }
}
