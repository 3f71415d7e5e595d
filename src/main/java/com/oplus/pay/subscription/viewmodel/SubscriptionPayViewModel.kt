/*
 * Backs a subscription payment screen by forwarding queries and tracking calls and by holding the
 * loaded data for its views. Pay types come from PayTypeListViewUseCase, while marketing data
 * comes from SubscriptionUseCase, and each query returns that use case's LiveData unchanged. The
 * three Boolean loaded fields start null, so observers can tell "not yet reported" apart from true
 * or false, and only callers set them. Tracking either goes through SubscriptionUseCase or is
 * uploaded directly through AutoTrace.get().
 */
package com.oplus.pay.subscription.viewmodel

import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.marketing.model.response.MarkingText
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace

open class SubscriptionPayViewModel : ViewModel() {

    val productDesc = MutableLiveData<String?>(null)
    /**
     * Like markingTexts, this starts null despite the non-null List type, so observers see null
     * before any data is posted.
     */
    val supportPayments = MutableLiveData<List<SupportPayment>>(null)
    val markingTexts = MutableLiveData<List<MarkingText>>(null)
    val recommendLoaded = MutableLiveData<Boolean>(null)
    val marketingLoaded = MutableLiveData<Boolean>(null)
    val payTypeLoaded = MutableLiveData<Boolean>(null)

    fun getPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>> =
        PayTypeListViewUseCase.getPayTypes(payTypes)

    /**
     * Goes through SubscriptionUseCase.queryPayTypeMarketing, not the
     * PayTypeListViewUseCase.getMarketingMessage call that the other ViewModels use.
     */
    fun queryMarketingMessage(params: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> =
        SubscriptionUseCase.queryPayTypeMarketing(params)

    fun queryMarketingText(params: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>> =
        SubscriptionUseCase.queryMarketingText(params)

    /**
     * The return type is inferred from getFirstPackageName, and a null bizExt is passed through as
     * is.
     */
    fun getPayTypeDisplayName(bizExt: BizExt?, payTypeName: String) =
        SubscriptionUseCase.getFirstPackageName(bizExt, payTypeName)

    /**
     * Sends trackProductDescClick with the description, or with an empty string when none is
     * given.
     */
    fun eventIdRecommendPageShow(showProductDesc: String = "") {
        SubscriptionUseCase.trackProductDescClick(showProductDesc)
    }

    fun recordSubscriptionTrack(
        reqpkg: String,
        token: String,
        paytype: String,
        text: String,
        trackId: String
    ) {
        SubscriptionUseCase.trackSubscribeAction(reqpkg, token, paytype, text, trackId)
    }

    fun trackPayTypeResult(payType: String, token: String, result: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.getRecommendPaytype(
                payType,
                token,
                result
            )
        )
    }

    /**
     * Builds its event from PayEventParams, not SubscriptionEventParams like the other uploads in this
     * class.
     */
    fun trackRecommendPayType(reqpkg: String, paytype: String, token: String) {
        AutoTrace.get().upload(PayEventParams.enableSignNowClick(reqpkg, paytype, token))
    }

    /**
     * Uses the same empty-string default as eventIdRecommendPageShow, so both events can be sent
     * without a description.
     */
    fun eventIdClickRecommendPaytype(token: String, showProductDesc: String = "") {
        AutoTrace.get().upload(
            SubscriptionEventParams.clickRecommendPaytype(
                token,
                showProductDesc
            )
        )
    }

}
