/*
 * Implements the marketing provider routed at "/Marketing/provider" by delegating to other
 * components. fetch methods pass their parameters to one MarketingRepositoryImpl and return its
 * LiveData<Resource<…>> unchanged. report methods forward to MarketingTracker, and
 * openMarketingLink forwards to DeepLinkHelper. Only getMarketingValue and checkMarketingCondition
 * hold logic. Both combine the build flavor, the device shape and the merchant's configured
 * cashierStyleId. The device-shape check is computed lazily, at most once per instance in
 * single-threaded use, and cached.
 */
package com.oplus.pay.marketing

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.DisplayStyle
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.request.CoinBannerParam
import com.oplus.pay.marketing.model.request.MarketingActionParam
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.request.MarketingInfoParam
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.marketing.model.request.MarketingResourceParam
import com.oplus.pay.marketing.model.request.RechargePopupInfoParam
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.marketing.model.response.CoinBannerResponse
import com.oplus.pay.marketing.model.response.Link
import com.oplus.pay.marketing.model.response.MarketingActionResponse
import com.oplus.pay.marketing.model.response.MarketingBitResponse
import com.oplus.pay.marketing.model.response.MarketingInfo
import com.oplus.pay.marketing.model.response.MarketingPayResult
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.marketing.model.response.RechargePopupInfoResponse
import com.oplus.pay.marketing.provider.IMarketingProvider
import pay.deeplink.DeepLinkHelper
import app.marketing2.MarketingRepository
import app.marketing2.MarketingRepositoryImpl
import app.marketing.MarketingTracker

@Route(path = "/Marketing/provider")
class MarketingProvider : IMarketingProvider {

    /**
     * All fetch methods share this one repository instance for the provider's lifetime.
     */
    private val marketingRepository: MarketingRepository = MarketingRepositoryImpl()
    
    /**
     * NONE means no locking, so first reads from several threads may run FlatOrFoldChecker more
     * than once. After that the value is cached, so a device state change is not seen later.
     */
    private val flatOrFoldLazy = lazy(LazyThreadSafetyMode.NONE, FlatOrFoldChecker)

    private fun isFlatOrFold(): Boolean = flatOrFoldLazy.value

    /**
     * Nothing needs setup here, because the repository and the lazy check are created with the
     * instance.
     */
    override fun init(context: Context) {

    }

    override fun reportMarketingList(
        marketingList: List<MarketingBitResponse>,
        payType: String,
        resultId: String,
        couponDetailId: String,
        extra: BizExt?,
        type: String
    ) {
        MarketingTracker.uploadBitEvents(
            marketingList,
            payType,
            resultId,
            couponDetailId,
            extra,
            type
        )
    }

    /**
     * The click report carries linkUrl in addition to the fields of the exposure report below.
     */
    override fun reportBannerCouponClick(
        bannerCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        linkUrl: String,
        extra: BizExt?
    ) {
        MarketingTracker.uploadBannerClick(
            bannerCouponId,
            messageId,
            trackId,
            payType,
            linkUrl,
            extra
        )
    }

    /**
     * This is the exposure counterpart of reportBannerCouponClick, without linkUrl.
     */
    override fun reportBannerCouponExpose(
        bannerCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        extra: BizExt?
    ) {
        MarketingTracker.uploadBannerExposure(bannerCouponId, messageId, trackId, payType, extra)
    }

    /**
     * Reports a voucher exposure.
     */
    override fun reportVoucherCoupon(
        vouCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        extra: BizExt?
    ) {
        MarketingTracker.uploadVoucherExposure(
            vouCouponId,
            messageId,
            trackId,
            payType,
            extra
        )
    }


    /**
     * Reported to the tracker as a voucher result.
     */
    override fun reportVoucherCouponResult(
        vouCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        couponDetailId: String,
        resultId: String,
        extra: BizExt?
    ) {
        // Compared with reportVoucherCoupon, this also carries couponDetailId and resultId.
        MarketingTracker.uploadVoucherResult(
            vouCouponId,
            messageId,
            trackId,
            payType,
            couponDetailId,
            resultId,
            extra
        )
    }

    /**
     * Returns the raw String payload, while fetchMarketingBits takes the same param type and
     * yields a parsed list.
     */
    override fun fetchMarketingBit(outcomesRequest: MarketingBitParam): LiveData<Resource<String>> =
        marketingRepository.getOutcomes(outcomesRequest)

    override fun fetchMarketingAction(marketingActionParam: MarketingActionParam): LiveData<Resource<MarketingActionResponse>> =
        marketingRepository.getMarketingAction(marketingActionParam)

    override fun fetchMarketingText(marketingMessageParam: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>> =
        marketingRepository.getMarketingText(marketingMessageParam)

    override fun fetchMarketingBits(outcomesRequest: MarketingBitParam): LiveData<Resource<List<MarketingBitResponse>>> =
        marketingRepository.getMarketingBits(outcomesRequest)

    override fun fetchMarketingResource(marketingResourceParam: MarketingResourceParam): LiveData<Resource<MarketingResource>> =
        marketingRepository.getMarketingResource(marketingResourceParam)

    override fun fetchCashierMarketing(cashierMarketingParam: CashierMarketingParam): LiveData<Resource<CashierMarketingResponse>> =
        marketingRepository.getCashierMarketing(cashierMarketingParam)

    override fun fetchMarketingInfo(marketingInfoParam: MarketingInfoParam): LiveData<Resource<MarketingInfo>> =
        marketingRepository.getMarketingInfo(marketingInfoParam)

    /**
     * Only forwards the token to MarketingTracker.uploadBannerEmpty.
     */
    override fun reportBannerEmpty(token: String) {
        MarketingTracker.uploadBannerEmpty(token)
    }

    override fun openMarketingLink(
        activity: Activity,
        link: Link,
        trackId: String,
        extraStr: BizExt?
    ) {
        // This is the imported pay.deeplink.DeepLinkHelper, which takes a Link model and trackId
        // directly. extraStr is a BizExt that is passed through as is.
        DeepLinkHelper.openDeepLink(activity, link, trackId, extraStr)
    }

    override fun fetchRechargePopupInfo(rechargePopupInfoParam: RechargePopupInfoParam): LiveData<Resource<RechargePopupInfoResponse>> =
        marketingRepository.getRechargePopupInfo(rechargePopupInfoParam)

    override fun fetchCoinBanner(coinBannerParam: CoinBannerParam): LiveData<Resource<CoinBannerResponse>> =
        marketingRepository.getCoinBanner(coinBannerParam)

    /**
     * Example: with oldType "A", a non-China flavor, a phone that is neither flat nor fold, and a
     * configured style "B", the result is "B". On the China flavor the result stays "A".
     */
    override fun getMarketingValue(oldType: String, cacheKey: String): String {
        var value = oldType
        if (BizHelper.isFlavorChina().not() && !this.isFlatOrFold()) {
            // A missing merchant entry or a null cashierStyleId leaves oldType unchanged.
            val style = ConfigHelper.getMerchantInfo(cacheKey)?.cashierStyleId
            if (style != null) {
                value = style
            }
        }
        return value
    }

    override fun fetchPayTypeMarketing(marketingMessageParam: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> =
        marketingRepository.getPayTypeMarketing(marketingMessageParam)


    /**
     * The result is true only when oldType is ScreenType.ACROSSSCREEN.type. In the non-China,
     * non-flat/fold case with a configured style, the style must also equal
     * DisplayStyle.HORI_SINGLE.type.
     */
    override fun checkMarketingCondition(oldType: String, cacheKey: String): Boolean {
        val cashierStyleId = ConfigHelper.getMerchantInfo(cacheKey)?.cashierStyleId
        // Example: ACROSSSCREEN on a non-China phone whose style is anything other than
        // HORI_SINGLE gives false. The same call on the China flavor, or with no configured style,
        // gives true.
        if (BizHelper.isFlavorChina().not() && !this.isFlatOrFold() && cashierStyleId != null) {
            return when (oldType) {
                ScreenType.ACROSSSCREEN.type -> cashierStyleId == DisplayStyle.HORI_SINGLE.type
                else -> false
            }
        } else {
            // This branch also covers a non-China flat or fold device, and a merchant with no
            // cashierStyleId.
            return when (oldType) {
                ScreenType.ACROSSSCREEN.type -> true
                else -> false
            }
        }
    }

    override fun fetchMarketingPayResult(param: MarketingRequestParam): LiveData<Resource<MarketingPayResult>> =
        marketingRepository.getMarketingPayResult(param)

}
