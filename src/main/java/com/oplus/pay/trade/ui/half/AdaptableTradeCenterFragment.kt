/*
 * Shows a full-screen trade center panel that builds the payment screen from child card fragments,
 * keeps track of them through the PayCardProvider register and getter methods, and routes back
 * presses, activity results and payment outcomes. onActivityCreated runs setup in a fixed order:
 * result broadcast and polling wiring, card loading, the quit-dialog observer, the push observer
 * and the card event subscription. Each card fills its nullable field when it registers. The quit
 * dialog, polling fields and push lambdas read those fields, so anything read before a card
 * registers is null or falls back to a default. ContainerViewModel holds the shared state
 * (exit-dialog flag, voucher-back flag, rotation progress), and onDestroy removes the receivers
 * and the polling observer.
 */
package com.oplus.pay.trade.ui.half

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.coui.appcompat.emptyview.COUIEmptyStateView
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.d_2
import com.coui.appcompat.panel.e_2
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.FeatureSwitchHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.observer.QueryPayResultByPushObserver
import com.oplus.pay.trade.polling.PaymentOrderFields
import com.oplus.pay.trade.polling.PaymentPollingManager
import com.oplus.pay.trade.polling.PaymentStatusClearReceiver
import com.oplus.pay.trade.polling.TradeCenterPollingObserver
import com.oplus.pay.trade.ui.buyplace.AcrossBuyPlaceFragment
import com.oplus.pay.trade.ui.cards.CalculateCardFragment
import com.oplus.pay.trade.ui.cards.NoticeCardFragment
import com.oplus.pay.trade.ui.cards.PayActionCardFragment
import com.oplus.pay.trade.ui.cards.PayInfoCardFragment
import com.oplus.pay.trade.ui.cards.PayTypesCardFragment
import com.oplus.pay.trade.ui.observer.QuitDialogObserver
import com.oplus.pay.trade.usecase.PayResultBroadCastMgr
import com.oplus.pay.trade.utils.viewModelsFactory
import com.oplus.pay.trade.viewmodel.ContainerViewModel
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.ui.BaseActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog2.putRecombinePayId
import app.widget.DebouncedMenuItemListener
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.payment.state.PaymentStatePersistenceManager
import com.alibaba.android.arouter.launcher.ARouter
import app.binding.TradeFlatContentBinding
import app.pay.card.BuyPlaceCard
import app.pay.card.CalculateCard
import app.pay.card.NoticeCard
import app.pay.card.PayActionCard
import app.pay.card.PayCardProvider
import app.pay.card.PayInfoCard
import app.pay.card.PayTypesCard
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.math.BigDecimal

/**
 * 自适应交易中心（屏幕）
 * Adaptable trading center (screen)
 *
 */
open class AdaptableTradeCenterFragment : COUIPanelFragment(), PayCardProvider {

    /**
     * Inflated in initView and used by every view step afterwards; touching it before initView
     * throws because it is lateinit.
     */
    private lateinit var viewDataBinding: TradeFlatContentBinding
    /**
     * The card fields start null and are set only through the register methods below. Each getter
     * returns null until its card has registered.
     */
    private var payTypesCard: PayTypesCard? = null
    private var payInfoCard: PayInfoCard? = null
    private var payActionCard: PayActionCard? = null
    private var calculateCard: CalculateCard? = null
    private var noticeCard: NoticeCard? = null
    /**
     * Stays null when loadBuyPlaceCard is skipped for recharge or finds no buy-place argument, so
     * every buyPlaceCard read uses a safe call.
     */
    private var buyPlaceCard: BuyPlaceCard? = null

    /*用于显示退出的弹窗*/
    /*for quit dialog*/
    private var quitDialogObserver: QuitDialogObserver? = null

    /**
     * Built in initData. registerBroadCast and unRegisterBroadCast both check isInitialized, so
     * they do nothing if initData never ran.
     */
    private lateinit var localBroadCastMgr: PayResultBroadCastMgr

    /**
     * Created in initPollingObserver and added as a lifecycle observer. It stays null if
     * construction threw, and it is passed on to the payment status clear receiver.
     */
    private var pollingObserver: TradeCenterPollingObserver? = null

    /**
     * Registered in initPaymentStatusClearReceiver, then unregistered and cleared in onDestroy.
     */
    private var paymentStatusClearReceiver: PaymentStatusClearReceiver? = null

    /**
     * 支付请求对象
     * 从 arguments 中解析支付请求 JSON 字符串
     */
    private val payReq: PayRequest by lazy {
        // Parsed once, on first read, from the JSON string under the route key. Missing arguments
        // or a missing key give a default PayRequest, so callers never get null.
        arguments?.getString("/TradeCenter/payRequest")?.let { PayRequest.parseJson(it) } ?: PayRequest()
    }

    /**
     * Fragment-scoped view model that is used only for the trade center exposure report.
     */
    private val staticViewModel: TradeReportViewModel by viewModels()

    /**
     * 滚动保护时间（毫秒）
     * Scroll protection time (milliseconds)
     */
    private val SCROLL_PROTECTION_TIME_MS = 150L

    /*设置面板背景色*/
    override fun onShow(bool: Boolean?) {
        // Looks up the parent panel fragment and its dialog through safe casts. If either cast
        // fails, the background color step is skipped with no error.
        super.onShow(bool)
        val dialogFragment = parentFragment as? e_2
        val dialog = dialogFragment?.dialog as? d_2
        dialog?.Z2(ContextCompat.getColor(requireActivity(), R.color.coui_color_background_elevatedWithCard))
    }

    /**
     * 支付事件总线
     * Payment event bus
     */
    private val eventBus: CardEventBus? by lazy {
        // Resolved on first read from the host activity's ViewModelProvider, so any fragment that
        // asks that activity's provider for CardEventBus shares this instance. If there is no
        // activity at that moment, the result is null.
        activity?.let { ViewModelProvider(it).get(CardEventBus::class.java) }
    }


    /**
     * Holds the exit-dialog flag, voucher-back flag, rotation progress and recharge request that
     * the methods below read and write.
     */
    private val viewModel: ContainerViewModel by viewModelsFactory { ContainerViewModel() }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    override fun initView(view: View) {
        // Hides the panel's own toolbar and drag handle. The toolbar from the inflated binding is
        // used instead.
        toolbar.visibility = View.GONE
        dragView.visibility = View.GONE
        val inflater = LayoutInflater.from(requireActivity())
        // Inflated without attaching and then added by hand, so the binding root becomes a child
        // of the panel content view. If contentView is not a ViewGroup, nothing is added.
        viewDataBinding = TradeFlatContentBinding.inflate(inflater, (contentView as? ViewGroup), false)
        (contentView as? ViewGroup)?.addView(viewDataBinding.root)
        // Returning true consumes every touch outside the panel, so tapping outside does nothing
        // here.
        setOutSideViewOnTouchListener { _, _ ->
            return@setOutSideViewOnTouchListener true
        }

        // Only the back key's ACTION_UP opens the quit flow and is consumed. ACTION_DOWN and all
        // other keys return false and pass through.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                alertQuit()
                return@setDialogOnKeyListener true
            }
            return@setDialogOnKeyListener false
        }

        //初始化 toolbar 控件
        val toolBar = getToolBar()
        val menu = toolBar?.menu
        // Sets up the toolbar only while its menu is still empty, so an inflated menu is not set
        // up twice. onResume uses the same check.
        if (toolBar != null && menu != null && menu.size() == 0) {
            setupToolbar()
        }
    }

    /**
     * The order of these calls matters. initData must run before registerBroadCast, which skips
     * registration while localBroadCastMgr is uninitialized. initPollingObserver must run before
     * initPaymentStatusClearReceiver, which is handed pollingObserver and gets null otherwise.
     * initQuitDialogObserver reads the buy-place and pay-info cards, so it runs after loadBuyPlaceCard
     * and loadPayInfoCard.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The order of the steps below matters; the method comment lists the dependencies.
        super.onActivityCreated(savedInstanceState)
        initData()
        loadPayTypesCard()
        initPollingObserver()
        tradeCenterExposure()
        setupToolbar()
        registerBroadCast()
        initPaymentStatusClearReceiver()
        //初始化半屏显示
        initFlatView()
        initObserve()
        loadPayActionCard()
        loadNoticeCard()
        loadPayInfoCard()
        // Recharge requests skip the buy-place card entirely, so buyPlaceCard stays null for them.
        if (!payReq.isRecharge()) { //非充值, 才显示 购买位
            loadBuyPlaceCard()
        }
        initQuitDialogObserver()
        //计算卡
        loadCalculateCard()
        //add Push
        initPush()

        // 在 Fragment 视图销毁时取消订阅，防止内存泄漏
        subscribeEvents()
    }

    /**
     * Routes results by request code: 1001 to voucher, 1002 to balance, 1003 to credit. Any other
     * code, and any null data, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PayLogUtil.d(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        when (requestCode) {
            1001 -> handleVoucherResult(data)
            1002 -> handleBalanceResult(data)
            1003 -> handleCreditResult(data)
        }
    }

    /*处理选券返回结果*/
    private fun handleVoucherResult(data: Intent?) {
        data?.let { intent ->
            PayLogUtil.d(TAG, "handleVoucherResult: data=$intent")
            // Read as an opaque Serializable and compared with the selected voucher's id by
            // equality.
            val virtualVoucherId = intent.getSerializableExtra("virtual_voucher_id")
            // With no "vou_current" extra the selection is cleared to null. A voucher whose id
            // equals the virtual id is kept only while the buy-place card reports a selected
            // place. If there is no buy-place card, it becomes null.
            val selectedVoucher = if (intent.getSerializableExtra("vou_current") != null) {
                intent.getSerializableExtra("vou_current")?.let {
                    val voucher = it as Voucher
                    if (voucher.id == virtualVoucherId) {
                        // 虚拟券只有在购买位选中时才保留
                        if (getBuyPlaceCard()?.isPlaceSelected() == true) voucher else null
                    } else {
                        voucher
                    }
                }
            } else {
                null
            }
            // Called with true whatever the outcome, including when selectedVoucher is null.
            payInfoCard?.updateVoucher(true, selectedVoucher)
        }
    }

    /*处理余额抵扣返回结果*/
    private fun handleBalanceResult(data: Intent?) {
        data?.let { intent ->
            PayLogUtil.d(TAG, "handleBalanceResult: data=$intent")
            // Converts the returned coin string to hundredths and drops any extra decimals. For
            // example, "12.345" times 100 is 1234.500, toInt gives 1234, and the card receives
            // 1234.0f. A missing extra passes null.
            val currentCoin = intent.getStringExtra("currentCoin")?.let {
                (BigDecimal(it) * BigDecimal(100)).toInt().toFloat()
            }
            // A missing flag defaults to true, meaning maximum deduction.
            val isUseMax = intent.getBooleanExtra("isUseMaxCoinDeduction", true)
            payInfoCard?.updateAmount(currentCoin, isUseMax)
        }
    }

    /*处理信用分抵扣返回结果*/
    private fun handleCreditResult(data: Intent?) {
        data?.let { intent ->
            PayLogUtil.d(TAG, "handleCreditResult: data=$intent")
            // Unlike the balance result, the credit value is passed through as a float with no
            // scaling. A missing extra gives null.
            val currentCredit = intent.getStringExtra("currentCredit")?.toFloat()
            // Defaults to true when the extra is absent, the same as for balance.
            val isUseMax = intent.getBooleanExtra("isUseMaxCreditDeduction", true)
            payInfoCard?.setAmountWithFlag(currentCredit, isUseMax)
        }
    }

    private fun subscribeEvents() {
        // Collected in the view lifecycle scope, so the subscription ends when the view is
        // destroyed. Only PayTypesLoadedEvent is handled; other events are ignored.
        eventBus?.events?.onEach {
            if (it == CardEvent.PayTypesLoadedEvent) {
                // The empty-list view and the bank-card error view are decided independently, so
                // both can be visible at the same time.
                if (payTypesCard?.isEmpty() == true) {
                    // 渠道列表为空，默认使用 COUIEmptyStateView 显示错误页
                    //将 emptyStateView 的高度设置为 200dp
                    val errorGroup = viewDataBinding.tradeFlatNoData.findViewById<COUIEmptyStateView>(R.id.empty_view_group)
                    setErrorViewHigh(errorGroup)
                    viewDataBinding.tradeFlatNoData.visibility = View.VISIBLE
                } else {
                    viewDataBinding.tradeFlatNoData.visibility = View.GONE
                }
                if (payTypesCard?.hasBankCardError() == true) {
                    // 使用 COUIEmptyStateView 显示错误页
                    val errorGroup = viewDataBinding.tradeFlatNetError.findViewById<COUIEmptyStateView>(R.id.empty_view_group)
                    //将 emptyStateView 的高度设置为 200dp
                    setErrorViewHigh(errorGroup)
                    viewDataBinding.tradeFlatNetError.visibility = View.VISIBLE
                } else {
                    viewDataBinding.tradeFlatNetError.visibility = View.GONE
                }
            }
        }?.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * 初始化 Push 监听器
     */
    private fun initPush() {
        // Both lambdas are evaluated when the observer calls them, not here. Before the pay action
        // or calculate card registers, they yield an empty string.
        val queryPayResultByPushObserver = QueryPayResultByPushObserver(
            SoftReference(requireActivity()),
            payReq,
            {
                payActionCard?.getLabel() ?: ""
            },
            {
                calculateCard?.getActualAmount() ?: ""
            }
        )
        // Added to this fragment's lifecycle, so the observer receives lifecycle callbacks from
        // here on.
        lifecycle.addObserver(queryPayResultByPushObserver)
    }

    private fun loadCalculateCard() {
        val calculateFragment = CalculateCardFragment.newInstance()
        // Every child card receives this fragment's own arguments bundle, not a copy made here.
        calculateFragment.arguments = arguments
        loadCard(R.id.fragment_calculate, calculateFragment, "CalculateCardFragment")
        PayLogUtil.d(TAG, "loadCalculateCard: CalculateCardFragment loaded and registered")
    }

    private fun loadNoticeCard() {
        val noticeFragment = NoticeCardFragment()
        noticeFragment.arguments = arguments
        loadCard(R.id.fragment_speak, noticeFragment, "NoticeCardFragment")
    }

    private fun loadPayActionCard() {
        val payActionFragment = PayActionCardFragment()
        payActionFragment.arguments = arguments
        loadCard(R.id.fragment_pay_action, payActionFragment, "PayActionCardFragment")
    }

    /**
     * cardFragment must be a Fragment, or the cast throws. commitNowAllowingStateLoss attaches the
     * card synchronously, so it exists before the next load step runs, even after state has been
     * saved.
     */
    private fun <T> loadCard(containerId: Int, cardFragment: T, tag: String) {
        val fragment = cardFragment as Fragment
        val manager = childFragmentManager
        val ft = manager.beginTransaction()
        ft.replace(containerId, fragment, tag)
        ft.commitNowAllowingStateLoss()
    }

    /**
     * 加载支付类型卡片, 默认加载的卡
     * Load payment type card, the default loaded card
     */
    private fun loadPayTypesCard() {
        // Replaces anything already in the channel list container. Reloading swaps the card in
        // place instead of stacking a second one.
        val fragment = PayTypesCardFragment().also {
            it.arguments = arguments
        }
        val manager = childFragmentManager
        val ft = manager.beginTransaction()
        ft.replace(R.id.fragment_channel_list, fragment, "PayTypesCardFragment")
        ft.commitNowAllowingStateLoss()
    }

    private fun loadPayInfoCard() {
        val payInfoFragment = PayInfoCardFragment().also {
            it.arguments = arguments
        }
        val fragment = payInfoFragment as? Fragment ?: return
        val manager = childFragmentManager
        val ft = manager.beginTransaction()
        // Registered under the tag "CoinListCardFragment", so any lookup by tag has to use that
        // string, not the class name.
        ft.replace(R.id.fragment_pay_info, fragment, "CoinListCardFragment")
        ft.commitNowAllowingStateLoss()
    }

    private fun loadBuyPlaceCard() {
        // Returns before creating the fragment when the arguments hold no "pre_param_buyplace"
        // parcelable, which leaves buyPlaceCard null.
        arguments?.getParcelable<CombineOrderInfo>("pre_param_buyplace") ?: return
        val buyPlaceFragment = AcrossBuyPlaceFragment().also {
            it.arguments = arguments
        }
        val fragment = buyPlaceFragment as? Fragment ?: return
        loadCard(R.id.fragment_buy_place, fragment, "BuyPlaceFragment")
    }

    /*将 emptyStateView 的高度设置为 200dp*/
    private fun setErrorViewHigh(errorState: COUIEmptyStateView) {
        // The layout params must be LinearLayout.LayoutParams, or the cast throws. Only the height
        // is changed, to 200dp converted to pixels for the view's context.
        val layoutParams = errorState.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = DisplayUtil.dpToPx(errorState.context, 200f)
        errorState.layoutParams = layoutParams
    }

    private fun getRootView(): View {
        // The scroll view is the root for scroll tracking and the divider toggle in initFlatView.
        return viewDataBinding.scrollView
    }

    private fun getToolBar(): COUIToolbar {
        // Sets the title on every call, so each caller gets a toolbar that already carries the pay
        // center title.
        return viewDataBinding.toolbar.also { it.title = this.getString(R.string.pay_center_new) }
    }

    /**
     * 菜单 id
     * menu id
     */
    @get:MenuRes
    private val menuId: Int
        get() = R.menu.opay_ft_trade_center_action_menu_half

    override fun getIsSelectVoucherBack(): Boolean {
        // Returns false when the LiveData has never been set.
        return viewModel.selectVoucherBackData().value ?: return false
    }

    /**
     * 监听取消操作
     * monitor the listener for canceling operation
     */
    private fun addQuitDialogObserver() {
        val fragmentActivity = requireActivity()
        val quitViewModel = viewModel
        // The values below are read once, when the observer is built, and are not read again
        // later. initQuitDialogObserver rebuilds the observer to pick up newer card state.
        val hideBuyPlace = getBuyPlaceCard()?.isPlaceSelected() ?: false
        val isSelectVoucherBack = getIsSelectVoucherBack()
        val couponNotice = getBuyPlaceCard()?.getCombineOrderInfo()
        val coinListItemEntity = getPayInfoCard()?.getAssets()
        val payRequest = payReq
        val normalBack = { normalBack() }
        val outDialogClick = { outCode: String?, outMsg: String?, klCode: String? ->
            payCenterOutDialogClick(outCode, outMsg, klCode)
        }
        val resetToolBar = { resetToolBar() }
        val screenType = getScreenType()

        // The trailing lambda is stored rather than called here, so the retention popup is looked
        // up from the pay types card at the time the dialog needs it.
        val observer = QuitDialogObserver(
            fragmentActivity,
            quitViewModel,
            hideBuyPlace,
            isSelectVoucherBack,
            couponNotice,
            coinListItemEntity,
            payRequest,
            { alertQuitSelectVoucher(it) },
            normalBack,
            outDialogClick,
            screenType
        ) {
            getRetentionPopup()
        }
        // Kept so that a later rotation can dismiss its dialog and remove it from the lifecycle
        // before a new observer replaces it.
        quitDialogObserver = observer
        lifecycle.addObserver(observer)
    }

    /*quitDialog执行cancel事件*/
    /*quitDialog executes the cancel event*/
    private fun cancel() {
        alertQuit()
    }

    internal fun alertQuitSelectVoucher(voucher: Voucher?) {
        getPayInfoCard()?.setVoucher(voucher)
    }

    /*退出的弹窗*/
    /*Quit popup*/
    private fun alertQuit() {
        // If nothing observes exitDialogVisible, no quit dialog can appear, so the activity is
        // finished directly. The flag is still set to true afterwards.
        if (!viewModel.exitDialogVisible.hasObservers()) {
            PayLogUtil.w(TAG, "quitDialog hasObservers size = 0")
            activity?.finish()
        }
        viewModel.exitDialogVisible.value = true
    }

    /*初始化数据*/
    /*Initialize Data*/
    private fun initData() {
        // Payment results from the broadcast manager are sent on to onReceiveResult. The callback
        // is handed over inside a SoftReference.
        localBroadCastMgr = PayResultBroadCastMgr(
            SoftReference({ processToken: String?, partnerOrder: String?, resultCode: OutcomesCode? ->
                onReceiveResult(processToken, partnerOrder, resultCode)
            })
        )
        // Pushes the parsed request into the shared view model before any card or observer reads
        // it from there.
        viewModel.setPayRequest(payReq)
    }

    /**
     * The register methods simply overwrite the field. A second registration of the same card type
     * replaces the first without notice.
     */
    override fun registerPayInfoCard(payInfoCard: PayInfoCard) {
        this.payInfoCard = payInfoCard
        PayLogUtil.d(TAG, "registerPayInfoCard: $payInfoCard")
    }

    override fun registerPayActionCard(payActionCard: PayActionCard) {
        this.payActionCard = payActionCard
        PayLogUtil.d(TAG, "registerPayActionCard: $payActionCard")
    }

    override fun registerNoticeCard(noticeCard: NoticeCard) {
        this.noticeCard = noticeCard
        PayLogUtil.d(TAG, "registerNoticeCard: $noticeCard")
    }

    override fun registerPayTypesCard(payTypesCard: PayTypesCard) {
        this.payTypesCard = payTypesCard
        PayLogUtil.d(TAG, "registerPayTypesCard: $payTypesCard")
    }

    override fun registerBuyPlaceCard(buyPlaceCard: BuyPlaceCard) {
        this.buyPlaceCard = buyPlaceCard
        PayLogUtil.d(TAG, "registerBuyPlaceCard: $buyPlaceCard")
    }

    override fun registerCalculateCard(calculateCard: CalculateCard) {
        this.calculateCard = calculateCard
        PayLogUtil.d(TAG, "registerCalculateCard: $calculateCard")
    }

    override fun getPayInfoCard(): PayInfoCard? {
        return payInfoCard
    }

    override fun getPayActionCard(): PayActionCard? {
        return payActionCard
    }

    fun getNoticeCard(): NoticeCard? {
        return noticeCard
    }

    override fun getPayTypesCard(): PayTypesCard? {
        return payTypesCard
    }

    override fun getBuyPlaceCard(): BuyPlaceCard? {
        return buyPlaceCard
    }

    override fun getCalculateCard(): CalculateCard? {
        return calculateCard
    }

    override fun getPayRequest(): PayRequest {
        return payReq
    }

    override fun setIsSelectVoucherBack(isBack: Boolean) {
        viewModel.updateSelectVoucherBack(isBack)
    }

    /**
     * Null when the pay types card is absent or has no retention popup.
     */
    fun getRetentionPopup(): MarketingResource? {
        return getPayTypesCard()?.getRetentionPopup()
    }

    fun getScreenRotation(): Int? {
        // The progress LiveData doubles as the rotation value that initQuitDialogObserver watches.
        return viewModel.progressData.value
    }

    fun setScreenRotation(rotation: Int?) {
        // A null rotation is ignored, so the LiveData keeps its previous value and observers are
        // not notified.
        rotation?.let {
            viewModel.setProgress(it)
        }
    }

    /*按返回键事件*/
    /*Processing back event*/
    internal fun normalBack() {
        // Loads assets and cancels the partner order before the activity finishes, so both calls
        // start while the fragment is still attached.
        viewModel.loadAssets(payReq, getScreenType())
        PayOrderFacade.cancelPartnerOrder(payReq.mPartnerOrder)
        activity?.let {
            // Recharge requests on a large screen, or in multi-window with split-screen type "1",
            // finish with the exit alpha animation. All other cases finish with no animation.
            val isSplitVertical = DeviceInfoHelper.isInMultiWindowMode(it) && DeviceInfoHelper.getSplitScreenType(it) == "1"
            if ((DeviceInfoHelper.isLargeScreen() && payReq.isRecharge()) || (isSplitVertical && payReq.isRecharge())) {
                it.finish()
                it.overridePendingTransition(0, R.anim.opay_ft_trade_center_exit_alpha_gradient)
            } else {
                it.finish()
                it.overridePendingTransition(0, 0)
            }
        }

    }

    /**
     * Canceled results are ignored.
     */
    internal fun onReceiveResult(prePayToken: String?, partnerOrder: String?, resultCode: OutcomesCode?) {
        if (OutcomesCode.CODE_CANCELED == resultCode) {
            return
        }
        // A null recharge request counts as empty, like an empty partner order.
        val isPartnerOrderEmpty = TextUtils.isEmpty(viewModel.rechargeUpdatRequest.value?.mPartnerOrder)
        if (isPartnerOrderEmpty) {
            // Without a recharge partner order, a result matches on process token. The activity
            // finishes only if the fragment is still added.
            if (payReq.processToken == prePayToken && isAdded) {
                requireActivity().overridePendingTransition(0, 0)
                requireActivity().finish()
            }
        } else {
            // With a recharge partner order, a result matches on partner order instead, and the
            // process token is not checked.
            if (partnerOrder == viewModel.rechargeUpdatRequest.value?.mPartnerOrder && isAdded) {
                requireActivity().overridePendingTransition(0, 0)
                requireActivity().finish()
            }
        }
    }

    /**
     * 处理退出对话框点击
     */
    internal fun payCenterOutDialogClick(outCode: String?, outMsg: String?, klCode: String?) {
        // Null dialog values are sent as empty strings.
        viewModel.trackDialogClick(payReq, getScreenType(), outCode ?: "", outMsg ?: "", klCode ?: "")
    }


    /*去往设置界面*/
    /*Go to the settings interface*/
    private fun gotoSettingUI() {
        processSettingClick()
    }

    /**
     * 处理设置按钮点击事件
     * Handle settings button click events
     */
    private fun processSettingClick() {
        // Falls back to "unknown" when no fast pay type was passed in. A missing pay types card is
        // treated as an unselected pay switch.
        val fastType = arguments?.getString("/TradeCenter/fastPayType") ?: "unknown"
        val isSelectPaySwitch = getPayTypesCard()?.isPaySwitchSelected()
        viewModel.queryOrder(payReq)

        // The actual amount comes from the calculate card, or an empty string before it registers.
        val info = viewModel.buildArguments(payReq, getCalculateCard()?.getActualAmount() ?: "", fastType, isSelectPaySwitch ?: false, getScreenType())
        // Opens the settings route with the built arguments, extended with the request's pay id.
        ARouter.getInstance()
            .build("/Settings/main")
            .with(info.putRecombinePayId(payReq.mPayId))
            .navigation(requireActivity())
    }

    private fun registerBroadCast() {
        if (::localBroadCastMgr.isInitialized) {
            // Skipped when initData has not run. unRegisterBroadCast applies the same guard.
            viewModel.registerResultReceiver(localBroadCastMgr, requireContext())
        }
    }

    /*重制工具条*/
    /*Reset toolbar*/
    private fun resetToolBar() {
        // Returns at once if the configuration is unavailable.
        val orientation = resources.configuration?.orientation ?: return
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                setupToolbar()
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                // In landscape, the toolbar is set up on large screens, or in multi-window when
                // the fold remap feature is absent and the split-screen type is not "0". Any other
                // landscape case leaves the toolbar as it is.
                if (DeviceInfoHelper.isLargeScreen()) {
                    setupToolbar()
                } else if (DeviceInfoHelper.isInMultiWindowMode(requireActivity())) {
                    if (!FeatureSwitchHelper.hasFeature("oplus.software.fold_remap_display_disabled") &&
                        DeviceInfoHelper.getSplitScreenType(requireActivity()) != "0"
                    ) {
                        setupToolbar()
                    }
                }
            }
        }
    }

    /**
     * 设置工具栏 Setup toolbar
     */
    private fun setupToolbar() {
        getToolBar()?.apply {
            setIsTitleCenterStyle(true)
            // The host activity must be an AppCompatActivity and a BaseActivity, because both
            // casts are unchecked.
            val compatActivity = activity as AppCompatActivity
            compatActivity.setSupportActionBar(getToolBar())
            val actionBar = compatActivity.supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(false)
            (getActivity() as BaseActivity).setMenuResId(menuId)
            // Debounced at 500 ms, so repeated taps on a menu item inside that window trigger the
            // action only once.
            getToolBar()?.setOnMenuItemClickListener(
                DebouncedMenuItemListener(500L) { processMenuItemClick(it) }
            )
        }

    }

    /**
     * 处理菜单点击事件
     * Handle menu item click events
     *
     * @param menuItem 菜单项 / Menu item
     * @return 若处理完成则为 true
     */
    private fun processMenuItemClick(menuItem: MenuItem?): Boolean = when (menuItem?.itemId) {
        // Returns true for the settings and cancel items. Any other item returns false, so it is
        // left for other handlers.
        R.id.setting -> {
            gotoSettingUI()
            true
        }
        R.id.cancel -> {
            cancel()
            true
        }
        else -> false
    }


    /*埋点页面曝光*/
    /*Buried point page exposure*/
    private fun tradeCenterExposure() {
        //充值加一个埋点
        if (payReq.isRecharge()) {
            // Both branches prepare the order with the same arguments.
            viewModel.prepareOrder(payReq, getScreenType())
        } else {
            viewModel.prepareOrder(payReq, getScreenType())
        }
        // Reports the trade center exposure as a transaction confirmation success for the
        // full-screen type.
        staticViewModel.reportTradeCenterJumpChannelPay(
            payReq, BizNode.TRANSACTION_CONFIRMATION.value, TransactionConfirmationStatusCodes.CODE_02_000_0001.statusCode, BizResult.SUCCESS.value,
            getScreenType()
        )
    }

    /*获取屏幕类型*/
    /*Get Screen type*/
    private fun getScreenType(): String {
        // Always reports full screen for this fragment. Every report and tracking call in this
        // file uses this value.
        return ScreenType.FULLSCREEN.type
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the toolbar when returning finds its menu empty.
        val menu = getToolBar().menu
        if (menu != null && menu.size() == 0) {
            setupToolbar()
        }
    }

    override fun onPause() {
        super.onPause()
        // A payment tracking event is sent on every pause, not only when the screen is left for
        // good.
        viewModel.trackPayment(payReq, getScreenType())
    }


    override fun onDestroy() {
        super.onDestroy()
        // Broadcast registration is undone on every destroy; it is registered again on recreation.
        unRegisterBroadCast()
        // 清理轮询观察者
        pollingObserver?.let {
            // Removing the observer and then nulling the fields makes repeated teardown a no-op.
            lifecycle.removeObserver(it)
            PayLogUtil.i(TAG, "onDestroy: polling observer removed from lifecycle")
        }
        pollingObserver = null

        // 清理支付状态清除广播接收器
        paymentStatusClearReceiver?.let {
            it.unregister()
        }
        paymentStatusClearReceiver = null
    }

    private fun unRegisterBroadCast() {
        if (::localBroadCastMgr.isInitialized) {
            viewModel.unregisterResultReceiver(localBroadCastMgr, requireContext())
        }
    }

    /*监听屏幕旋转，重置工具栏与退出弹窗*/
    private fun initQuitDialogObserver() {
        // Builds the first quit-dialog observer from the card state as it is now.
        addQuitDialogObserver()
        // Any non-null progress value resets the toolbar and dismisses the current exit dialog. If
        // the quit dialog reports it is still showing, the old observer is removed and a fresh one
        // is built, so its snapshot values are read again.
        viewModel.progressData.observe(viewLifecycleOwner) { toolBarIcon ->
            toolBarIcon?.let {
                resetToolBar()
                quitDialogObserver?.exitDialog?.dismiss()
                if (QuitDialogObserver.isDialogShowing()) {
                    quitDialogObserver?.let {
                        lifecycle.removeObserver(it)
                    }
                    addQuitDialogObserver()
                }
            }
        }
    }

    /*错误页按钮点击时发送解绑银行卡广播*/
    private fun initObserve() {
        // The error view's button broadcasts the unbind-bank action.
        viewDataBinding.tradeFlatNetError.findViewById<COUIEmptyStateView>(R.id.empty_view_group)
            .setOnButtonClickListener {
                val intent = Intent()
                intent.action = "com.oplus.pay.action.unbindBank"
                // Sent through LocalBroadcastManager, so only in-process receivers of this action see
                // it.
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            }
    }

    /**
     * 初始化轮询监听器
     * Initialize polling listener
     */
    private fun initPollingObserver() {
        try {
            // Holds this fragment through a WeakReference. Construction is inside try, so a
            // failure is logged and pollingObserver stays null.
            pollingObserver = TradeCenterPollingObserver(
                WeakReference(this),
                payReq,
                object : PaymentOrderFields {
                    // Read at call time; the pay action card's values are null until it registers. The
                    // observer reads getContractCode() as the pay request id (the card's label).
                    override fun getBusinessOrderId(): String? = payReq.mPartnerOrder
                    // Read at call time, so null until the pay action card registers.
                    override fun getChannelCode(): String? = getPayActionCard()?.getTitle()
                    override fun getContractCode(): String? = getPayActionCard()?.getLabel()
                },
                eventBus,
                object : PaymentPollingManager.ChannelItemListener {
                    // Polling failures are only logged, and the screen stays open.
                    override fun onError(prePayToken: String, errorStatus: String?) {
                        PayLogUtil.w(TAG, "initPollingObserver: polling failed - $prePayToken: $errorStatus")
                    }

                    override fun onItemResult(result: ChannelQueryResp?) {
                        PayLogUtil.i(TAG, "initPollingObserver: polling success, jumping to result page")
                        // A successful poll opens the result page with the returned response,
                        // which may be null.
                        jumpToPaymentResultPage(result)
                    }
                })
            // 将轮询观察者添加到生命周期
            lifecycle.addObserver(pollingObserver!!)
            PayLogUtil.i(TAG, "initPollingObserver: polling observer added to lifecycle")
        } catch (e: Exception) {
            PayLogUtil.e(TAG, "initPollingObserver: failed to initialize polling observer${e.message}")
        }
    }

    /**
     * 初始化支付状态清除广播接收器
     */
    private fun initPaymentStatusClearReceiver() {
        try {
            // Receives pollingObserver as it is at this moment, which is why it must be built
            // after initPollingObserver.
            val receiver = PaymentStatusClearReceiver(requireContext(), payReq, pollingObserver)
            paymentStatusClearReceiver = receiver
            receiver.register()
            PayLogUtil.i(TAG, "initPaymentStatusClearReceiver: initialized payment status clear receiver")
        } catch (e: Exception) {
            PayLogUtil.e(TAG, "initPaymentStatusClearReceiver: failed to initialize receiver${e.message}")
        }
    }

    /**
     * 跳转到支付结果页面（轮询场景）
     * Jump to the payment result page (polling scenario)
     */
    private fun jumpToPaymentResultPage(result: ChannelQueryResp?) {
        try {
            // Prefers payReqId and falls back to contractCode when payReqId is empty. For example,
            // payReqId "" with contractCode "C1" gives orderId "C1".
            val orderId = if (!TextUtils.isEmpty(result?.payReqId)) result?.payReqId else result?.contractCode
            PayLogUtil.d(TAG, "jumpToPaymentResultPage: payRequest=\$      shareStatusViewModel.payRequest.value, payRequestId=\$    result?.payReqId, contractCode=\$   result?.contractCode, orderId=$orderId")
            // Without either id there is nothing to show, so no result page is opened.
            if (orderId.isNullOrEmpty()) {
                PayLogUtil.w(TAG, "jumpToPaymentResultPage: missing required data for result page")
                return
            }
            // 签约订单标记为 SIGN
            val orderType: String? = if (!TextUtils.isEmpty(result?.contractCode)) "SIGN" else null
            // 构建OutcomesParam
            val outcomesParam = OutcomesParam(
                result?.paymentCode ?: "",
                payReq.mPackageName,
                result?.payReqId ?: "",
                orderType,
                bizExt = BizExt(
                    countryCode = payReq.mCountryCode ?: "",
                    partnerCode = payReq.mPartnerId ?: "",
                    partnerOrder = result?.partnerOrder ?: "",
                    screenType = getScreenType(),
                    processToken = payReq.processToken,
                    source = payReq.mSource ?: "",
                    prePayToken = payReq.prePayToken,
                    contractCode = result?.contractCode,
                    schemePackageName = payReq.schemePackageName
                )
            )

            PayLogUtil.i(TAG, "jumpToPaymentResultPage: showing result page for order $orderId (polling scenario)")
            // The persisted payment data is cleared only after the launch call, and only when no
            // exception was thrown.
            OutcomesHelper.launchOutcomes(requireActivity(), outcomesParam, false)
            // 清理支付状态数据
            PaymentStatePersistenceManager.clearAllPaymentData(payReq.processToken)
        } catch (e: Exception) {
            PayLogUtil.e(TAG, "jumpToPaymentResultPage: failed to jump to result page${e.message}")
        }
    }

    /*初始化半屏显示*/
    /*Initial the half-screen display*/
    private fun initFlatView() {
        // Mirrors the landscape condition in resetToolBar: large screen, or multi-window with the
        // feature absent and the split-screen type not "0".
        val isFoldRemapDisabled = FeatureSwitchHelper.hasFeature("oplus.software.fold_remap_display_disabled")
        val isLargeScreen = DeviceInfoHelper.isLargeScreen()
        if (isLargeScreen || (DeviceInfoHelper.isInMultiWindowMode(requireActivity()) &&
                !isFoldRemapDisabled &&
                DeviceInfoHelper.getSplitScreenType(requireActivity()) != "0")
        ) {
            // Under that condition, content gets a minimum height of 500dp; otherwise the minimum
            // is cleared to 0.
            viewDataBinding.contentLayout.minimumHeight = DisplayUtil.dpToPx(requireActivity(), 500f)
        } else {
            viewDataBinding.contentLayout.minimumHeight = 0
        }

        //  处理滚动改变事件
        getRootView().viewTreeObserver.addOnScrollChangedListener {
            // The divider shows only after the view has scrolled down from the top, and is hidden
            // again at scrollY 0.
            val scrollY = getRootView().scrollY
            viewDataBinding.dividerLine.visibility = if (scrollY <= 0) View.GONE else View.VISIBLE

            // 记录滚动时间戳
            lastScrollChangeTime = System.currentTimeMillis()
            // The timestamp recorded above starts the protection window checked in
            // isScrollAnimationRunning.
            PayLogUtil.d(TAG, "onScrollChanged: scrollY=$scrollY, time=$lastScrollChangeTime")
        }

        // 设置滚动动画监听
        setupScrollAnimationMonitor()
    }

    /**
     * 标记滚动动画正在进行
     */
    private var isScrollAnimating = false

    /**
     * 记录最后一次滚动变化的时间戳
     */
    private var lastScrollChangeTime = 0L

    /**
     * 设置滚动动画监听
     */
    private fun setupScrollAnimationMonitor() {
        // Starts a loop posted on the scroll view. While isScrollAnimating is true it checks again
        // every 16 ms. Once false, it schedules the flag clear.
        viewDataBinding.scrollView.apply {
            // 使用 postDelayed 来检测滚动停止
            post(object : Runnable {
                override fun run() {

                    // 检查是否还在滚动
                    if (isScrollAnimating) {
                        // 仍在滚动，继续检查
                        postDelayed(this, 16) // ~60fps
                    } else {
                        // Passes itself so that the delayed clear can remove any pending copy of
                        // this check.
                        runnable(this)
                    }
                }

                private fun runnable(o: Any) {
                    // 动画可能已结束，延迟清除标志
                    postDelayed({
                        // Runs 100 ms later, clears the flag, and removes any still-queued check.
                        isScrollAnimating = false
                        PayLogUtil.d(TAG, "ScrollAnimationMonitor: Scroll animation ended")
                        removeCallbacks(o as Runnable)
                    }, 100)
                }
            })
        }
    }

    /**
     * 检测滚动动画是否正在播放
     * 最后一次滚动后的150ms保护时间内也视为正在播放
     */
    fun isScrollAnimationRunning(): Boolean {
        // 基础状态检查
        val isAnimating = isScrollAnimating

        // 150ms保护时间检查
        val currentTime = System.currentTimeMillis()
        // For example, with the last scroll at 1000 ms, a check at 1120 ms gives 120, which is
        // inside the 150 ms window, so the result is true. A check at 1200 ms gives 200, which is
        // false. Before any scroll, lastScrollChangeTime is 0, so the difference is large and the
        // window does not apply.
        val timeSinceLastScroll = currentTime - lastScrollChangeTime
        val isInProtectionPeriod = timeSinceLastScroll < SCROLL_PROTECTION_TIME_MS

        // 如果正在播放动画或者在保护时间内，都返回true
        val shouldReturnTrue = isAnimating || isInProtectionPeriod

        // Logs only the true case, so routine false checks leave no log line.
        if (shouldReturnTrue) {
            PayLogUtil.d(TAG, "isScrollAnimationRunning: true, isScrollAnimating=$isAnimating, isInProtectionPeriod=$isInProtectionPeriod, timeSinceLastScroll=${timeSinceLastScroll}ms")
        }

        return shouldReturnTrue
    }

    /**
     * TAG tags every log line in this class.
     */
    companion object {
        private const val TAG = "AdaptableTradeCenterFragment"
    }
}
