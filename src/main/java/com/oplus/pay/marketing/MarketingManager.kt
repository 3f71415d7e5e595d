/*
 * Routes marketing requests from callers to an IMarketingProvider found through ARouter, and
 * supplies fallbacks when none is found. Every public method first hands its arguments to
 * PatchProxy.proxy with the shared changeQuickRedirect. When that result isSupported, its value is
 * returned (or the void call ends) and the normal body is skipped. Otherwise, apart from
 * getMerchantConfig, which builds a key through ConfigHelper, the bodies look up the provider
 * again on each call and forward to it. Fetch methods then fall back to
 * EmptyLiveData.create(null), report and open methods do nothing, and getCacheValue and
 * hasMarketingCache return an empty string and false. isMarketingEnabled is the one method that
 * chains others: it builds a key with getMerchantConfig and passes it to hasMarketingCache.
 */
package com.oplus.pay.marketing

import android.app.Activity
import androidx.lifecycle.LiveData
import app.livedata.EmptyLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.Resource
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

/**
 * Keeps no state besides changeQuickRedirect, and getProvider caches nothing, so the methods can
 * be called in any order.
 */
object MarketingManager {

    // 热修复补丁入口
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    // 通过路由获取营销模块的 provider，获取失败时返回 null
    private fun getProvider(): IMarketingProvider? {
        // Passes this and false, the instance form of the hook; the @JvmStatic methods below pass
        // null and true instead.
        val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any?>(), this, changeQuickRedirect, false, 5502, emptyArray<Class<*>>(), IMarketingProvider::class.java)
        if (result.isSupported) {
            return result.result as IMarketingProvider?
        }
        // Routing runs on every call with no cached result, and any exception thrown by ARouter
        // becomes null here instead of reaching callers.
        val provider = try {
            ARouter.getInstance().build("/Marketing/provider").navigation()
        } catch (e: Exception) {
            null
        }
        // A null navigation result casts to null, and every caller reaches the provider only
        // through a safe call, so null means no forwarding.
        return provider as IMarketingProvider?
    }

    /**
     * Each fetch method has this shape: the hook first, then the provider's LiveData, or
     * EmptyLiveData.create(null) when getProvider returns null, so callers get a LiveData in
     * either case rather than null.
     */
    @JvmStatic
    fun getMarketingInfo(param: MarketingInfoParam): LiveData<Resource<MarketingInfo>> {
        // Static methods pass null as the receiver and true as the static flag, matching their
        // static form under @JvmStatic; the constant and class arrays differ per method.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5503, arrayOf<Class<*>>(MarketingInfoParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<MarketingInfo>>
        } else {
            getProvider()?.fetchMarketingInfo(param) ?: EmptyLiveData.create(null)
        }
    }

    @JvmStatic
    fun getRechargePopupInfo(param: RechargePopupInfoParam): LiveData<Resource<RechargePopupInfoResponse>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5505, arrayOf<Class<*>>(RechargePopupInfoParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<RechargePopupInfoResponse>>
        } else {
            getProvider()?.fetchRechargePopupInfo(param) ?: EmptyLiveData.create(null)
        }
    }

    /**
     * Same flow, but the resource wraps a list of bits; getMarketingBitText below sends the same
     * MarketingBitParam type to fetchMarketingBit and gets a single String instead.
     */
    @JvmStatic
    fun getMarketingBits(param: MarketingBitParam): LiveData<Resource<List<MarketingBitResponse>>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5508, arrayOf<Class<*>>(MarketingBitParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<List<MarketingBitResponse>>>
        } else {
            getProvider()?.fetchMarketingBits(param) ?: EmptyLiveData.create(null)
        }
    }

    @JvmStatic
    fun getMarketingBitText(param: MarketingBitParam): LiveData<Resource<String>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5509, arrayOf<Class<*>>(MarketingBitParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<String>>
        } else {
            getProvider()?.fetchMarketingBit(param) ?: EmptyLiveData.create(null)
        }
    }

    @JvmStatic
    fun getMarketingPayResult(param: MarketingRequestParam): LiveData<Resource<MarketingPayResult>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5510, arrayOf<Class<*>>(MarketingRequestParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<MarketingPayResult>>
        } else {
            getProvider()?.fetchMarketingPayResult(param) ?: EmptyLiveData.create(null)
        }
    }

    /**
     * Forwards to fetchMarketingResource and yields a MarketingResource; getCoinBanner below takes
     * its own CoinBannerParam and goes through the separate fetchCoinBanner call.
     */
    @JvmStatic
    fun getMarketingBanner(param: MarketingResourceParam): LiveData<Resource<MarketingResource>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5515, arrayOf<Class<*>>(MarketingResourceParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<MarketingResource>>
        } else {
            getProvider()?.fetchMarketingResource(param) ?: EmptyLiveData.create(null)
        }
    }

    @JvmStatic
    fun getCoinBanner(param: CoinBannerParam): LiveData<Resource<CoinBannerResponse>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5516, arrayOf<Class<*>>(CoinBannerParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<CoinBannerResponse>>
        } else {
            getProvider()?.fetchCoinBanner(param) ?: EmptyLiveData.create(null)
        }
    }

    @JvmStatic
    fun getMarketingAction(param: MarketingActionParam): LiveData<Resource<MarketingActionResponse>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5517, arrayOf<Class<*>>(MarketingActionParam::class.java), LiveData::class.java)
        return if (result.isSupported) {
            result.result as LiveData<Resource<MarketingActionResponse>>
        } else {
            getProvider()?.fetchMarketingAction(param) ?: EmptyLiveData.create(null)
        }
    }

    fun getMarketingText(param: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), this, changeQuickRedirect, false, 5518, arrayOf<Class<*>>(MarketingMessageParam::class.java), LiveData::class.java)
        if (result.isSupported) {
            return result.result as LiveData<Resource<MarketingTextResponse>>
        }
        return getProvider()?.fetchMarketingText(param) ?: EmptyLiveData.create(null)
    }

    fun getPayTypeMarketing(param: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), this, changeQuickRedirect, false, 5519, arrayOf<Class<*>>(MarketingMessageParam::class.java), LiveData::class.java)
        if (result.isSupported) {
            return result.result as LiveData<Resource<PayTypeMarketingResponse>>
        }
        return getProvider()?.fetchPayTypeMarketing(param) ?: EmptyLiveData.create(null)
    }

    /**
     * Static form again, written with an early return; apart from that, the flow matches the other
     * fetchers.
     */
    @JvmStatic
    fun getCashierMarketing(param: CashierMarketingParam): LiveData<Resource<CashierMarketingResponse>> {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(param), null, changeQuickRedirect, true, 5537, arrayOf<Class<*>>(CashierMarketingParam::class.java), LiveData::class.java)
        if (result.isSupported) {
            return result.result as LiveData<Resource<CashierMarketingResponse>>
        }
        return getProvider()?.fetchCashierMarketing(param) ?: EmptyLiveData.create(null)
    }

    /**
     * Builds no provider lookup: it returns ConfigHelper.buildCacheKey of merchantNo, countryCode
     * and currencyCode, in that order. isMarketingEnabled passes that result on as the cacheKey
     * argument of hasMarketingCache.
     */
    fun getMerchantConfig(merchantNo: String, countryCode: String, currencyCode: String): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(merchantNo, countryCode, currencyCode), this, changeQuickRedirect, false, 5536,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        return ConfigHelper.buildCacheKey(merchantNo, countryCode, currencyCode)
    }

    /**
     * Void.TYPE as the return class marks this hook as a void call. If it is supported, the method
     * returns before the provider is looked up; otherwise the link opens through the provider, or
     * nothing happens when none is found.
     */
    fun openMarketingLink(activity: Activity, link: Link, trackId: String, ext: BizExt?) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, link, trackId, ext), this, changeQuickRedirect, false, 5512,
                arrayOf<Class<*>>(Activity::class.java, Link::class.java, String::class.java, BizExt::class.java), Void.TYPE).isSupported) {
            return
        }
        getProvider()?.openMarketingLink(activity, link, trackId, ext)
    }

    /**
     * The list is forwarded without checks, so an empty list reaches the provider as is; note
     * resultId comes before couponDetailId in this signature.
     */
    fun reportMarketingList(marketingList: List<MarketingBitResponse>, payType: String, resultId: String, couponDetailId: String, ext: BizExt?, type: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(marketingList, payType, resultId, couponDetailId, ext, type), this, changeQuickRedirect, false, 5513,
                arrayOf<Class<*>>(List::class.java, String::class.java, String::class.java, String::class.java, BizExt::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        getProvider()?.reportMarketingList(marketingList, payType, resultId, couponDetailId, ext, type)
    }

    /**
     * Exposure and click reports share this pattern, and every argument, including a null ext, is
     * passed on unchanged in the order received.
     */
    fun reportVoucherCoupon(vouCouponId: String, messageId: String, trackId: String, payType: String, ext: BizExt?) {
        if (PatchProxy.proxy(arrayOf<Any?>(vouCouponId, messageId, trackId, payType, ext), this, changeQuickRedirect, false, 5520,
                arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, BizExt::class.java), Void.TYPE).isSupported) {
            return
        }
        getProvider()?.reportVoucherCoupon(vouCouponId, messageId, trackId, payType, ext)
    }

    fun reportBannerCouponExpose(bannerCouponId: String, messageId: String, trackId: String, payType: String, ext: BizExt?) {
        if (PatchProxy.proxy(arrayOf<Any?>(bannerCouponId, messageId, trackId, payType, ext), this, changeQuickRedirect, false, 5521,
                arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, BizExt::class.java), Void.TYPE).isSupported) {
            return
        }
        getProvider()?.reportBannerCouponExpose(bannerCouponId, messageId, trackId, payType, ext)
    }

    fun reportBannerEmpty(token: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(token), this, changeQuickRedirect, false, 5522, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Reports the banner-empty event for this token. It does nothing when the provider is
        // missing.
        getProvider()?.reportBannerEmpty(token)
    }

    // banner点击
    fun reportBannerCouponClick(bannerCouponId: String, messageId: String, trackId: String, payType: String, linkUrl: String, ext: BizExt?) {
        // The argument array and the class array list the six parameters in the same order, with
        // linkUrl fifth and ext last.
        if (PatchProxy.proxy(arrayOf<Any?>(bannerCouponId, messageId, trackId, payType, linkUrl, ext), this, changeQuickRedirect, false, 5524,
                arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, BizExt::class.java), Void.TYPE).isSupported) {
            return
        }
        getProvider()?.reportBannerCouponClick(bannerCouponId, messageId, trackId, payType, linkUrl, ext)
    }

    fun reportVoucherCouponResult(vouCouponId: String, messageId: String, trackId: String, payType: String, couponDetailId: String, resultId: String, ext: BizExt?) {
        // Seven parameters, with couponDetailId before resultId here, the reverse of
        // reportMarketingList, so callers moving between the two must not swap them.
        if (PatchProxy.proxy(arrayOf<Any?>(vouCouponId, messageId, trackId, payType, couponDetailId, resultId, ext), this, changeQuickRedirect, false, 5523,
                arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, BizExt::class.java), Void.TYPE).isSupported) {
            return
        }
        getProvider()?.reportVoucherCouponResult(vouCouponId, messageId, trackId, payType, couponDetailId, resultId, ext)
    }

    // 获取缓存value
    fun getCacheValue(oldType: String, cacheKey: String): String {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(oldType, cacheKey), this, changeQuickRedirect, false, 5525, arrayOf<Class<*>>(String::class.java, String::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        // With no provider the result is an empty string rather than null, so the non-null String
        // return type holds.
        return getProvider()?.getMarketingValue(oldType, cacheKey) ?: ""
    }

    fun isMarketingEnabled(ext: BizExt?): Boolean {
        // Boolean::class.javaPrimitiveType names primitive boolean as the hook's return class,
        // matching the non-null Boolean this method returns.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(ext), this, changeQuickRedirect, false, 5526, arrayOf<Class<*>>(BizExt::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Example: ext null gives screenType, partnerCode, countryCode and currencyCode all as "",
        // so the check becomes hasMarketingCache("", getMerchantConfig("", "", "")). Note that
        // currencyCode is read from ext.currency.
        val screenType = ext?.screenType ?: ""
        val partnerCode = ext?.partnerCode ?: ""
        val countryCode = ext?.countryCode ?: ""
        val currencyCode = ext?.currency ?: ""
        // screenType fills the oldType argument and partnerCode fills merchantNo, so both lookups
        // use the same key as a direct getMerchantConfig call with those fields.
        return hasMarketingCache(screenType, getMerchantConfig(partnerCode, countryCode, currencyCode))
    }

    fun hasMarketingCache(oldType: String, cacheKey: String): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any?>(oldType, cacheKey), this, changeQuickRedirect, false,
            5527, arrayOf<Class<*>>(String::class.java, String::class.java), Boolean::class.javaPrimitiveType
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // False both when checkMarketingCondition reports false and when no provider is found, so
        // a missing marketing module reads the same as an unmet condition.
        return getProvider()?.checkMarketingCondition(oldType, cacheKey) ?: false
    }

}
