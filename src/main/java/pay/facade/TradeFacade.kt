/*
 * Connects the app's payment entry points to trade-center services and pages, which ARouter looks
 * up by path at runtime. Service calls look up ITradeProvider, IPayTypeProvider or IPpSdkProvider
 * anew on every call and hand the arguments on. A failed lookup, or one that returns another type,
 * does not throw: the call falls back to false, null, no action or an empty LiveData. Page calls
 * build a Postcard, attach the pay request, the pay id and extras, and navigate from the given
 * Activity. No state is kept between calls.
 */
package pay.facade

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import app.livedata.EmptyLiveData
import app.trade.TradeCenterNavigator
import app.util2.formatCurrentTime
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.Postcard
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PaySafeParams
import com.oplus.pay.trade.api.ITradeProvider
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import com.oplus.pay.trade.provider.IPayTypeProvider
import com.oplus.pay.trade.provider.IPpSdkProvider
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import org.json.JSONObject
import pay.router.withRecombinePayId

object TradeFacade {

    @JvmStatic
    fun initCashierPay(cashierSoltaDexParam: CashierSoltaDexParam): LiveData<Resource<CashierSoltaDexResponse>> {
        // Without a trade provider this returns EmptyLiveData.create(null), so callers always get
        // a LiveData to observe.
        return getTradeProvider()?.initCashierPay(cashierSoltaDexParam) ?: EmptyLiveData.create(null)
    }

    /**
     * Looks up the trade service by its ARouter path on each call. Any exception during the
     * lookup, or a result of another type, gives null, which every caller here treats as "no
     * provider".
     */
    private fun getTradeProvider(): ITradeProvider? {
        return try {
            ARouter.getInstance().build("/TradeCenter/trade_api").navigation() as? ITradeProvider
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uses the same lookup pattern as getTradeProvider, for the pay-type service path.
     */
    private fun getPayTypeProvider(): IPayTypeProvider? {
        return try {
            ARouter.getInstance().build("/TradeCenter/trade_pay_type_api").navigation() as? IPayTypeProvider
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 上报收银台跳转埋点
     */
    private fun uploadTrace(
        payRequest: String,
        initialRoute: String,
        isNewFlow: Boolean
    ) {
        // JSONObject throws JSONException when payRequest is not a JSON object. This runs before
        // navigation in navigateToPayPage, so such input stops the page from opening.
        val json = JSONObject(payRequest)
        // optString returns an empty string for a missing key, so absent fields are traced as
        // empty values.
        val token = json.optString("processToken")
        val partnerOrder = json.optString("mPartnerOrder")
        val countryCode = json.optString("mCountryCode")

        // The flag is sent as text, e.g. "true", together with the order, time, token, route and
        // country.
        AutoTrace.get().upload(
            TradeCenterNavigator.buildNavigationParams(
                partnerOrder ?: "",
                formatCurrentTime(),
                token ?: "",
                initialRoute,
                countryCode,
                isNewFlow.toString()
            )
        )
    }

    fun getPaySafeParams(orderInfo: OrderInfo): PaySafeParams? {
        return getTradeProvider()?.getPaySafeParams(orderInfo)
    }

    fun isSuccessCode(responseCode: String): Boolean {
        // Returns the provider's isRetryCode result, or false when no pay-type provider resolves.
        return getPayTypeProvider()?.isRetryCode(responseCode) ?: false
    }

    fun isFailureCode(responseCode: String): Boolean {
        // Returns the provider's isUnsupportedCode result, or false when no pay-type provider
        // resolves.
        return getPayTypeProvider()?.isUnsupportedCode(responseCode) ?: false
    }

    fun payWithCallback(
        activity: ComponentActivity,
        payRequest: String?,
        orderStatus: String?,
        orderInfo: OrderInfo?,
        orderId: String?,
        onFinish: (() -> Unit)? = null,
        isNewFlow: Boolean = false
    ): Boolean {
        // A result of false can mean either that no provider resolved or that the provider itself
        // returned false.
        return getTradeProvider()?.startTrade(
            activity,
            payRequest,
            orderStatus,
            orderInfo,
            orderId,
            onFinish,
            isNewFlow
        ) ?: false
    }

    /**
     * 根据设备类型选择收银台页面并跳转
     */
    fun navigateToPayPage(
        activity: Activity,
        payRequest: String,
        isFastPay: Boolean = false,
        payType: String = "",
        enableScreenAdjust: String = "N",
        isFlatOs: Boolean = false,
        payId: String = "",
        startTime: String = "0",
        getPreParams: (Postcard.() -> Postcard?)
    ) {
        // Large screens and tablets use "/TradeCenter/main" on the China flavor and
        // "/TradeCenter/flatOs" otherwise. Other devices use "/TradeCenter/main". Example: a
        // non-China tablet gets the flatOs route, and useNewFlow is false.
        val isLargeScreen = DeviceInfoHelper.isLargeScreen()
        val isTablet = DeviceInfoHelper.isTablet()
        val initialRoute = when (isLargeScreen || isTablet) {
            true -> when (BizHelper.isFlavorChina()) {
                true -> "/TradeCenter/main"
                false -> "/TradeCenter/flatOs"
            }
            false -> "/TradeCenter/main"
        }
        // The new flow requires a device that is neither large-screen nor tablet, with isFlatOs
        // true, so it always targets "/TradeCenter/main".
        val useNewFlow = !isLargeScreen && !isTablet && isFlatOs

        // The trace is uploaded before navigation, so it is recorded even if the page never opens.
        uploadTrace(payRequest, initialRoute, useNewFlow)

        // Both branches set the same extras; only the new flow turns off the transition animation
        // with withTransition(0, 0).
        if (useNewFlow) {
            // If getPreParams returns null, the safe calls skip the remaining extras and the
            // navigation, so no page opens.
            ARouter.getInstance().build(initialRoute)
                .withRecombinePayId(payId)
                .withString("/TradeCenter/payRequest", payRequest)
                .withBoolean("/TradeCenter/isFastPay", isFastPay)
                .withString("/TradeCenter/fastPayType", payType)
                .getPreParams()
                ?.withString("/TradeCenter/enableScreenAdjust", enableScreenAdjust)
                ?.withString("/TradeCenter/startTime", startTime)
                ?.withTransition(0, 0)
                ?.navigation(activity)
        } else {
            ARouter.getInstance().build(initialRoute)
                .withRecombinePayId(payId)
                .withString("/TradeCenter/payRequest", payRequest)
                .withBoolean("/TradeCenter/isFastPay", isFastPay)
                .withString("/TradeCenter/fastPayType", payType)
                .getPreParams()
                ?.withString("/TradeCenter/enableScreenAdjust", enableScreenAdjust)
                ?.withString("/TradeCenter/startTime", startTime)
                ?.navigation(activity)
        }
    }

    fun submitPayInfo(
        processToken: String?,
        cocoMarketParams: String?,
        orderData: String?,
        userAccountId: String?,
        bDCashierStartTime: String?,
        enablePadAdaptive: String?
    ) {
        // Hands all six values on, nulls included. Nothing happens when the trade provider cannot
        // be resolved.
        getTradeProvider()?.jumpToPayment(
            processToken,
            cocoMarketParams,
            orderData,
            userAccountId,
            bDCashierStartTime,
            enablePadAdaptive
        )
    }

    fun bindToken(
        url: String?,
        tokenId: String?,
        tokenType: String?,
        token: String
    ) {
        // Null url, tokenId and tokenType become empty strings before notifyPayment; token itself
        // must be non-null.
        getTradeProvider()?.notifyPayment(
            url ?: "",
            tokenId ?: "",
            tokenType ?: "",
            token
        )
    }

    fun getPayType(): String? {
        // Returns null when the pay-type provider is missing or returns null.
        return getPayTypeProvider()?.getPayTypeInfo()
    }


    fun initPayType(context: Context) {
        // Preloading is silently skipped when the pay-type provider does not resolve.
        getPayTypeProvider()?.preLoadPayTypes(context)
    }

    fun startDirectPay(
        activity: Activity,
        payRequest: String,
        payId: String,
        enableScreenAdjust: String?,
        startTime: String,
    ) {
        // Unlike navigateToPayPage, this uploads no trace and lets the caller add no extras; a
        // null enableScreenAdjust is passed on as is.
        ARouter.getInstance().build("/TradeCenter/directPay")
            .withString("/TradeCenter/payRequest", payRequest)
            .withString("/TradeCenter/startTime", startTime)
            .withString("/TradeCenter/startTime", startTime)
            .withString("/TradeCenter/enableScreenAdjust", enableScreenAdjust)
            .withRecombinePayId(payId)
            .navigation(activity)
    }

    fun startRecharge(
        activity: Activity,
        payRequest: String,
        payId: String,
        getPreParams: (Postcard.() -> Postcard)
    ) {
        // Here getPreParams must return a non-null Postcard, and the pay id is attached after the
        // caller's extras.
        ARouter.getInstance().build("/TradeCenter/cocoin_recharge_page")
            .withString("/TradeCenter/payRequest", payRequest)
            .getPreParams()
            .withRecombinePayId(payId)
            .navigation(activity)
    }

    fun initMarketing(
        payRequestDataObserver: Context?,
        result: String?
    ) {
        // The marketing provider is looked up like the others, but a failed lookup is logged
        // through PayLogUtil before it becomes null.
        val provider: IPpSdkProvider? = try {
            ARouter.getInstance().build("/pp_sdk/marketing/provider")
                .navigation() as? IPpSdkProvider
        } catch (e: Exception) {
            PayLogUtil.d("Failed to get PP SDK Provider: ${e.message}")
            null
        }
        // With no provider, openCashier is skipped and nothing reports the failure back.
        provider?.openCashier(payRequestDataObserver, result)
    }

    fun getMarketingInfo(
        payRequest: PayRequest?,
        channelOutSuccess: String?,
        needRefresh: Boolean,
        isCutScreen: Boolean,
        yuanDiagnosisCookie: Boolean?,
        zhongHoneRetryCount: Boolean?,
        swedenBlackRemark: Boolean?,
        natwestStartTime: String?,
        natwestEndTime: String?
    ): LiveData<Resource<CashierMarketingResponse>> {
        val provider: IPpSdkProvider? = try {
            ARouter.getInstance().build("/pp_sdk/marketing/provider")
                .navigation() as? IPpSdkProvider
        } catch (e: Exception) {
            PayLogUtil.d("Failed to get PP SDK Provider: ${e.message}")
            null
        }
        // All nine arguments go to getCashierMarketing unchanged; without a provider the caller
        // gets an empty LiveData.
        return provider?.getCashierMarketing(
            payRequest,
            channelOutSuccess,
            needRefresh,
            isCutScreen,
            yuanDiagnosisCookie,
            zhongHoneRetryCount, swedenBlackRemark, natwestStartTime, natwestEndTime
        ) ?: EmptyLiveData.create(null)
    }

    fun payOrder(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType? = null
    ): LiveData<Resource<String>> {
        // Returns an empty LiveData when no trade provider resolves; orderType defaults to null.
        return getTradeProvider()?.payOrder(activity, orderInfo, orderType) ?: EmptyLiveData.create(null)
    }

    fun payWithLoading(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        needLoading: Boolean,
        needFinishActivity: Boolean,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ): LiveData<Resource<String>> {
        // The loading callback travels inside a SoftReference, so the garbage collector may clear
        // it before the provider calls it.
        return getTradeProvider()?.payOrderWithCallback(
            activity, orderInfo, orderType, needLoading, needFinishActivity, loadingTypeFunc
        ) ?: EmptyLiveData.create(null)
    }

}
