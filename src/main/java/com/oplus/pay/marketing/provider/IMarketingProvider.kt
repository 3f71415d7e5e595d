package com.oplus.pay.marketing.provider

import android.app.Activity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.model.BizExt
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

/**
 * 营销功能对外接口
 */
interface IMarketingProvider : IProvider {
    /**
     * 查询营销信息
     *
     * @param param MarketingInfoParam
     * @return LiveData<Resource<MarketingInfo>>
     */
    fun fetchMarketingInfo(param: MarketingInfoParam): LiveData<Resource<MarketingInfo>>

    /**
     * 查询营销位列表
     *
     * @param param MarketingBitParam
     * @return LiveData<Resource<List<MarketingBitResponse>>>
     */
    fun fetchMarketingBits(param: MarketingBitParam): LiveData<Resource<List<MarketingBitResponse>>>

    /**
     * 查找单个营销位
     *
     * @param param MarketingBitParam
     * @return LiveData<Resource<String>>
     */
    fun fetchMarketingBit(param: MarketingBitParam): LiveData<Resource<String>>

    /**
     * 上报营销位列表
     *
     * @param marketingList List<MarketingBitResponse> 营销位列表
     * @param payType String
     * @param resultId String
     * @param couponDetailId String
     * @param extra [BizExt]
     * @param type String
     */
    fun reportMarketingList(
        marketingList: List<MarketingBitResponse>,
        payType: String,
        resultId: String,
        couponDetailId: String,
        extra: BizExt?,
        type: String,
    )

    /**
     * 查询营销响应值
     * @param param MarketingMessageParam
     * @return LiveData<Resource<MarketingTextResponse>>
     */
    fun fetchMarketingText(param: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>>

    /**
     * Reports that there was no banner to show.
     *
     */
    fun reportBannerEmpty(mUcToken: String)

    /**
     * 获取营销结果值
     * @param param [MarketingRequestParam]
     * @return LiveData<Resource<MarketingPayResult>>
     */
    fun fetchMarketingPayResult(param: MarketingRequestParam): LiveData<Resource<MarketingPayResult>>

    /**
     * 查询对应的营销资源
     *
     * @param param [MarketingResourceParam]
     * @return LiveData<Resource<MarketingResource>>
     */
    fun fetchMarketingResource(param: MarketingResourceParam): LiveData<Resource<MarketingResource>>

    /**
     * 获取营销数据
     *
     * @param param [CoinBannerParam]
     * @return LiveData<Resource<CoinBannerResponse>>
     */
    fun fetchCoinBanner(param: CoinBannerParam): LiveData<Resource<CoinBannerResponse>>

    /**
     * 获取营销数据
     *
     * @param param [MarketingActionParam]
     * @return LiveData<Resource<MarketingActionResponse>>
     */
    fun fetchMarketingAction(param: MarketingActionParam): LiveData<Resource<MarketingActionResponse>>

    /**
     * 获取充值浮窗数据
     *
     * @param param [RechargePopupInfoParam]
     * @return LiveData<Resource<RechargePopupInfoResponse>>
     */
    fun fetchRechargePopupInfo(param: RechargePopupInfoParam): LiveData<Resource<RechargePopupInfoResponse>>

    /**
     * 获取支付方式营销数据
     *
     * @param param [MarketingMessageParam]
     * @return LiveData<Resource<PayTypeMarketingResponse>>
     */
    fun fetchPayTypeMarketing(param: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>>

    /**
     * 打开营销链接
     *
     * @param activity Activity
     * @param link [Link]
     * @param dtPageId String
     * @param bizExt [BizExt]
     */
    fun openMarketingLink(
        activity: Activity,
        link: Link,
        dtPageId: String,
        bizExt: BizExt?,
    )

    /**
     * 获取营销值
     *
     * @param key String
     * @param defaultValue String
     * @return String
     */
    fun getMarketingValue(key: String, defaultValue: String): String

    /**
     * 检查营销条件
     *
     * @param key String
     * @param value String
     * @return Boolean
     */
    fun checkMarketingCondition(key: String, value: String): Boolean

    /**
     * 上报banner点击
     *
     * @param bannerCouponId String
     * @param messageId String
     * @param trackId String
     * @param payType String
     * @param linkUrl String
     * @param extra [BizExt]
     */
    fun reportBannerCouponClick(
        bannerCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        linkUrl: String,
        extra: BizExt?,
    )

    /**
     * 上报券领取结果
     *
     * @param vouCouponId String
     * @param messageId String
     * @param trackId String
     * @param payType String
     * @param couponDetailId String
     * @param resultId String
     * @param extra [BizExt]
     */
    fun reportVoucherCouponResult(
        vouCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        couponDetailId: String,
        resultId: String,
        extra: BizExt?,
    )

    /**
     * 上报banner曝光
     *
     * @param bannerCouponId String
     * @param messageId String
     * @param trackId String
     * @param payType String
     * @param extra [BizExt]
     */
    fun reportBannerCouponExpose(
        bannerCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        extra: BizExt?,
    )

    /**
     * 上报券曝光
     *
     * @param vouCouponId String
     * @param messageId String
     * @param trackId String
     * @param payType String
     * @param extra [BizExt]
     */
    fun reportVoucherCoupon(
        vouCouponId: String,
        messageId: String,
        trackId: String,
        payType: String,
        extra: BizExt?,
    )

    /**
     * 获取收银台营销材料
     */
    fun fetchCashierMarketing(param: CashierMarketingParam): LiveData<Resource<CashierMarketingResponse>>
}
