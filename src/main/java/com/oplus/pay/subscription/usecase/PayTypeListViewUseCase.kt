/*
 * Runs the free-password (auto-debit) payment-method screens. Simple queries go to a shared
 * repository, the marketing manager or the channel manager and come back as LiveData. Sign-up is a
 * chain of MediatorLiveData: goAutoDebitV2 may first resolve a channel route, startFreePwdPay
 * picks a channel provider and either replenishes details or signs, and startAutoDebitResult signs
 * and then starts the channel's auto-debit. Each stage forwards its source's states into the
 * caller's mediator and detaches that source once it reaches success or error. The remaining
 * functions each upload one analytics event through AutoTrace.
 */
package com.oplus.pay.subscription.usecase

import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import payment.model.AutoDebitInfo
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.request.PayAuthInfo
import com.oplus.pay.order.model.request.SafeParams
import com.oplus.pay.order.model.request.ValidationInfo
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.subscription.model.ChannelDebitInfo
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.SinglePaymentLimitParams
import com.oplus.pay.subscription.model.request.FreePwdUnSignParam
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.request.SortSignInfoParam
import com.oplus.pay.subscription.model.response.FreePwdUnSignInfo
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.model.response.SupportPayment
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder as JsonSerializer
import subscription.repository.SubscriptionRepository
import subscription.repository.SubscriptionRepositoryImpl
import app.pay.model.PaymentRequest
import pay.facade.TradeFacade

internal object PayTypeListViewUseCase {
    private const val TAG = "PayTypeListViewUseCase"
    /**
     * Payment type used in the route request, in every provider lookup and in the
     * ChannelManager.autoDebit call, so all three refer to the same free-password mode.
     */
    private const val FREE_PWD_PAY = "FREEPWD_PAY"

    /**
     * Created once when the object is first used and shared by every caller of the delegating
     * queries below.
     */
    private val repository: SubscriptionRepository = SubscriptionRepositoryImpl()

    /**
     * 获取支付方式列表
     */
    fun getPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>> {
        return repository.getPayTypes(payTypes)
    }

    /**
     * 设置已选择支付方式
     */
    fun sortSignInfo(params: SortSignInfoParam): LiveData<Resource<Any>> {
        return repository.sortSignInfo(params)
    }

    /**
     * 查询剩余单次支付限额
     */
    fun querySinglePaymentLimit(params: SinglePaymentLimitParams): LiveData<Resource<Any>> {
        // Delegates to the repository's updateSinglePaymentLimit and returns its untyped result as
        // is.
        return repository.updateSinglePaymentLimit(params)
    }

    /**
     * 获取支付方式列表展示的营销消息
     */
    fun getMarketingMessage(params: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> {
        return MarketingManager.getPayTypeMarketing(params)
    }

    /**
     * 免密支付协议解约
     */
    fun unsignFreePwd(freePassword: FreePwdUnSignParam): LiveData<Resource<FreePwdUnSignInfo>> {
        return repository.unsignFreePassword(freePassword)
    }

    /**
     * 发送设置状态广播
     */
    fun sendSettingStatus(activity: Activity) {
        // The application context is used so the broadcast manager is not tied to the calling
        // activity; only receivers registered with LocalBroadcastManager in this process for the
        // action receive it.
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity.applicationContext)
        // The intent carries only the action and no extras.
        val intent = Intent()
        intent.action = "param_setting_status"
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * 检测三方协议支付渠道是否支持
     */
    fun isChannelSupported(channelId: String): Boolean {
        // A channel id with no registered provider counts as unsupported, so the function returns
        // false instead of failing.
        val channelEntrance = ChannelManager.getChannelProvider(channelId)
        channelEntrance?.let {
            return it.isSupport()
        }
        return false
    }

    /**
     * 选择的支付方式是自动扣款模式
     */
    fun goAutoDebitV2(
        activity: Activity,
        processToken: String?,
        paymentCode: String?,
        ticket: String?,
        country: String,
        currency: String?,
        mToken: String?,
        needShowSignDoneTips: Boolean?,
        signEntrance: String?,
        signScene: String?,
        channelCode: String?
    ): LiveData<Resource<String>> {
        // Returned at once and filled later. As with any MediatorLiveData, its sources are
        // observed only while the caller has an active observer on it, so the flow waits for that
        // observer.
        val goAutoDebitResult = MediatorLiveData<Resource<String>>()
        val bizHelper = BizHelper.instance
        // On China builds routing is skipped: the provider is found by paymentCode, the
        // channelCode argument is ignored, and the route id passed on is null.
        if (bizHelper.isFlavorChina()) {
            startFreePwdPay(paymentCode, goAutoDebitResult, activity, processToken, country, currency, mToken, ticket, needShowSignDoneTips, signEntrance, signScene, "", null)
        } else {
            // Null inputs become empty strings for PaymentRequest, while a null currency passes
            // through unchanged as extraData.
            val realToken: String = processToken ?: ""
            val cashierCode: String = bizHelper.getAppCashierCode() ?: ""
            val realPaymentCode: String = paymentCode ?: ""
            val originPlatform: String = bizHelper.getHostPlatform()
            val payScene: String = bizHelper.getAppPayScene()
            // extraTypes holds channelCode as a one-item list when it is given, for example "X"
            // gives listOf("X"); otherwise it is null.
            val paymentRequest = PaymentRequest(
                realToken, cashierCode, realPaymentCode, FREE_PWD_PAY, payScene, originPlatform, country,
                extraTypes = channelCode?.let { listOf(it) }, extraInfo = null, extraData = currency, extraFlag = null
            )
            val channelRouterInfo = PayOrderFacade.getChannelRouteSecondary(paymentRequest)
            val dispatchAutoDebitV2: (Resource<ChannelRouteInfo>?) -> Unit = { value ->
                when (value?.status) {
                    Status.SUCCESS -> {
                        // The route source is detached before signing starts so that a later
                        // emission from it cannot start a second sign flow.
                        goAutoDebitResult.removeSource(channelRouterInfo)
                        value?.data?.let {
                            // The route's channelCode selects the provider and its channelRouteId
                            // travels as extra into FreePwdSignParam.channelRouteId. A success
                            // with null data posts nothing.
                            startFreePwdPay(paymentCode, goAutoDebitResult, activity, processToken, country, currency, mToken, ticket, needShowSignDoneTips, signEntrance, signScene, it.channelCode, it.channelRouteId)
                        }
                    }
                    // On a route failure the log records it and an error carrying processToken is
                    // posted to goAutoDebitResult.
                    Status.ERROR -> {
                        PayLogUtil.logErrorWithTag(TAG, "channelRouterInfo:${value?.code} ${value?.message}")
                        goAutoDebitResult.value =
                            Resource.errorWithCode(value?.code ?: "", value?.message ?: "", processToken ?: "")
                        goAutoDebitResult.removeSource(channelRouterInfo)
                    }
                    else -> {
                    }
                }
            }
            // Route loading states fall into the empty branch, so goAutoDebitResult stays unset
            // while routing is pending.
            goAutoDebitResult.addSource(channelRouterInfo, dispatchAutoDebitV2)
        }
        return goAutoDebitResult
    }

    /**
     * 启动免密签约流程
     */
    fun startAutoDebitResult(
        activity: Activity, payType: String, country: String, currency: String?,
        schemeUrl: String, processToken: String, ticket: String?, needShowSignDoneTips: Boolean?,
        signEntrance: String?, signScene: String?, extra: String?
    ): LiveData<Resource<String>> {
        // Stays attached to the sign source until a final result arrives, and later also receives
        // the auto-debit states.
        val startAutoDebitResult = MediatorLiveData<Resource<String>>()
        val bizHelper = BizHelper.instance
        // The ticket goes into PayAuthInfo together with a JSON SafeParams tagged QUICK_PAY_SIGN
        // for this payment code. extra becomes channelRouteId, so it is null on the China path,
        // where goAutoDebitV2 passes no route id.
        val signInfo = FreePwdSignParam(
            processToken, payType, bizHelper.getAppPayScene(), bizHelper.getAppCashierCode(), "", country, currency, TradeFacade.getPayType(), schemeUrl,
            ValidationInfo(payAuthInfo = PayAuthInfo(ticket, "", JsonSerializer.toJson(SafeParams(bizScene = "QUICK_PAY_SIGN", paymentCode = payType)))),
            null,
            null,
            signEntrance = signEntrance,
            signScene = signScene,
            channelRouteId = extra
        )
        val signResult = PayOrderFacade.signFreePwd(activity, signInfo)
        val dispatchStartAutoDebit: (Resource<FreePwdSignInfo>) -> Unit = { value ->
            when (value.status) {
                Status.SUCCESS -> {
                    // Detached first so that a repeated success cannot start the auto-debit twice.
                    startAutoDebitResult.removeSource(signResult)
                    // A missing channelUrl is traced as an empty string.
                    val channelUrl: String = value.data?.channelUrl ?: ""
                    traceChannelData(signInfo, channelUrl)
                    val bizExt = BizExt(country, "", "", "", processToken)
                    // The sign request and response, with country and processToken in BizExt, are
                    // serialized to JSON as the payload of the channel's autoDebit call.
                    val channelDebitInfo = ChannelDebitInfo(
                        signInfo, signResult = signResult.value?.data, bizExt = bizExt, needShowSignDoneTips = needShowSignDoneTips
                    )
                    var selectChannelCode: String = ""
                    selectChannelCode = if (BizHelper.instance.isFlavorChina()) {
                        // 国内版支付时使用 paymentCode 作为 appId 匹配渠道
                        payType
                    } else {
                        // 海外版使用签约结果中的 channelCode
                        signResult.value?.data?.channelCode ?: ""
                    }
                    val autoDebit = ChannelManager.autoDebit(
                        activity,
                        selectChannelCode,
                        FREE_PWD_PAY,
                        JsonSerializer.toJson(channelDebitInfo),
                        processToken
                    )
                    // Auto-debit states go into startAutoDebitResult, and startFreePwdPay forwards
                    // that result again, so a channel success reaches the caller through two
                    // mediators.
                    autoDebitResultAddSource(startAutoDebitResult, autoDebit)
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "code:${value.code},message:${value.message}")
                    traceSignInfo(signInfo)
                    // The activity must be a ComponentActivity here or the cast throws. When
                    // checkSafeTip returns true, a LOADING state with the dismiss-loading code is
                    // posted and signResult stays attached, so a later sign result is still
                    // handled. Otherwise the error is final and the source is detached.
                    if (OpenQuickPayUseCase.checkSafeTip(activity as ComponentActivity, value.code, value.message, null, "1", false)) {
                        startAutoDebitResult.value = Resource<String>(Status.LOADING, null, null).apply {
                            code = "error_code_safe_center_risk_manager_dismiss_loading"
                        }
                    } else {
                        startAutoDebitResult.value =
                            Resource.errorWithCode(value.code ?: "-1", value.message ?: "", processToken)
                        startAutoDebitResult.removeSource(signResult)
                    }
                }
                Status.LOADING -> {
                    // Only the upstream code is forwarded, with a null payload.
                    startAutoDebitResult.value = Resource<String>(Status.LOADING, null, null).apply {
                        code = value.code
                    }
                }
                else -> {
                }
            }
        }
        startAutoDebitResult.addSource(signResult, dispatchStartAutoDebit)
        return startAutoDebitResult
    }

    /**
     * Forwards the states of autoDebitResult into goAutoDebitResult. A success is passed on
     * unchanged, an error is rebuilt with the downstream data as its third value (empty when there
     * is none), and a loading state keeps only its code. The source is removed after success or
     * error, so nothing later overwrites the result. Null values and other statuses are dropped.
     */
    private fun autoDebitResultAddSource(goAutoDebitResult: MediatorLiveData<Resource<String>>, autoDebitResult: LiveData<Resource<String>>) {
        val dispatchAutoDebitResult: (Resource<String>?) -> Unit = { value ->
            when (value?.status) {
                Status.SUCCESS -> {
                    goAutoDebitResult.setValue(value)
                    goAutoDebitResult.removeSource(autoDebitResult)
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "code:${value?.code},message:${value?.message}")
                    goAutoDebitResult.setValue(Resource.errorWithCode(value?.code ?: "", value?.message ?: "", value?.data ?: ""))
                    goAutoDebitResult.removeSource(autoDebitResult)
                }
                Status.LOADING -> {
                    goAutoDebitResult.setValue(Resource<String>(Status.LOADING, null, null).apply {
                        code = value?.code
                    })
                }
                else -> {

                }
            }
        }
        goAutoDebitResult.addSource(autoDebitResult, dispatchAutoDebitResult)
    }

    /**
     * Uploads the remote pay-type-list success event with the process token and country.
     */
    fun traceCountryChange(
        processToken: String,
        countryCode: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.getRemotePaytypeListSuccess(
                processToken = processToken,
                country = countryCode
            )
        )
    }

    /**
     * Uploads the remote pay-type-list failure event with the same two fields.
     */
    fun traceProcessCountry(
        processToken: String,
        countryCode: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.getRemotePaytypeListFailure(
                processToken = processToken,
                country = countryCode
            )
        )
    }

    /**
     * Looks up the FREE_PWD_PAY provider, by payment code on China builds and by channelCode
     * elsewhere. It then forwards either the replenish flow or the sign flow into returnResult.
     * extra is the channel route id that is handed on to signing.
     */
    private fun startFreePwdPay(
        payType: String?, returnResult: MediatorLiveData<Resource<String>>, activity: Activity,
        token: String?,
        country: String,
        currency: String?,
        mToken: String?,
        ticket: String?,
        needShowSignDoneTips: Boolean?,
        signEntrance: String?,
        signScene: String?,
        channelCode: String?,
        extra: String?
    ) {
        val payTypeEntrance: IChannelProvider? = if (BizHelper.instance.isFlavorChina()) {
            ChannelManager.getChannelProvider(paymentCode = payType ?: "", paymentType = FREE_PWD_PAY)
        } else {
            ChannelManager.getChannelProvider(paymentType = FREE_PWD_PAY, channelCode = channelCode ?: "")
        }
        // A null provider falls through to the sign flow with an empty scheme URL. Only providers
        // that need more information on auto-debit (the bank card's holder details) use
        // replenishAutoDebit, which receives the jump scheme in two slots.
        if (payTypeEntrance?.needAdditionalInfoOnAutoDebit(payType ?: "") == true) {
            // signEntrance, signScene and the route id are not passed on this path.
            autoDebitResultAddSource(returnResult, ChannelManager.replenishAutoDebit(activity, payType ?: "",
                AutoDebitInfo(
                    token, payType, country, currency,
                    payTypeEntrance?.channelScheme() ?: "", mToken, ticket, payTypeEntrance?.channelScheme() ?: "", needShowSignDoneTips)
            ))

        } else {
            // A null token becomes an empty processToken for the sign request.
            autoDebitResultAddSource(returnResult, startAutoDebitResult(activity, payType ?: "", country, currency
                , payTypeEntrance?.channelScheme() ?: "", token ?: "", ticket, needShowSignDoneTips
                , signEntrance, signScene, extra))
        }
    }

    /**
     * Uploads the pre-sign failure event for a sign request. A null token or payment code becomes
     * an empty string, and channel is always empty.
     */
    fun traceSignInfo(signInfo: FreePwdSignParam) {
        AutoTrace.get().upload(
            SubscriptionEventParams.prePasswordSignFailure(
                processToken = signInfo.processToken ?: "",
                payType = signInfo.paymentCode ?: "",
                channel = "",
                country = signInfo.countryCode
            )
        )
    }

    /**
     * Uploads the pre-sign start event with the values exactly as given.
     */
    fun traceChannelCountry(
        processToken: String,
        payType: String,
        channel: String,
        country: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.prePasswordSignStart(
                processToken = processToken,
                payType = payType,
                channel = channel,
                country = country
            )
        )
    }

    /**
     * Uploads the pre-sign success event. The sign success branch calls it with the returned
     * channel URL, or an empty string when there is none, and channel is always empty.
     */
    fun traceChannelData(
        signInfo: FreePwdSignParam,
        channelData: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.prePasswordSignSuccess(
                processToken = signInfo.processToken ?: "",
                payType = signInfo.paymentCode ?: "",
                channel = "",
                country = signInfo.countryCode,
                channelData = channelData
            )
        )
    }

    /**
     * Uploads the sort-update success event for the given pay-type list string.
     */
    fun traceSelectPayType(
        payTypeList: String,
        processToken: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.updatePasswordSortSuccess(
                payTypeList = payTypeList,
                processToken = processToken
            )
        )
    }

    /**
     * Uploads the sort-update failure event with the same two fields.
     */
    fun tracePayTypeList(
        payTypeList: String,
        processToken: String
    ) {
        AutoTrace.get().upload(
            SubscriptionEventParams.updatePasswordSortFailure(
                payTypeList = payTypeList,
                processToken = processToken
            )
        )
    }

    /**
     * Uploads the paytypeListMessageView event for a shown message text.
     */
    fun traceTextExposure(
        reqpkg: String,
        token: String,
        paytype: String,
        text: String,
        trackId: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.paytypeListMessageView(
                reqpkg = reqpkg,
                token = token,
                paytype = paytype,
                text = text,
                trackId = trackId
            )
        )
    }

    /**
     * Uploads the morePaytypeMessageView event with the same five fields as traceTextExposure.
     */
    fun traceTextClick(
        reqpkg: String,
        token: String,
        paytype: String,
        text: String,
        trackId: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.morePaytypeMessageView(
                reqpkg = reqpkg,
                token = token,
                paytype = paytype,
                text = text,
                trackId = trackId
            )
        )
    }

    /**
     * Uploads the quotaDialogClick event with the quota value as given.
     */
    fun traceQuota(
        reqpkg: String,
        paytype: String,
        quota: String,
        token: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.quotaDialogClick(
                reqpkg = reqpkg,
                paytype = paytype,
                quota = quota,
                token = token
            )
        )
    }

    /**
     * Uploads the quotaSetResult event, which adds resultId to the quota fields.
     */
    fun traceQuotaResult(
        reqpkg: String,
        paytype: String,
        quota: String,
        token: String,
        resultId: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.quotaSetResult(
                reqpkg = reqpkg,
                paytype = paytype,
                quota = quota,
                token = token,
                resultId = resultId
            )
        )
    }

    /**
     * Uploads the paytypeDetailPageView event for the given pay type.
     */
    fun traceDialogOpen(
        reqpkg: String,
        payType: String,
        token: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.paytypeDetailPageView(
                reqpkg = reqpkg,
                paytype = payType,
                token = token
            )
        )
    }

    /**
     * Uploads the paytypeDetailBtnClick event, identifying the button by btnId.
     */
    fun traceButtonClick(
        reqpkg: String,
        paytype: String,
        btnId: String,
        token: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.paytypeDetailBtnClick(
                reqpkg = reqpkg,
                paytype = paytype,
                btnId = btnId,
                token = token
            )
        )
    }

    /**
     * Uploads the paytypeClick event.
     */
    fun traceActionPage(
        reqpkg: String,
        paytype: String,
        token: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.paytypeClick(
                reqpkg = reqpkg,
                paytype = paytype,
                token = token
            )
        )
    }

    /**
     * Uploads the showFreePasswordPayTypePage event with the pay type being added.
     */
    fun traceAddPayType(
        reqpkg: String,
        token: String,
        addPaytype: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.showFreePasswordPayTypePage(
                reqpkg = reqpkg,
                token = token,
                addPaytype = addPaytype
            )
        )
    }

    /**
     * Uploads the paytypeAddClick event.
     */
    fun traceAuthPage(
        reqpkg: String,
        paytype: String,
        token: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.paytypeAddClick(
                reqpkg = reqpkg,
                paytype = paytype,
                token = token
            )
        )
    }

    /**
     * Uploads the notifyRefreshTradeCenter event, which takes no parameters.
     */
    fun traceCancelAll() {
        AutoTrace.get().upload(
            SubscriptionEventParams.notifyRefreshTradeCenter()
        )
    }

    /**
     * Uploads the free-password unbind failure event.
     */
    fun traceUnbindCancel(unbindId: String, token: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.unbindFreePasswordSignFailure(
                unbindId = unbindId,
                token = token
            )
        )
    }

    /**
     * Uploads the free-password unbind success event with the same two fields.
     */
    fun traceUnbindEntry(unbindId: String, token: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.unbindFreePasswordSignSuccess(
                unbindId = unbindId,
                token = token
            )
        )
    }

    /**
     * 免密支付-上报签约注册成功
     */
    fun traceSupportPaymentToken(supportPayType: SupportPayment, extra: QuickPaySubscriptionExtra?) {
        // channel and country are always empty. The process token comes from extra.bizExt and the
        // contract code from extra.token, and both are empty when extra is null.
        AutoTrace.get().upload(
            SubscriptionEventParams.freePasswordSignSuccess(
                payType = supportPayType.paymentCode ?:"",
                channel = "",
                country = "",
                token = extra?.bizExt?.processToken ?:"",
                contractCode = extra?.token ?:""
            )
        )
    }

    /**
     * 免密支付-上报签约注册失败
     */
    fun traceSupportPayment(supportPayType: SupportPayment, extra: QuickPaySubscriptionExtra?) {
        // Carries the same fields as the success event except the contract code.
        AutoTrace.get().upload(
            SubscriptionEventParams.freePasswordSignFailure(
                payType = supportPayType.paymentCode ?:"",
                channel = "",
                country = "",
                processToken = extra?.bizExt?.processToken ?:"",
            )
        )
    }
}
