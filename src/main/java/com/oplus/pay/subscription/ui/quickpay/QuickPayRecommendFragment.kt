/*
 * Shows a page that offers to turn on password-free quick pay. It loads a recommended payment
 * code, the supported payment list and the marketing texts, then fills in the recommended payment
 * name and marketing line and lets the user start the opening flow. onViewCreated reads the
 * navigation arguments once and passes the same QuickPaySubscriptionExtra to every loader,
 * observer and click handler. Each of the three requests writes one Boolean flag into
 * SubscriptionPayViewModel. observeButtonStatus combines those flags, filling the UI only when all
 * three are true and enabling the button on the first two. The opening flow itself runs through
 * QuickPayProcessObserver, which is added to the fragment lifecycle in onActivityCreated and
 * removed in onDestroy.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.MarkingText
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.quickpay.observer.QuickPayProcessObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionPayViewModel
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import button.ButtonHelper
import theme.DarkModeHelper
import json.GsonHolder as JsonSerializer
import java.lang.ref.SoftReference

/**
 * 开通免密支付
 */
class QuickPayRecommendFragment : Fragment() {
    /**
     * Log tag for the PayLogUtil calls in this fragment.
     */
    private val tag: String = "QuickPayRecommendFragment"

    /**
     * View references set by initViews from the inflated layout. They stay null until
     * onViewCreated runs, and most uses go through safe calls, so earlier calls or a missing id
     * make those uses do nothing.
     */
    private var payTypeLayout: LinearLayout? = null
    private var animationView: LottieAnimationView? = null
    private var recommendPayTypeText: TextView? = null
    private var marketingText: TextView? = null
    private var quickPayDescText: TextView? = null
    private var arrowView: ImageView? = null
    private var bindNowButton: COUIButton? = null
    private var toolbar: COUIToolbar? = null
    private var secureTipView: View? = null
    private var loadingView: RelativeLayout? = null
    private var abnormalView: AbnormalView? = null
    private var payTypeScrollView: NestedScrollView? = null
    private var enableRecommendLayout: COUIPercentWidthLinearLayout? = null

    /**
     * Built on first access from QuickPayViewModel for the hosting activity.
     * LazyThreadSafetyMode.NONE means it must only be touched from the main thread, and
     * requireActivity makes that first access throw if the fragment is detached. observeMenu
     * reaches it through a safe call, so a null result simply skips the pass status query.
     */
    private val paymentPassHandler by lazy(LazyThreadSafetyMode.NONE) {
        quickPayViewModel.getQuickPayParams(requireActivity())
    }

    /**
     * Created lazily with a SoftReference to the activity attached at first access. In practice
     * that access is initSecureTip during onViewCreated, before onActivityCreated adds the
     * observer to the lifecycle. It shares the activity-scoped subscription view model and this
     * fragment's quick pay view model.
     */
    private val quickPayProcessObserver by lazy(LazyThreadSafetyMode.NONE) {
        QuickPayProcessObserver(SoftReference(activity), this, subscriptionViewModel, quickPayViewModel)
    }

    private val quickPayViewModel: QuickPayViewModel by viewModels()

    /**
     * Fragment-scoped holder for the loaded lists, the recommended code in productDesc and the
     * three flags recommendLoaded, marketingLoaded and payTypeLoaded, which observeButtonStatus
     * combines.
     */
    private val recommendViewModel: SubscriptionPayViewModel by viewModels()

    /**
     * Activity-scoped, so its flag is shared with the other fragments of the same activity.
     * observeBindFinger navigates when that flag becomes true.
     */
    private val subscriptionViewModel: QuickPaySubscriptionViewModel by activityViewModels()

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. It is handed to the toolbar menu. Only a RESULT_OK return reloads
     * the data with the original navigation arguments; other result codes are ignored.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Without arguments nothing is refreshed, because the extra can only be rebuilt
                // from the bundle.
                arguments?.let { bundle ->
                    val args = QuickPayRecommendFragmentArgs.fromBundle(bundle)
                    refreshData(args.extraQuickPayParams)
                }
            }
        }

    init {
        // 全屏导航选项，构建结果未被使用
        navOptions { }
    }

    /**
     * Everything is wired only when arguments exist; without them no view is bound and no request,
     * observer or click handler is set. initViews must run first, because the loaders switch to
     * the loading view and the observers write into the view fields that initViews fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val args = QuickPayRecommendFragmentArgs.fromBundle(it)
            val extraQuickPayParams = args.extraQuickPayParams
            initViews(view, savedInstanceState, extraQuickPayParams)
            fetchMarketingAndPayTypes(extraQuickPayParams)
            observeViewModels(extraQuickPayParams)
            observeMenu(extraQuickPayParams)
            bindAbnormalRetry(extraQuickPayParams)
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews(
        view: View?,
        savedInstanceState: Bundle?,
        extraQuickPayParams: QuickPaySubscriptionExtra?
    ) {
        // A null root view skips all binding, but the page show event and the back callback below
        // are still registered.
        view?.let { rootView ->
            payTypeLayout = rootView.findViewById(R.id.recommend_paytype_layout)
            recommendPayTypeText = rootView.findViewById(R.id.opay_paysub_recommend_paytype)
            marketingText = rootView.findViewById(R.id.opay_paysub_sub_tv_marketing)
            quickPayDescText = rootView.findViewById(R.id.opay_paysub_quick_pay_desc)
            arrowView = rootView.findViewById(R.id.arrow)
            bindNowButton = rootView.findViewById(R.id.opay_paysub_bind_now)
            animationView = rootView.findViewById(R.id.opay_paysub_recommend_animview)
            toolbar = rootView.findViewById(R.id.opay_libui_toolbar)
            abnormalView = rootView.findViewById(R.id.opay_paysub_recommend_abnormal_view)
            payTypeScrollView = rootView.findViewById(R.id.opay_paysub_paytypelist_scroll)
            loadingView = rootView.findViewById(R.id.opay_paysub_subscription_loading_view)
            enableRecommendLayout =
                rootView.findViewById(R.id.opay_paysub_enable_recommend_linear_layout)
            enableRecommendLayout?.setIsParentChildHierarchy(
                UiHelper.isLargeScreenActivity(requireActivity())
            )
            // savedInstanceState is non-null when the fragment is recreated. In that case the
            // animation starts 300 ms later, posted on the animation view's own queue; on a first
            // creation it starts at once.
            if (savedInstanceState != null) {
                // 延迟播放动画
                animationView?.postDelayed({
                    startRecommendAnimation()
                }, 300)
            } else {
                startRecommendAnimation()
            }
            updateQuickPayDesc()
            ButtonHelper(bindNowButton as COUIButton, 6)
            // This is the first access to quickPayProcessObserver, because the secure tip check is
            // asked of it.
            initSecureTip(rootView)
            toolbar?.let { toolbar ->
                toolbar.title = toolbar.context.getString(R.string.opay_paysub_enable_quick_pay)
                toolbar.setIsTitleCenterStyle(false)
                // The menu starts empty. observeMenu fills it later, once the pass status query
                // succeeds.
                toolbar.menu.clear()
                toolbar.navigationIcon =
                    ContextCompat.getDrawable(
                        toolbar.context,
                        R.drawable.coui_back_arrow
                    )
                // The toolbar back action is debounced to 500 ms. Like the system back button, it
                // finishes the whole activity with RESULT_OK instead of popping the navigation
                // stack.
                toolbar.setNavigationOnClickListener(
                    DebouncedClickListener(500L) {
                        finishActivity()
                    }
                )
            }
            UiHelper.attachScrollVisibility(
                rootView.findViewById(R.id.opay_paysub_paytypelist_scroll),
                rootView.findViewById(R.id.opay_libui_toolbar_line)
            )

            // 支付列表点击事件
            payTypeLayout?.setOnClickListener(
                DebouncedClickListener(2000L) {
                    run {
                        // Logs the click with the process token ("" if absent), then navigates to
                        // the channel list with the same extra. The 2000 ms debounce stops a
                        // double tap from pushing the destination twice. observeButtonStatus makes
                        // this row unclickable when only one payment is supported.
                        recommendViewModel.eventIdClickRecommendPaytype(
                            extraQuickPayParams?.bizExt?.processToken ?: ""
                        )
                        val action = QuickPayRecommendFragmentDirections
                            .actionFragmentRecommendChannel(
                                extraQuickPayParams
                            )
                        Navigation.findNavController(rootView).navigate(action)
                    }
                }
            )
        }

        // Sent on every initViews call, so each view creation reports one page show.
        recommendViewModel.eventIdRecommendPageShow()
        // Bound to this fragment as lifecycle owner, so the callback is dropped when the fragment
        // is destroyed. While it is active, back finishes the activity rather than leaving the
        // fragment.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishActivity()
                }
            }
        )
    }

    /**
     * 初始化动画
     */
    private fun startRecommendAnimation() {
        // Chooses one of four looping files: first by flavor, then by night mode. For example, the
        // China flavor in dark mode plays anim/recommend_night.json, and another flavor in light
        // mode plays anim/oversea_recommend.json.
        animationView?.apply {
            visibility = View.VISIBLE

            if (BizHelper.isFlavorChina()) {
                if (DarkModeHelper.isNightMode(context)) {
                    playAnimationFile(this, "anim/recommend_night.json")
                } else {
                    playAnimationFile(this, "anim/recommend.json")
                }
            } else {
                if (DarkModeHelper.isNightMode(context)) {
                    playAnimationFile(this, "anim/oversea_recommend_night.json")
                } else {
                    playAnimationFile(this, "anim/oversea_recommend.json")
                }
            }
        }
    }

    /**
     * 播放动画文件
     */
    private fun playAnimationFile(view: LottieAnimationView, fileName: String) {
        // The animation loops until onDestroy pauses and cancels it.
        view.setAnimation(fileName)
        view.loop(true)
        view.playAnimation()
    }

    /**
     * 观察ViewModel数据变化
     */
    private fun observeViewModels(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        // These calls only attach observers and listeners; none of them depends on data having
        // loaded.
        observeButtonStatus(extraQuickPayParams)
        bindClickListener(extraQuickPayParams)
        observeBindFinger(extraQuickPayParams)
    }

    private fun bindAbnormalRetry(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        // The abnormal view's action button reruns refreshData with the same extra. That reissues
        // all three requests and the pass status query.
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                refreshData(extraQuickPayParams)
            }
        })
    }

    /**
     * 刷新数据
     */
    private fun refreshData(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        PayLogUtil.logInfoWithTag(tag, "refreshData")
        // Shows the loading layout again through getRemotePayTypeList. The three flags keep their
        // earlier values until the new results replace them.
        fetchMarketingAndPayTypes(extraQuickPayParams)
        observeMenu(extraQuickPayParams)
    }

    /**
     * 设置营销文案
     */
    private fun setMarketingText(text: String?) {
        // Null or empty text hides the line rather than leaving an empty view. observeButtonStatus
        // passes "" when no marketing text matches the payment, which ends up here.
        if (text.isNullOrEmpty()) {
            marketingText?.visibility = View.GONE
            return
        }
        marketingText?.text = text
        marketingText?.visibility = View.VISIBLE
    }

    /**
     * 观察菜单状态
     */
    private fun observeMenu(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        // Receives the status from the pass query so it can be given to the menu loader.
        var quickPayType: String? = null
        val token = extraQuickPayParams?.token
        val menuObserver = MenuObserver()

        // The query uses the token and the country code ("" when missing). Only SUCCESS rebuilds
        // the menu, so loading and error states leave the menu cleared by initViews.
        paymentPassHandler
            ?.queryPassStatus(token, extraQuickPayParams?.bizExt?.countryCode ?: "")?.let {
                it.observe(viewLifecycleOwner) { resource ->
                    // 免密状态查询成功后刷新标题栏菜单
                    if (resource.status == Status.SUCCESS) {
                        quickPayType = resource.data?.quickPayStatus
                        // The menu list is loaded with 2 and the quick pay status. Each list it
                        // emits is shown on the toolbar along with the business fields and the
                        // launcher, so an activity started from a menu entry can refresh this page
                        // when it returns RESULT_OK.
                        menuObserver.loadMenuList(viewLifecycleOwner, extraQuickPayParams, 2, quickPayType).observe(viewLifecycleOwner) { menuList ->
                            toolbar?.let { bar ->
                                menuObserver.populateToolbarMenu(
                                    requireActivity(), bar, menuList.toList(), extraQuickPayParams?.bizExt?.processToken,
                                    extraQuickPayParams?.bizExt?.countryCode, extraQuickPayParams?.bizExt?.partnerCode,
                                    extraQuickPayParams?.bizExt?.currency, token, extraQuickPayParams?.bizExt,
                                    launcher = activityResultLauncher
                                )
                            }
                        }
                    }
                }
            }
    }

    /**
     * 设置快捷支付说明文案
     */
    private fun updateQuickPayDesc() {
        // The China flavor shows the domestic description; any other flavor shows the oversea one.
        quickPayDescText?.let {
            if (BizHelper.isFlavorChina()) {
                it.text = getString(R.string.opay_paysub_add_quick_paytype_desc)
            } else {
                it.text = getString(R.string.opay_paysub_add_oversea_quick_paytype_desc)
            }
        }
    }

    /**
     * 设置推荐支付方式名称
     */
    private fun setRecommendPayTypeName(text: String?) {
        // A null text clears the label.
        recommendPayTypeText?.text = text
    }

    /**
     * 获取支付类型列表
     */
    private fun getRemotePayTypeList(paramToExecutePayTypes: PayTypesParam) {
        // Switches to the loading layout before the request. Only a SUCCESS or ERROR result
        // replaces it, because other statuses are ignored below.
        showLoading()
        // Observed with the fragment itself as owner rather than its view, so the observer lasts
        // until the fragment is destroyed.
        recommendViewModel.getPayTypes(paramToExecutePayTypes).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        recommendViewModel.supportPayments.value = data.supportPayments
                        // This request drives marketingLoaded. A non-empty list shows the content
                        // and sets it true. An empty list, a null list or null data sets it false
                        // and shows the not-opened state.
                        data.supportPayments?.apply {
                            if (this.isEmpty()) {
                                PayLogUtil.logWarnWithTag(tag, "supportPayTypeList list is empty")
                                recommendViewModel.marketingLoaded.value = false
                                showFreePassNotOpened()
                            } else {
                                showContent()
                                recommendViewModel.marketingLoaded.value = true
                            }
                        } ?: run {
                            PayLogUtil.logWarnWithTag(tag, "supportPayTypeList list is null")
                            recommendViewModel.marketingLoaded.value = false
                            showFreePassNotOpened()
                        }
                    } ?: run {
                        PayLogUtil.logWarnWithTag(tag, "data list is null")
                        recommendViewModel.marketingLoaded.value = false
                        showFreePassNotOpened()
                    }
                }
                // A failed request sets marketingLoaded false and shows the request error state,
                // whose action button calls refreshData.
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        tag,
                        "getSupportPayTypesList error:" + it.code + " " + it.message
                    )
                    recommendViewModel.marketingLoaded.value = false
                    showRequestError()
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    /**
     * 获取营销文案数据
     */
    private fun getMarketingPayTypeMessage(paramToExecutePayTypes: MarketingMessageParam) {
        // This request sets only payTypeLoaded and never changes which layout is visible.
        recommendViewModel.queryMarketingMessage(paramToExecutePayTypes).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        recommendViewModel.markingTexts.value = it.data?.freePwdTexts
                        // A non-empty list sets payTypeLoaded true; an empty or null list sets it
                        // false.
                        data.freePwdTexts?.apply {
                            if (this.isEmpty()) {
                                PayLogUtil.logWarnWithTag(
                                    tag,
                                    "marketing quickpay text list is empty"
                                )
                                recommendViewModel.payTypeLoaded.value = false
                            } else {
                                recommendViewModel.payTypeLoaded.value = true
                            }
                        } ?: run {
                            PayLogUtil.logWarnWithTag(
                                tag,
                                "marketing quickpay text list is null"
                            )
                            recommendViewModel.payTypeLoaded.value = false
                        }
                    } ?: run {
                        PayLogUtil.logWarnWithTag(tag, "data list is null")
                        recommendViewModel.payTypeLoaded.value = true
                    }
                }
                // On error the flag goes false. That leaves the recommended name and the marketing
                // text unfilled, but the bind button can still be enabled, because the button only
                // needs the first two flags.
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        tag,
                        "getMarketingPayTypeMessage error:" + it.code + " " + it.message
                    )
                    recommendViewModel.payTypeLoaded.value = false
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    /**
     * 获取支付渠道对应的应用包名
     */
    private fun resolveSupportPackage(bizExt: BizExt?, paymentCode: String?): String? {
        // A null payment code is passed as "". bindClickListener stores the answer as the channel
        // app package and stops if it is null or empty.
        return recommendViewModel.getPayTypeDisplayName(bizExt, paymentCode ?: "")
    }

    /**
     * 根据 paymentCode 查找营销文案
     */
    private fun findMarkingTextByPaymentCode(
        list: List<MarkingText>,
        paymentCode: String?
    ): MarkingText? {
        // Linear scan that returns the first entry whose paymentCode equals the given code. With
        // duplicates the earlier entry wins. An empty list or no match returns null, and a null
        // code matches an entry whose paymentCode is null.
        for (element in list) {
            if (element.paymentCode == paymentCode) {
                return element
            }
        }
        return null
    }

    /**
     * 根据 paymentCode 查找支付方式
     */
    private fun findSupportPaymentByCode(
        list: List<SupportPayment>,
        paymentCode: String?
    ): SupportPayment? {
        // Same first-match scan over supported payments. For example, list [A, B] with code "B"
        // returns B, and code "" returns null unless an entry has an empty code.
        for (payType in list) {
            if (payType.paymentCode == paymentCode) {
                return payType
            }
        }
        return null
    }

    /**
     * 观察按钮状态
     */
    private fun observeButtonStatus(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        // zipLiveData is reached through the SubscriptionUseCase scope. Its emissions are read as
        // first, second and third, matched to recommendLoaded, marketingLoaded and payTypeLoaded
        // in the order passed.
        with(SubscriptionUseCase) { recommendViewModel.zipLiveData(
            recommendViewModel.recommendLoaded,
            recommendViewModel.marketingLoaded,
            recommendViewModel.payTypeLoaded
        ) }.observe(
            this
        ) {
            // 三项数据均获取成功后刷新推荐支付方式与营销文案；按钮只依赖前两项
            if (it.first == true &&
                it.second == true &&
                it.third == true
            ) {
                // A null supported list skips all UI filling, even when every flag is true.
                recommendViewModel.supportPayments.value?.let { payTypes ->
                    // 获取推荐支付方式，为空时取第一个支持的支付方式
                    val payTypeCode =
                        recommendViewModel.productDesc.value?.takeIf { it.isNotEmpty() }
                            ?: payTypes.firstOrNull()?.paymentCode ?: ""
                    // 命中的支付渠道
                    val paymentToTrack = payTypes.let {
                        // A recommended code that is not in the list yields null, so the name
                        // label is set to "".
                        findSupportPaymentByCode(
                            it,
                            payTypeCode
                        )
                    }
                    // 设置推荐支付类型名称
                    setRecommendPayTypeName(paymentToTrack?.paymentName ?: "")
                    // 设置营销文案
                    recommendViewModel.markingTexts.value?.let {
                        // Marketing text is looked up by the matched payment's code. No match
                        // yields "", which hides the line. The tracking record below is sent only
                        // when the marketing list itself is non-null.
                        val marketingTextToTrack =
                            findMarkingTextByPaymentCode(it, paymentToTrack?.paymentCode)
                        setMarketingText(marketingTextToTrack?.marketText ?: "")

                        // Every missing value is sent as "", so the record is always sent with
                        // five strings.
                        recommendViewModel.recordSubscriptionTrack(
                            extraQuickPayParams?.bizExt?.pkgNameByBusiness ?: "",
                            extraQuickPayParams?.bizExt?.processToken ?: "",
                            paymentToTrack?.paymentCode?:"",
                            marketingTextToTrack?.marketText ?: "",
                            marketingTextToTrack?.trackId ?: ""
                        )

                        PayLogUtil.logDebugWithTag(
                            tag,
                            "setMarketingText ${marketingTextToTrack?.marketText}"
                        )
                    }
                    PayLogUtil.logDebugWithTag(
                        tag,
                        "setRecommendPayTypeName ${paymentToTrack?.paymentName}"
                    )
                    // With exactly one payment there is nothing to choose, so the row stops
                    // responding and the arrow is hidden. Any other size restores both, which
                    // matters when a refresh changes the list size.
                    if (payTypes.size == 1) {
                        payTypeLayout?.apply {
                            isClickable = false
                            isFocusable = false
                        }
                        arrowView?.visibility = View.GONE
                        PayLogUtil.logDebugWithTag(
                            tag,
                            "supportPayTypeList size is 1, disable click and hide arrow"
                        )
                    } else {
                        payTypeLayout?.apply {
                            isClickable = true
                            isFocusable = true
                        }
                        arrowView?.visibility = View.VISIBLE
                    }
                }
            }
            // Runs on every emission, outside the all-three check. The button is enabled once the
            // recommendation and the pay type list have succeeded, even when the marketing texts
            // failed.
            bindNowButton?.isEnabled = it.first == true && it.second == true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Added to the fragment lifecycle, not the view lifecycle, so it stays until onDestroy
        // removes it.
        lifecycle.addObserver(quickPayProcessObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment manager places the view into the container.
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_enable_recommend_activity,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the looping animation so it does not keep running after the fragment is gone.
        animationView?.apply {
            visibility = View.GONE
            pauseAnimation()
            cancelAnimation()
        }

        // Any exception while removing the observer is logged and does not escape onDestroy.
        try {
            lifecycle.removeObserver(quickPayProcessObserver)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(tag, "Error cleaning up observer: ${e.message}")
        }
    }

    private fun bindClickListener(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        bindNowButton?.apply {
            // The 1000 ms debounce stops a double tap from starting two opening flows.
            setOnClickListener(
                DebouncedClickListener(1000L) {
                    // 命中的支付渠道
                    val payTypeCodeToTrack = recommendViewModel.supportPayments.value?.let {
                        findSupportPaymentByCode(
                            it,
                            recommendViewModel.productDesc.value?.takeIf { code -> code.isNotEmpty() }
                                ?: it.firstOrNull()?.paymentCode ?: ""
                        )
                    }

                    // Outside the China flavor the flow starts at once, with no package lookup and
                    // no recommendation tracking. An empty callback ignores a signing failure.
                    if (!BizHelper.isFlavorChina()) {
                        activity?.apply {
                            quickPayProcessObserver.startOpenQuickPay(
                                this,
                                payTypeCodeToTrack?.paymentCode ?: "",
                                payTypeCodeToTrack?.let { JsonSerializer.toJson(it) }
                                    ?: "",
                                QuickPayScene.QUICK_PAY_RECOMMEND_SCENE,
                                signFailCallbackFunc = { }
                            )
                        }
                        return@DebouncedClickListener
                    }
                    // The China flavor needs a channel package. When the package is null or empty,
                    // the click only logs and returns.
                    val channelPkgName = resolveSupportPackage(
                        extraQuickPayParams?.bizExt,
                        payTypeCodeToTrack?.paymentCode
                    )
                    if (channelPkgName.isNullOrEmpty()) {
                        // The tag is qualified with the fragment because inside the button's apply
                        // block a bare tag would refer to the button's own view tag.
                        PayLogUtil.logErrorWithTag(this@QuickPayRecommendFragment.tag, "supportPackage isNullOrEmpty")
                        return@DebouncedClickListener
                    }
                    // Written onto the payment object itself, which is the same instance held in
                    // supportPayments, so the JSON built below includes the package.
                    payTypeCodeToTrack?.channelAppPackage = channelPkgName
                    // Tracking is sent only when the extra is non-null; a missing productDesc or
                    // token becomes "".
                    extraQuickPayParams?.apply {
                        recommendViewModel.trackRecommendPayType(
                            bizExt.pkgNameByBusiness,
                            recommendViewModel.productDesc.value ?: "",
                            token ?: ""
                        )
                    }

                    // Here a signing result finishes the activity with RESULT_OK, unlike the
                    // oversea path above.
                    activity?.apply {
                        quickPayProcessObserver.startOpenQuickPay(
                            this,
                            payTypeCodeToTrack?.paymentCode ?: "",
                            payTypeCodeToTrack?.let { JsonSerializer.toJson(it) }
                                ?: "",
                            QuickPayScene.QUICK_PAY_RECOMMEND_SCENE,
                            signResultCallbackFunc = { this@QuickPayRecommendFragment.finishActivity() }
                        )
                    }
                }
            )
        }
    }

    private fun observeBindFinger(extraQuickPayParams: QuickPaySubscriptionExtra?) {
        // The flag lives in the activity-scoped view model, and LiveData gives its current value
        // to each new observer. A flag that is already true when the view is recreated therefore
        // navigates again.
        val bindFingerEvent = subscriptionViewModel.flag
        bindFingerEvent.observe(viewLifecycleOwner) { data ->
            if (data == true) {
                PayLogUtil.logInfo("gotoBindFinger")
                val action = QuickPayRecommendFragmentDirections
                    .actionFragmentPayTypeList(extraQuickPayParams)
                findNavController().navigate(action)
            }
        }
    }

    /**
     * Loads the recommended payment. On success it tracks "success", stores the recommended
     * paymentCode (possibly null) in productDesc and sets recommendLoaded true. On error it tracks
     * "failed" with an empty code and sets the flag false, leaving productDesc at its earlier
     * value.
     */
    fun getMarketingTextMessage(paramToExecutePayTypes: MarketingMessageParam) {
        PayLogUtil.logInfoWithTag(tag, "getMarketingTextMessage")
        recommendViewModel.queryMarketingText(paramToExecutePayTypes).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(tag, "getRecommendPaytype: success")
                    recommendViewModel.trackPayTypeResult(
                        it.data?.recommend?.paymentCode ?: "",
                        paramToExecutePayTypes.processToken ?: "",
                        "success"
                    )
                    recommendViewModel.productDesc.value = it.data?.recommend?.paymentCode
                    recommendViewModel.recommendLoaded.value = true
                }
                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(tag, "code: ${it.code} msg: ${it.message}")
                    recommendViewModel.trackPayTypeResult(
                        "",
                        paramToExecutePayTypes.processToken ?: "",
                        "failed"
                    )
                    recommendViewModel.recommendLoaded.value = false
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    /**
     * 设置返回结果并关闭页面
     */
    fun finishActivity() {
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Issues three independent requests whose results can arrive in any order, which is why each
     * one sets only its own flag. Missing process token, country code and currency values are sent
     * as "".
     */
    private fun fetchMarketingAndPayTypes(paramsToExecutePayTypes: QuickPaySubscriptionExtra?) {
        getMarketingTextMessage(
            MarketingMessageParam(
                paramsToExecutePayTypes?.bizExt?.processToken ?: "",
                countryCode = paramsToExecutePayTypes?.bizExt?.countryCode ?: ""
            )
        )
        getRemotePayTypeList(
            PayTypesParam(
                paramsToExecutePayTypes?.bizExt?.processToken ?: "",
                BizHelper.getAppCashierCode(),
                BizHelper.getAppPayScene(),
                paramsToExecutePayTypes?.bizExt?.countryCode ?: "",
                paramsToExecutePayTypes?.bizExt?.currency ?: "",
                BizHelper.getHostPlatform()
            )
        )
        getMarketingPayTypeMessage(
            MarketingMessageParam(
                paramsToExecutePayTypes?.bizExt?.processToken ?: "",
                BizHelper.getAppCashierCode(),
                BizHelper.getAppPayScene(),
                paramsToExecutePayTypes?.bizExt?.countryCode ?: ""
            )
        )
    }

    /**
     * The two abnormal states differ only in the status code given to AbnormalView.showStatus and
     * whether a not-opened message is supplied; this one uses the default empty message.
     */
    private fun showRequestError() {
        showAbnormal(1)
    }

    private fun showFreePassNotOpened() {
        showAbnormal(
            0,
            getString(R.string.setting_manager_not_open_free_pass)
        )
    }

    /**
     * showLoading, showContent and showAbnormal each set the same five views, so whichever runs
     * last decides the visible layout.
     */
    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        payTypeScrollView?.visibility = View.GONE
        enableRecommendLayout?.visibility = View.GONE
        bindNowButton?.visibility = View.GONE
        abnormalView?.visibility = View.GONE
    }

    private fun showContent() {
        payTypeScrollView?.visibility = View.VISIBLE
        enableRecommendLayout?.visibility = View.VISIBLE
        bindNowButton?.visibility = View.VISIBLE
        abnormalView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    private fun showAbnormal(status: Int, message: String = "") {
        loadingView?.visibility = View.GONE
        payTypeScrollView?.visibility = View.GONE
        enableRecommendLayout?.visibility = View.GONE
        bindNowButton?.visibility = View.GONE
        abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(status, message)
        }
    }

    /**
     * Nothing happens when the SE level check fails, so the stub stays uninflated. A ViewStub
     * removes itself from its parent when inflated, so a non-null parent means it has not been
     * inflated yet; otherwise the view inflated earlier is shown again.
     */
    private fun initSecureTip(view: View) {
        if (quickPayProcessObserver.isSupportSELevel(requireContext())) {
            val stub = view.findViewById<View>(R.id.layout_secure_tip) as ViewStub
            if (stub.parent != null) {
                secureTipView = stub.inflate()
            } else {
                secureTipView?.visibility = View.VISIBLE
            }
        }
    }
}
