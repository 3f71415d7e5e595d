/*
 * Builds the extra offer shown alongside a payment order and reports tracking events for it.
 * loadBuyPlace turns the PayRequest into a MarketingInfoParam and asks MarketingManager for
 * marketing info. It wraps that result in a MediatorLiveData that emits once, on success or on
 * error. buildCombineOrderInfo converts the response into a CombineOrderInfo. The two trace
 * methods take that CombineOrderInfo and label it by buyPlaceId, falling back to productCode.
 */
package com.oplus.pay.trade.usecase

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.TradeTrackEvents
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingInfoParam
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.MarketingInfo
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.VoucherTypeMapper
import com.oplus.pay.trade.utils.getHostPlatform
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.math.BigDecimal

internal class BuyPlaceUseCase {

    fun loadBuyPlace(payRequest: PayRequest, screenType: String): LiveData<Resource<CombineOrderInfo?>> {
        // autoRenew : Y, or there's partnerVip's value, then don't show buy_place here;
        if (!"N".equals(payRequest.partnerVip) && !TextUtils.isEmpty(payRequest.partnerVip) || payRequest.isAutoRenew) {
            return MutableLiveData(Resource.success(null))
        }
        // The amount enters BigDecimal through its string form and is scaled by 100 to the minor
        // unit, e.g. 12.5 becomes 1250; toInt truncates anything past two decimals, so 12.345
        // gives 1234.
        val price = BigDecimal(payRequest.mAmount.toString())
        val priceFen = price.multiply(BigDecimal(100)).toInt()
        val ext = BizExt(
            countryCode = payRequest.mCountryCode,
            partnerCode = payRequest.mPartnerId,
            partnerOrder = payRequest.mPartnerOrder,
            screenType = screenType,
            processToken = payRequest.processToken,
            source = payRequest.mSource,
            prePayToken = payRequest.prePayToken
        )

        // Type 1 maps to COCOIN_ALLOWED; 0 and every other value map to CASH.
        val purchaseChannel = when (payRequest.mType) {
            0 -> "CASH"
            1 -> "COCOIN_ALLOWED"
            else -> "CASH"
        }

        // 处理营销消息
        val combineOrderInfo = MediatorLiveData<Resource<CombineOrderInfo?>>()
        val marketingInfoResource = MarketingManager.getMarketingInfo(
            MarketingInfoParam(
                orderAmount = priceFen,
                factor = payRequest.mFactor,
                appPackage = payRequest.mPackageName,
                buyPlaceId = payRequest.buyPlaceId,
                currencyCode = payRequest.mCurrencyCode,
                extraInfo = payRequest.extraInfo,
                platform = getHostPlatform() ?: "",
                currencySystem = purchaseChannel,
                bizExt = ext
            )
        )
        // Only terminal states are forwarded, so the mediator holds no value while loading.
        // Removing the source after the first success or error keeps later emissions from
        // overwriting the result.
        combineOrderInfo.addSource(marketingInfoResource) { res ->
            when (res.status) {
                Status.SUCCESS -> {
                    combineOrderInfo.setValue(Resource.success(buildCombineOrderInfo(res)))
                    combineOrderInfo.removeSource(marketingInfoResource)
                }
                Status.ERROR -> {
                    // The error carries an empty message, so callers can only tell that the lookup
                    // failed, not why.
                    combineOrderInfo.setValue(Resource.error(""))
                    combineOrderInfo.removeSource(marketingInfoResource)
                }
                else -> { /* ignored */
                }
            }
        }
        return combineOrderInfo
    }

    fun uploadBuyPlaceTrace(payReq: PayRequest, combineOrderInfo: CombineOrderInfo?) {
        // Uses buyPlaceId when it is non-empty, otherwise productCode; a null combineOrderInfo
        // yields null here, which is sent as "" below.
        val buyPlaceCode = if (!TextUtils.isEmpty(combineOrderInfo?.buyPlaceId)) {
                combineOrderInfo?.buyPlaceId
            } else {
                combineOrderInfo?.productCode
            }
        AutoTrace.get().upload(
            TradeTrackEvents.buildShowBuyPlaceParams(
                buyPlaceCode ?: "",
                payReq.mPackageName ?: "",
                payReq.mCountryCode,
                payReq.mSource,
                payReq.mPartnerOrder,
                payReq.processToken,
                payReq.mPartnerId
            )
        )
    }

    fun uploadBuyPlaceClickTrace(
        payReq: PayRequest,
        combineOrderInfo: CombineOrderInfo?,
        isSelect: Boolean
    ) {
        // Same label choice as the show trace, so show and click events for one offer carry
        // matching codes.
        val buyPlaceCode = if (!TextUtils.isEmpty(combineOrderInfo?.buyPlaceId)) {
                combineOrderInfo?.buyPlaceId
            } else {
                combineOrderInfo?.productCode
            }
        // With no offer info, the click is reported with an empty transType.
        val transType = combineOrderInfo?.transType ?: ""
        AutoTrace.get().upload(
            TradeTrackEvents.buildBuyPlaceClickParams(
                if (isSelect) "Y" else "N",
                transType,
                payReq.mPackageName,
                buyPlaceCode ?: "",
                payReq.mCountryCode,
                payReq.mSource,
                payReq.mPartnerOrder,
                payReq.processToken,
                payReq.mPartnerId
            )
        )
    }

    /**
     * 构造销售现场对象。
     * @param res MarketingInfo返回的营销信息。
     *
     * @return CombineOrderInfo对象
     */
    private fun buildCombineOrderInfo(res: Resource<MarketingInfo>?): CombineOrderInfo? {
        // A response with buyPlaceInfo is rebuilt from it. Otherwise the server's own
        // combineOrderInfo is returned, which may be null. A null res or null data also gives
        // null.
        res?.data?.buyPlaceInfo?.let { buyPlaceInfoVO ->
            // 构造销售现场优惠券
            val vouchers = mutableListOf<Voucher>()
            // Creates one voucher per discountCount, all with the same id, type and amount and
            // differing only in the 1-based index; a count of zero or less leaves the list empty.
            repeat(buyPlaceInfoVO.discountCount) { index ->
                vouchers.add(
                    Voucher(
                        buyPlaceInfoVO.discountVirId,
                        VoucherTypeMapper.getVoucherTypeCode(buyPlaceInfoVO.discountType).toString(),
                        "0",
                        "0",
                        buyPlaceInfoVO.discountAmount.toString(),
                        "",
                        "",
                        "1",
                        0,
                        "",
                        "",
                        index + 1
                    )
                )
            }
            // 构造销售现场订单信息
            val orderInfo = CombineOrderInfo(
                combineDiscountAmount = 0,
                productCode = "",
                title = buyPlaceInfoVO.buyPlaceTitle,
                tag = "",
                titleDesc = buyPlaceInfoVO.buyPlaceDesc,
                transType = buyPlaceInfoVO.transType,
                amount = buyPlaceInfoVO.attachGoodsAmount,
                contractTitle = buyPlaceInfoVO.contractTitle,
                contractUrl = buyPlaceInfoVO.contractUrl,
                signNotifyUrl = buyPlaceInfoVO.signNotifyUrl,
                buyPlaceId = buyPlaceInfoVO.buyPlaceId,
                voucherAttachInfo = buyPlaceInfoVO.voucherAttachInfo,
                renewTemplates = buyPlaceInfoVO.renewTemplates,
                voucherInfos = vouchers
            )
            return orderInfo
        }

        // Reached only when buyPlaceInfo is absent, so a response that has both always yields the
        // rebuilt offer.
        return res?.data?.combineOrderInfo
    }

}
