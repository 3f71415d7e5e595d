/*
 * Gathers the subscription feature's entry points behind one singleton. Most query methods hand
 * their parameters to a single SubscriptionRepository, ConfigHelper or MarketingManager call and
 * return that LiveData unchanged, while queryDefaultPaymentCode reshapes the repository response
 * into FastPaySettingsResponse through a MediatorLiveData. The fragment helpers fill an
 * activity-scoped QuickPaySettingViewModel before placing a navigation host fragment, so the
 * hosted screens can read scene and extra from it. The zipLiveData extensions join several
 * LiveData streams, and the track methods turn their arguments into analytics events uploaded
 * through AutoTrace.
 */
package com.oplus.pay.subscription.usecase

import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.NavHostFragment
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.settings.api.model.FastPaySettingsResponse
import com.oplus.pay.settings.api.model.FastPayType
import com.oplus.pay.subscription.model.Points
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.request.BillListParams
import com.oplus.pay.subscription.model.request.CloseQuickParams
import com.oplus.pay.subscription.model.request.IdentityVerifyParam
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.model.response.BillListResponse
import com.oplus.pay.subscription.model.response.CloseQuickResponse
import com.oplus.pay.subscription.model.response.IdentityVerifyResponse
import com.oplus.pay.subscription.model.response.PointsResponse
import com.oplus.pay.subscription.model.response.ProcessTokenInfo
import com.oplus.pay.subscription.model.response.QueryDefaultPaymentCodeResponse
import com.oplus.pay.subscription.model.response.SubscribeGoodsResponse
import com.oplus.pay.subscription.model.response.SubscribeMenuListResponse
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.concurrency.AppExecutors
import app.log.LogRouter
import account.ProcessTokenParams
import subscription.repository.SubscriptionRepository
import subscription.repository.SubscriptionRepositoryImpl
import net.evlato.TrackApiHelper

object SubscriptionUseCase {

    /**
     * Created once, when the object is first accessed, and shared by every repository-backed call
     * below; no method replaces it.
     */
    private val repository: SubscriptionRepository = SubscriptionRepositoryImpl()

    fun updateQuickPayStatus(
        processToken: String,
        defaultPaymentCode: String,
        status: String,
        countryCode: String
    ): LiveData<Resource<Any>> {
        // Arguments are passed by position, so this order (token, payment code, status, country)
        // must match the repository signature.
        return repository.submitSubscriptionInfo(
            processToken,
            defaultPaymentCode,
            status,
            countryCode
        )
    }

    fun autoRenewUnsign(params: AutoRenewUnsign): LiveData<Resource<Any>> {
        return repository.unsignAutoRenew(params)
    }

    fun getFirstPackageName(ext: BizExt?, payTypeName: String): String? {
        // Returns null when no config is cached, no entry matches, or the matched package list
        // is empty.
        return getPackageNames(ext, payTypeName)?.firstOrNull()
    }

    /**
     * Reads the biz config stored under a key built from the country code alone, with empty
     * strings for the other two key parts and for a missing ext or country. It returns the
     * packageNames of the first channel entry whose payTypeName equals the argument, so a later
     * entry with the same name is never consulted.
     */
    fun getPackageNames(ext: BizExt?, payTypeName: String): List<String>? {
        val root = ConfigHelper.buildCacheKey("", ext?.countryCode ?: "", "")
        return ConfigHelper.getBizConfig(root)?.channelConfigInfo?.channelAppPackageList?.firstOrNull {
            it.payTypeName == payTypeName
        }?.packageNames
    }

    /**
     * 查询免密开关状态
     */
    fun queryDefaultPaymentCode(
        processToken: String,
        countryCode: String
    ): LiveData<Resource<FastPaySettingsResponse>> {
        // The mediator re-wraps each repository emission so callers get FastPaySettingsResponse
        // instead of the raw response. The source is never removed, so every later emission is
        // forwarded too. Nothing is observed until the mediator itself has an active observer.
        val result = MediatorLiveData<Resource<FastPaySettingsResponse>>()
        val it = repository.queryDefaultPaymentCode(
            processToken,
            countryCode,
        )
        result.addSource(it) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    // Any partial data carried by a loading resource is dropped.
                    result.value = Resource.loading(null)
                }

                Status.ERROR -> {
                    // A null message becomes an empty string, and any error data is discarded.
                    result.value = Resource.error(resource.message ?: "", null)
                }

                Status.SUCCESS -> {
                    val data = resource.data
                    // Conversion runs even when data is null, which yields an empty payment list
                    // rather than a failure.
                    result.value = Resource.success(data.toFastPaySettings())
                }
            }
        }

        return result
    }



    /**
     * Keeps only entries that have a payment code, a name and a default icon; for example, three
     * entries where one lacks defaultIcon give two FastPayType items. A missing defaultPayType
     * becomes "N" and darkIcon passes through as is. A null receiver or a null list gives an empty
     * list with a null childAccount.
     */
    private fun QueryDefaultPaymentCodeResponse?.toFastPaySettings(): FastPaySettingsResponse {
        val list = if (this != null && this.supportPaymentList != null) {
            this.supportPaymentList.mapNotNull {
                if (it.paymentCode != null && it.paymentName != null && it.defaultIcon != null) {
                    FastPayType(
                        it.paymentCode,
                        it.paymentName,
                        it.defaultIcon,
                        it.defaultPayType ?: "N",
                        it.darkIcon
                    )
                } else null
            }
        } else {
            emptyList()
        }
        return FastPaySettingsResponse(
            list,
            this?.childAccount
        )
    }

    /**
     * 查询套餐列表
     */
    fun querySubscribeMenuList(params: MenuTree): LiveData<Resource<SubscribeMenuListResponse>> {
        return repository.getSubscribeMenuList(params)
    }

    fun getBillList(
        processToken: String, countryCode: String, pageNum: Int?, startDate: String?,
        endDate: String?,
        lastId: Long?
    ): LiveData<Resource<BillListResponse>> {
        // Fields are positional, and the nullable paging values pageNum, startDate, endDate and
        // lastId reach the repository unchanged, nulls included.
        val billListParams = BillListParams(
            processToken,
            countryCode,
            pageNum,
            startDate,
            endDate,
            lastId
        )
        return repository.getBillList(billListParams)
    }

    /**
     * 查询自动续费商品详情
     */
    fun querySubscribeGoods(params: SubscribeInfo): LiveData<Resource<SubscribeGoodsResponse>> {
        return repository.subscribeGoods(params)
    }

    /**
     * 验证用户实名状态
     */
    fun verifyIdentity(params: IdentityVerifyParam): LiveData<Resource<IdentityVerifyResponse>> {
        return repository.verifyIdentity(params)
    }

    /**
     * 关闭免密设置
     */
    fun closeQuickPay(params: CloseQuickParams): LiveData<Resource<CloseQuickResponse>> {
        return repository.closeQuickPay(params)
    }

    /**
     * 通过token获取相关数据
     */
    fun queryProcessToken(token: String, countryCode: String): LiveData<Resource<ProcessTokenInfo>> {
        // Token and country are wrapped in the account module's ProcessTokenParams before the
        // repository call.
        val processTokenParams = ProcessTokenParams(token, countryCode)
        return repository.getProcessToken(processTokenParams)
    }

    /**
     * 查询用户积分
     */
    fun queryPoints(points: Points): LiveData<Resource<PointsResponse>> {
        return repository.getPoints(points)
    }

    /**
     * 初始化安全中心
     */
    fun initSafeCenterAsync(context: Context) {
        // The check is posted to the network executor so the caller's thread does not wait for it;
        // nothing is returned, and the outcome is only logged.
        AppExecutors.instance.networkExecutor.execute {
            initSafeCenter(context)
        }
    }

    private fun initSafeCenter(context: Context) {
        val isSafeCenterReady = SafeCodeChecker.isSafeCenterReady(context)
        PayLogUtil.logInfo("initSafeCenter:$isSafeCenterReady")
    }

    /**
     * 查询业务配置
     */
    fun queryBizConfig(param: BizConfigParam): LiveData<Resource<BizConfigInfo>> {
        return ConfigHelper.fetchBizConfig(param)
    }

    /**
     * 初始化
     */
    fun initPlatform(application: Application, appId: String?) {
        // Tracking is initialized before the logger, and each receives the application and a true
        // flag.
        TrackApiHelper.init(application, true)
        LogRouter.initLogger(application, true)
    }

    fun createQuickPaySettingFragment(
        activity: FragmentActivity?,
        bizExt: BizExt,
        token: String?,
        scene: String,
        from: String?
    ): Fragment? {
        // Stays null when activity is null, so callers must handle a missing fragment.
        var f: Fragment? = null
        if (activity != null) {
            // Scoped to the activity, so any fragment of the same activity that requests
            // QuickPaySettingViewModel gets this instance and reads the scene and extra set here.
            // These values must be in place before the fragment is attached.
            val viewModel = ViewModelProvider(activity).get(QuickPaySettingViewModel::class.java)
            viewModel.subscriptionId.value = scene
            viewModel.extra.value =
                QuickPaySettingSubscriptionExtra(bizExt, token, from)
            viewModel.extra.value?.from = from
            val fm = activity.supportFragmentManager
            // An already attached nav host with this id is reused. Otherwise a new NavHostFragment
            // is built from the quick-setting navigation graph, still unattached.
            f = fm.findFragmentById(R.id.quick_pay_setting_nav_host_fragment)
                ?: NavHostFragment.create(R.navigation.opay_ft_pay_subscription_opay_paysub_open_quick_setting_navigation)
        }
        return f
    }

    fun showQuickPaySettingFragment(
        activity: FragmentActivity?,
        ext: BizExt?,
        token: String?,
        scene: String,
        from: String?,
        subPayRoot: Int
    ) {
        val fm = activity?.supportFragmentManager
        var f =
            fm?.findFragmentByTag("QuickPaySettingInfoFragment")
        // A fragment already tagged QuickPaySettingInfoFragment is reused as is, without new scene
        // or extra being written into the ViewModel. Only when it is absent is one created, and
        // only if ext is non-null.
        if (activity == null || fm == null || f == null) {
            f = if (ext != null) {
                createQuickPaySettingFragment(activity, ext, token, scene, from)
            } else {
                null
            }
        }
        // Replacing into subPayRoot under the same tag lets the next call find it, and making it
        // the primary navigation fragment routes back handling through it. commit() schedules the
        // change rather than running it at once, and nothing happens when activity is null.
        if (f != null) {
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(subPayRoot, f, "QuickPaySettingInfoFragment")
                ?.setPrimaryNavigationFragment(f)
                ?.commit()
        }
    }

    /**
     * 查询支付类型营销信息
     */
    fun queryPayTypeMarketing(params: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> {
        // Both marketing queries delegate directly to MarketingManager with the same
        // MarketingMessageParam type.
        return MarketingManager.getPayTypeMarketing(params)
    }

    /**
     * 查询营销text文案信息
     */
    fun queryMarketingText(params: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>> {
        return MarketingManager.getMarketingText(params)
    }

    /**
     * 三个源都有值后才发出组合结果
     */
    fun <A, B, C> ViewModel.zipLiveData(
        a: LiveData<A>,
        b: LiveData<B>,
        c: LiveData<C>,
    ): LiveData<Triple<A, B, C>> {
        // Emits only once all three latest values are non-null, then re-emits on every later
        // update using the newest value of each. Example: a sends 1 and b sends x, so nothing is
        // emitted yet; c then sends true, giving (1, x, true); a later sends 2, giving (2, x,
        // true). A null from any source blocks emission until that source sends a non-null value
        // again.
        val mediator = MediatorLiveData<Triple<A, B, C>>()

        var lastA: A? = null
        var lastB: B? = null
        var lastC: C? = null

        fun emit() {
            // Captured vars are copied into locals so that the null checks smart-cast them to
            // non-null types.
            val allA = lastA
            val allB = lastB
            val allC = lastC
            if (allA != null && allB != null && allC != null) {
                mediator.value = Triple(allA, allB, allC)
            }
        }

        // Sources are observed only while the mediator has an active observer, and a source that
        // already holds a value delivers it when observation starts.
        mediator.addSource(a) { v ->
            lastA = v; emit()
        }
        mediator.addSource(b) { v ->
            lastB = v; emit()
        }
        mediator.addSource(c) { v ->
            lastC = v; emit()
        }

        return mediator
    }

    /**
     * 两个源都有值后才发出组合结果
     */
    fun <A, B> ViewModel.zipLiveData(
        a: LiveData<A>, b: LiveData<B>
    ): LiveData<Pair<A, B>> {
        // Same rule as the three-way version: a pair is emitted only when both latest values are
        // non-null. For example, a=1 and then b=y gives (1, y), and b=z afterwards gives (1, z).
        val mediator = MediatorLiveData<Pair<A, B>>()

        var lastA: A? = null
        var lastB: B? = null

        fun emitPair() {
            val allA = lastA
            val allB = lastB
            if (allA != null && allB != null) {
                mediator.value = Pair(allA, allB)
            }
        }

        mediator.addSource(a) { v -> lastA = v; emitPair() }
        mediator.addSource(b) { v -> lastB = v; emitPair() }

        return mediator

    }

    fun trackProcessUrl(processToken: String, url: String) {
        // Each track method builds one event from its arguments and uploads it through the
        // AutoTrace singleton. None of them returns a result or checks the upload.
        val event = SubscriptionEventParams.openUriException(processToken, url)
        AutoTrace.get().upload(event)
    }

    fun trackProcessUri(processToken: String, uri: String, result: String) {
        val event = SubscriptionEventParams.openUriResult(processToken, uri, result)
        AutoTrace.get().upload(event)
    }

    fun trackCodeMessage(code: String, message: String) {
        val event = SubscriptionEventParams.closeQuickPayFailed(code, message)
        AutoTrace.get().upload(event)
    }

    fun trackFunctionId(functionId: String) {
        val event = SubscriptionEventParams.showSubscriptionAsset(functionId)
        AutoTrace.get().upload(event)
    }

    fun trackFromPage(from: String) {
        val payEvent = SubscriptionEventParams.showSubscription(from)
        AutoTrace.get().upload(payEvent)
    }

    fun trackTokenClick(token: String) {
        AutoTrace.get()
            .upload(
                PayEventParams.subscribePageView(
                    token
                )
            )
    }

    fun trackCommodityStatus(commodityName: String, status: String, token: String) {
        AutoTrace.get()
            .upload(
                PayEventParams.subscribeDetailPageView(
                    commodityName,
                    status,
                    token
                )
            )
    }

    /**
     * All four arguments are Strings passed by position, so swapping btnId and token at a call
     * site would not be caught by the compiler.
     */
    fun trackCommodityButton(commodityName: String, status: String, btnId: String ,token: String) {
        AutoTrace.get()
            .upload(
                PayEventParams.subscribeDetailBtnClick(
                    commodityName,
                    status,
                    btnId,
                    token
                )
            )
    }

    /**
     * reqpkg, token, paytype, text and trackId are all Strings forwarded by position to
     * recommendPayMessage, so their order must match it.
     */
    fun trackSubscribeAction(reqpkg: String, token: String, paytype: String, text: String, trackId: String) {
        AutoTrace.get()
            .upload(
                PayEventParams.recommendPayMessage(
                    reqpkg,
                    token,
                    paytype,
                    text,
                    trackId
                )
            )
    }

    fun trackPayTypeSelect(token: String, paytype: String) {
        // Only token and paytype reach this event, in that order.
        AutoTrace.get()
            .upload(SubscriptionEventParams.subscribeUnsignAutoRenewSuccess(token, paytype))
    }

    fun trackPayFailure(token: String, paytype: String, code: String, message: String) {
        // The failure code and message travel with token and paytype in the order the factory
        // expects.
        AutoTrace.get()
            .upload(
                SubscriptionEventParams.subscribeUnsignAutoRenewFail(
                    token,
                    paytype,
                    code,
                    message
                )
            )
    }

    fun trackProductDescClick(showProductDesc: String) {
        val payEvent = SubscriptionEventParams.recommendPageShow(showProductDesc)
        AutoTrace.get().upload(payEvent)
    }



    fun trackTokenEvent(token: String) {
        val event = SubscriptionEventParams.dpLinkDirectQuickPay(token)
        AutoTrace.get().upload(event)
    }

    fun trackQuickPayToken(token: String) {
        val event = SubscriptionEventParams.closeQuickPaySuccess(token)
        AutoTrace.get().upload(event)
    }

    fun trackQuickPayStatus(quickPayStatus: String, code: String, message: String) {
        // The status, code and message strings are forwarded unchanged, with no check for empty
        // values.
        val event = SubscriptionEventParams.dplinkStart(quickPayStatus, code, message)
        AutoTrace.get().upload(event)
    }

    fun trackReqPkgLink(reqpkg: String, token: String) {
        // The page-view methods from here on pass reqpkg before token, matching the factory
        // parameter order.
        val payEvent = PayEventParams.paySubscriptionPageView(reqpkg, token)
        AutoTrace.get().upload(payEvent)
    }

    fun trackReqPkgButton(reqpkg: String, token: String, btnId: String) {
        val payEvent = PayEventParams.paytypeMoreClick(reqpkg, token, btnId)
        AutoTrace.get().upload(payEvent)
    }

    fun trackReqPkgAuth(reqpkg: String, token: String) {
        val payEvent = PayEventParams.billPageView(reqpkg, token)
        AutoTrace.get().upload(payEvent)
    }

    fun trackReqPkgSign(reqpkg: String, token: String) {
        val payEvent = PayEventParams.setPageView(reqpkg, token)
        AutoTrace.get().upload(payEvent)
    }

    fun trackReqPkgToken(reqpkg: String, token: String) {
        val payEvent = PayEventParams.billDetailPageView(reqpkg, token)
        AutoTrace.get().upload(payEvent)
    }

    fun trackFunctionSsoid(functionId: String, ssoid: String, reqpkg: String, token: String, enterType: String) {
        // Five Strings go by position, so swapping ssoid and reqpkg at a call site would not be
        // caught by the compiler.
        val payEvent = PayEventParams.menuClick(functionId, ssoid, reqpkg, token, enterType)
        AutoTrace.get().upload(payEvent)
    }

    fun trackReqPkgFunction(reqpkg: String, functionId: String, token: String) {
        val payEvent = PayEventParams.payFunctionItemClick(reqpkg, functionId, token)
        AutoTrace.get().upload(payEvent)
    }

    fun trackReqPkgText(reqpkg: String, token: String, text: String, trackId: String) {
        // text and trackId are forwarded unchanged, and the event is built on the calling thread.
        val payEvent = PayEventParams.payModuleMessageView(reqpkg, token, text, trackId)
        AutoTrace.get().upload(payEvent)
    }


}
