/*
 * Renders and drives the bottom pay area of a trade screen: the pay buttons, the payable amount
 * and discount text, and an optional marketing banner. The fragment finds its parent through
 * PayCardProvider, registers itself as a PayActionCard, and reads the sibling cards (pay types,
 * calculate, buy place, pay info) from that container whenever it builds text or reports tracking.
 * Events from an activity-scoped CardEventBus refresh the banner, enable the buttons and reset
 * button state. A click leads to a service confirmation dialog, a recharge popup, or straight to
 * reportTransactionConfirmation, which makes the buttons busy and hands off to
 * PayActionViewModel.startPay. The view model's payActionState LiveData then shows or removes a
 * translucent overlay, and local transition broadcasts show or hide a password-free guide
 * animation.
 */
package com.oplus.pay.trade.ui.cards

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.binding.PayActionBinding
import com.coui.appcompat.button.COUILoadingButton
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.response.FreePwdInfo
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.marketing.model.response.CashierFooterInfo
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.marketing.model.response.RechargePopupContent
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.ui.CaptchaUtils
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.DialogHelper
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.utils.RealPayAnimHelper
import com.oplus.pay.trade.utils.RechargePopupHelper
import com.oplus.pay.trade.utils.viewModelsFactory
import com.oplus.pay.trade.viewmodel.PayActionViewModel
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import app.dialog2.DisplaySizeHelper
import pay.facade.TradeFacade
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.pay.card.PayActionCard
import app.pay.card.PayCardProvider
import solvilin.SolviLinManager
import mq.WebViewContainerHelper

/**
 * Acts both as a fragment and as the PayActionCard that the container and other cards query. Most
 * getters read LiveData values from payViewModel, so they return null or defaults until the view
 * model has posted values.
 */
class PayActionCardFragment : Fragment(), PayActionCard {

    companion object {
        private const val TAG = "PayActionCardFragment"
        /**
         * Footer info is shown as a banner only when it carries this style code. The check is made
         * both for info passed in the arguments and for info loaded from the server.
         */
        private const val MARKETING_FREE_PWD_STYLE_CODE = "CASHIER_FOOTER_MARKETING_FREE_PWD"

        /** The recharge popup's cancel and continue actions reach the card through these. */
        internal fun getViewModelOf(fragment: PayActionCardFragment) = fragment.payViewModel
        internal fun getScreenTypeOf(fragment: PayActionCardFragment) = fragment.screenType
        /**
         * Type 0 restores the idle text and type 1 switches to the busy text; see
         * transStateButton.
         */
        internal fun transStateButtonOf(fragment: PayActionCardFragment, type: Int) = fragment.transStateButton(type)
        internal fun dismissTranslucentDialogFor(fragment: PayActionCardFragment) = fragment.dismissTranslucentDialog()
        internal fun reportTransactionConfirmation(fragment: PayActionCardFragment) = fragment.reportTransactionConfirmation()
    }

    // region binding and state

    private lateinit var viewDataBinding: PayActionBinding

    /**
     * Holds the LiveData this fragment observes: payActionState, footerInfo, amount, visible, and
     * the id and code values returned by the PayActionCard getters.
     */
    private val payViewModel by viewModelsFactory { PayActionViewModel() }
    /**
     * Used only to report the pay button click in reportTransactionConfirmation.
     */
    private val staticViewModel by viewModels<TradeReportViewModel>()

    /**
     * Scoped to the activity, so every card fragment in the same activity shares one bus. The
     * value is null when no activity is attached at first access, and because lazy caches its
     * result, that null then stays for the fragment's lifetime.
     */
    private val eventBus: CardEventBus? by lazy {
        ViewModelProvider(activity ?: return@lazy null)[CardEventBus::class.java]
    }

    /**
     * Is the parent fragment when that fragment implements PayCardProvider, and null otherwise.
     * The value is cached on first access, and every sibling-card lookup in this class goes
     * through it.
     */
    private val cardContainer: PayCardProvider? by lazy {
        parentFragment as? PayCardProvider
    }

    /**
     * Read fresh on every access, so it always reflects the container's current request.
     */
    private val payRequest: PayRequest?
        get() = cardContainer?.getPayRequest()

    /**
     * Recomputed on every read: the across layout type when hosted by AcrossTradeCenterFragment,
     * and the full-screen type otherwise. Many layout and tracking branches depend on it.
     */
    private val screenType: String
        get() = if (parentFragment is AcrossTradeCenterFragment) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }

    /**
     * Receivers for the local transition broadcasts. They are created in
     * registerTransitionReceivers and unregistered either before a new pair is registered or in
     * onDestroy.
     */
    private var enterTransitionReceiver: BroadcastReceiver? = null
    private var exitTransitionReceiver: BroadcastReceiver? = null
    /**
     * Keeps the last service confirmation dialog created by the side pay button.
     */
    private var confirmDialog: AlertDialog? = null
    private lateinit var loadingDialog: AlertDialog
    /**
     * Holds the inflated stub content. All lookups for the buttons, the banner and the amount
     * texts go through it, so they find nothing until initView has inflated the stub.
     */
    private var contentView: View? = null
    private var payButton: COUILoadingButton? = null
    private var centerPayButton: COUILoadingButton? = null
    private var rechargeDialog: AlertDialog? = null
    /**
     * Set once the open slide animation has played, so the exit broadcast plays the close
     * animation only once and only after an open.
     */
    private var needFreePwdGuide = false
    /**
     * A full-screen transparent dialog that blocks input while payment is loading. It is created
     * on first use and reused after that.
     */
    private var translucentDialog: Dialog? = null

    // endregion

    // region PayActionCard interface

    override fun getTitle(): String? = payViewModel.getChannelCodeLiveData().value

    /**
     * Reads the contract code LiveData; the value is null until the view model has set it.
     */
    override fun getSubtitle(): String? = payViewModel.getContractCodeLiveData().value

    override fun getLabel(): String? = payViewModel.getPayRequestIdLiveData().value

    /**
     * Falls back to "0" until the view model has an amount; updatePayAmountViews fills it through
     * setAmount.
     */
    override fun getHint(): String = payViewModel.amount.value ?: "0"

    /**
     * Stays false until the view model's visible LiveData gets a value, so the card counts as
     * disabled by default.
     */
    override fun isEnabled(): Boolean = payViewModel.visible.value ?: false

    /**
     * Sets both buttons to the same state, whichever of the two button rows is currently showing.
     */
    override fun setActionEnabled(enabled: Boolean) {
        payButton?.isEnabled = enabled
        centerPayButton?.isEnabled = enabled
    }

    override fun performActionOnClick(
        context: Activity,
        owner: LifecycleOwner,
        screenType: String?,
        isInRecycler: MutableLiveData<Boolean>?
    ): String {
        // Payment is started by the view model, and its string result is returned unchanged. When
        // reportTransactionConfirmation makes the call, isInRecycler is payActionState, so the
        // view model's updates to it drive setupLoadingStateObserver.
        return payViewModel.startPay(context, owner, screenType, isInRecycler, cardContainer)
    }

    override fun setVisible(visible: Boolean) {
        // Only forwards the flag; isEnabled reads it back from the same LiveData.
        payViewModel.setVisible(visible)
    }

    // endregion

    // region PayCard lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding's layoutPayAction stub is inflated later in initView, not here.
        viewDataBinding = PayActionBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Page show is reported only for recharge requests and for requests whose mAutoRenew
        // equals the sign order type.
        if (payRequest?.isRecharge() == true || payRequest?.mAutoRenew == OrderType.SIGN.ori) {
            SolviLinManager.reportPageShow(
                "TradeCenterActivity",
                requireActivity().hashCode()
            )
        }

        // The card registers first so that sibling cards can find it. The view is built before
        // observers and events are wired, because those handlers call transStateButton and look up
        // views in contentView.
        cardContainer?.registerPayActionCard(this)
        initView()
        setupLoadingStateObserver()
        initData()
        subscribeEvents()
        setupPayRequestIdObserver()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-applies the fold-adapted width to the side pay button after a configuration change. A
        // null width leaves the current width as it is.
        val foldAdaptedWidth = DisplaySizeHelper.getFoldAdaptedWidth(requireContext())
        foldAdaptedWidth?.let { foldAdaptedWidth ->
            payButton?.layoutParams?.width = foldAdaptedWidth
        }
    }

    override fun onResume() {
        super.onResume()
        // Removes any loading overlay each time the fragment resumes, so the screen accepts input
        // again when the user returns to it.
        dismissTranslucentDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs are dismissed before the receivers are removed, so no dialog window outlives the
        // fragment.
        dismissDialogs()

        // Receivers are unregistered from the same app-context LocalBroadcastManager they were
        // registered with. Any failure is logged and swallowed so that destruction can continue.
        try {
            enterTransitionReceiver?.let {
                LocalBroadcastManager.getInstance(AppContext.getAppContext())
                    .unregisterReceiver(it)
                enterTransitionReceiver = null
            }
            exitTransitionReceiver?.let {
                LocalBroadcastManager.getInstance(AppContext.getAppContext())
                    .unregisterReceiver(it)
                exitTransitionReceiver = null
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "Error unregistering broadcast receivers: ${e.message}"
            )
        }
    }

    // endregion

    // region event observers

    private fun subscribeEvents() {
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed.
        // When the bus is null, nothing is subscribed at all.
        eventBus?.events?.onEach { event ->
            when (event) {
                CardEvent.CalculationCompletedEvent -> {
                    // Refreshes the amounts and the banner visibility once the calculate card has
                    // finished.
                    refreshMarketingVisibility()
                }

                CardEvent.PayTypesLoadedEvent -> {
                    val layoutMarketing = contentView?.findViewById<View>(R.id.layout_marketing)
                    // A banner that advertises a channel already in the list is hidden again after
                    // the pay types load.
                    hideMatchingChannelView(layoutMarketing)

                    val payTypesCard = cardContainer?.getPayTypesCard()
                    // Both buttons are disabled when the pay types card reports isEmpty or
                    // hasChannels as true. They are enabled in every other case, including when
                    // there is no pay types card.
                    val shouldDisable =
                        (payTypesCard?.isEmpty() == true) || (payTypesCard?.hasChannels() == true)
                    payButton?.isEnabled = !shouldDisable
                    centerPayButton?.isEnabled = !shouldDisable
                }

                CardEvent.ResetPayButton -> {
                    // Returns both buttons to their idle text, for example after a payment attempt
                    // ends elsewhere.
                    transStateButton(0)
                }

                CardEvent.RechargeLayoutChanged -> {
                    // The recharge button layout is applied only on the across screen and ignored
                    // on full screen.
                    if (screenType == ScreenType.ACROSSSCREEN.type) {
                        applyRechargeButtonLayout()
                    }
                }

                else -> {}
            }
        }?.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // endregion

    // region init

    private fun initData() {
        // Recharge requests fetch marketing info from the server. All other requests, including a
        // null request, use footer info passed in the fragment arguments under
        // pre_param_cashier_footer_banner.
        val request = payRequest
        if (request != null && request.isRecharge()) {
            loadCashierMarketingInfo()
        } else {
            val cashierFooterInfo: CashierFooterInfo? =
                arguments?.getParcelable("pre_param_cashier_footer_banner")
            // Stored even when the style code does not match. refreshMarketingVisibility and
            // hideMatchingChannelView still act on it, although only a matching code gets the
            // banner content set up.
            payViewModel.footerInfo.value = cashierFooterInfo
            if (cashierFooterInfo != null && cashierFooterInfo.styleCode == MARKETING_FREE_PWD_STYLE_CODE) {
                setupMarketingInfo(cashierFooterInfo)
            }
        }
    }

    private fun setupPayRequestIdObserver() {
        // Only a non-empty id posts PayRequestIdChanged, so clearing the id does not notify the
        // other cards.
        payViewModel.getPayRequestIdLiveData().observe(viewLifecycleOwner) { payRequestId ->
            if (!payRequestId.isNullOrEmpty()) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "setupPayRequestIdObserver: payRequestId changed to $payRequestId, posting event"
                )
                eventBus?.post(CardEvent.PayRequestIdChanged)
            }
        }
    }

    private fun setupLoadingStateObserver() {
        // Overlay driver: true shows the blocking overlay, false resets the buttons and removes
        // it, and null is ignored.
        payViewModel.payActionState.observe(viewLifecycleOwner) { isLoading ->
            isLoading?.let {
                if (it) {
                    showTranslucentDialog()
                } else {
                    transStateButton(0)
                    dismissTranslucentDialog()
                }
            }
        }
    }

    private fun initView() {
        // A view stub has a parent only until it is inflated, so inflation happens once. In every
        // other case the content already held in contentView is made visible again.
        if (viewDataBinding.layoutPayAction.parent != null) {
            contentView = viewDataBinding.layoutPayAction.inflate()
        } else {
            contentView?.visibility = View.VISIBLE
        }

        payButton = contentView?.findViewById(R.id.btn_pay)
        centerPayButton = contentView?.findViewById(R.id.btn_pay_center)
        // The buttons get their idle text right away; transStateButton returns early when there is
        // no pay request yet.
        transStateButton(0)

        val divider = contentView?.findViewById<View>(R.id.divider_line_btn)
        // On the across screen the button divider is always shown. On full screen, both this
        // divider and the parent's divider follow the parent scroll view's position.
        if (screenType == ScreenType.ACROSSSCREEN.type) {
            divider?.visibility = View.VISIBLE
        } else {
            val scrollView: FrameLayout? =
                parentFragment?.view?.findViewById<NestedScrollView>(R.id.scroll_view)
            val parentDivider = parentFragment?.view?.findViewById<View>(R.id.divider_line)
            // The scroll view is typed as FrameLayout, so the View scroll listener is used, and
            // that listener needs API 23. On older devices the dividers keep their initial
            // visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && scrollView != null) {
                scrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    updateDividerVisibility(parentDivider, divider, v, scrollX, scrollY, oldScrollX, oldScrollY)
                }
            }
        }

        // The center button goes through handlePayButtonClick, which also covers the recharge
        // popup path. A second click within 500 ms is dropped.
        centerPayButton?.setOnClickListener(
            DebouncedClickListener(500L) {
                payViewModel.setSource("pay_button")
                handlePayButtonClick()
            }
        )

        // The side button runs a shorter, inline form of handlePayButtonClick. It has no recharge
        // popup path, and it keeps the confirmation dialog it creates in confirmDialog.
        payButton?.setOnClickListener(
            DebouncedClickListener(500L) {
                payViewModel.setSource("pay_button")

                // A buttonState of 1 is treated as busy, so taps are ignored while the button is
                // in that state.
                if (payButton?.buttonState == 1) {
                    return@DebouncedClickListener
                }

                // The product code is reported only when a buy place is selected; otherwise an
                // empty string is sent.
                val isBuyPlaceSelected = cardContainer?.getBuyPlaceCard()?.isPlaceSelected() == true
                val productCode =
                    if (isBuyPlaceSelected) cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode else ""
                payViewModel.trackAssetsPayment(
                    cardContainer?.getPayRequest()!!,
                    cardContainer?.getPayInfoCard()?.assets,
                    screenType,
                    cardContainer?.getPayTypesCard()?.selectedChannel?.paymentCode ?: "",
                    productCode,
                    if (cardContainer?.getPayTypesCard()?.isChannelSelectable(cardContainer?.getPayTypesCard()?.selectedChannel) == true) "1" else "0"
                )

                val isPlaceSelected: Boolean? = cardContainer?.getBuyPlaceCard()?.isPlaceSelected()
                val transType: String? = cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.transType
                // When isPayEnabled returns true, the user must first answer a service
                // confirmation dialog. When it returns false, payment starts directly.
                val isEnabled: Boolean = payViewModel.isPayEnabled(isPlaceSelected, transType)

                if (isEnabled) {
                    val productCode: String? =
                        cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode
                    payViewModel.reportPayStatus(cardContainer?.getPayRequest(), productCode)
                    confirmDialog = DialogHelper
                        .createServiceConfirmDialog(
                            requireActivity(),
                            parentFragment is AcrossTradeCenterFragment
                        ) { dialog: DialogInterface, which: Int ->
                            handlePayDialogClick(dialog, which)
                        }
                } else {
                    reportTransactionConfirmation()
                }
            }
        )

        // The layout is chosen by order type. Requests that are neither expend nor RMB direct, and
        // sign requests outside the across screen, get the centered button row. Sign requests on
        // the across screen then also get applyAcrossButtonLayout.
        cardContainer?.getPayRequest().let { request ->
            if (request != null) {
                if (!request.isExpend() && !request.isRMBDirect()) {
                    showCenterButtonLayout()
                }
                if (OrderType.SIGN.ori == request.mAutoRenew) {
                    if (parentFragment !is AcrossTradeCenterFragment) {
                        showCenterButtonLayout()
                    }
                }
                if (parentFragment is AcrossTradeCenterFragment && OrderType.SIGN.ori == request.mAutoRenew) {
                    applyAcrossButtonLayout()
                }
            }
        }
    }

    // endregion

    // region business operations

    private fun loadCashierMarketingInfo() {
        // Without a request there is nothing to query, so no banner is loaded.
        val request: PayRequest? = payRequest
        if (request == null) {
            PayLogUtil.logWarnWithTag(TAG, "loadCashierMarketingInfo: payRequest is null")
            return
        }
        val screenType: String = this.screenType
        // Y and N flags tell the server whether a buy place is selected and whether the pay info
        // card has a discount above zero. A missing card counts as N.
        val buyPlaceSelected = if (cardContainer?.getBuyPlaceCard()
                ?.isPlaceSelected() == true
        ) "Y" else "N"
        val promoDiscount = (cardContainer?.getPayInfoCard()?.discount ?: 0f)
        val discount = if (promoDiscount > 0.0f) "Y" else "N"
        // The result is observed with the fragment itself as owner. Only a SUCCESS response is
        // used, and errors and loading states are just logged.
        TradeFacade.getMarketingInfo(
            request,
            screenType,
            false,
            false,
            false,
            false,
            true,
            buyPlaceSelected,
            discount
        ).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "loadCashierMarketingInfo: 加载成功")
                    val info: CashierMarketingResponse? = it.data
                    if (info != null) {
                        // Unlike the argument path in initData, footerInfo is set here only when
                        // the style code matches.
                        if (info.cashierFooter?.styleCode == MARKETING_FREE_PWD_STYLE_CODE) {
                            payViewModel.footerInfo.value = info.cashierFooter
                            setupMarketingInfo(info.cashierFooter)
                        }
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "loadCashierMarketingInfo: 加载失败 - ${it.message}"
                    )
                }

                else -> {
                    PayLogUtil.logDebugWithTag(TAG, "loadCashierMarketingInfo: 加载中...")
                }
            }
        }
    }

    /**
     * A null info or empty text hides the banner. Otherwise the method builds highlighted text,
     * loads the icon, makes a tap start payment and tracks the payment type.
     */
    private fun setupMarketingInfo(cashierFooterInfo: CashierFooterInfo?) {
        val marketingLayout: LinearLayout? =
            contentView?.findViewById<LinearLayout>(R.id.layout_marketing)
        val marketingIconImageView: ImageView? = marketingLayout?.findViewById(R.id.marketing_icon)
        val marketingInfoText: TextView? = marketingLayout?.findViewById(R.id.marketing_info_text)

        if (cashierFooterInfo == null) {
            marketingLayout?.visibility = View.GONE
            PayLogUtil.logInfoWithTag(TAG, "setupMarketingInfo: cashierFooterInfo is null")
            return
        }

        // The screen view is tracked before the empty-text check, so it is reported even when the
        // banner stays hidden.
        payViewModel.trackScreenView(cardContainer?.getPayRequest(), screenType)

        PayLogUtil.logInfoWithTag(
            TAG,
            "setupMarketingInfo: marketText=${cashierFooterInfo.marketText}, paymentCode=${cashierFooterInfo.paymentCode}"
        )

        if (cashierFooterInfo.marketText.isNullOrEmpty()) {
            marketingLayout?.visibility = View.GONE
            return
        }

        val marketText = cashierFooterInfo.marketText
        val spannableString =
            SpannableStringBuilder(marketText)
        // Highlight every run of digits in the marketing text
        val numberPattern = "\\d+".toRegex()
        // For example, for "Save 5 on 20" the matches are ranges 5..5 and 10..11. The spans run to
        // last + 1, giving [5,6) and [10,12), because span ends are exclusive.
        val matches = numberPattern.findAll(marketText!!)
        for (match in matches) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text later inserted at
            // either edge.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#DB382C")),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        marketingInfoText?.text = spannableString

        // Dark mode chooses the dark icon URL. An empty URL loads nothing, so the image view keeps
        // its current content.
        val iconUrl: String? = if (CaptchaUtils.isDarkMode(requireContext())) {
            cashierFooterInfo.darkIconUrl
        } else {
            cashierFooterInfo.iconUrl
        }
        if (!iconUrl.isNullOrEmpty()) {
            ImageLoader.loadImage(
                marketingIconImageView!!,
                iconUrl
            )
        }

        // A banner tap sets the source to marketing_banner and then runs the same flow as the
        // center button.
        marketingLayout?.setOnClickListener(
            DebouncedClickListener(500L) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "setupMarketingInfo: 点击营销信息横幅，触发支付"
                )
                payViewModel.setSource("marketing_banner")
                handlePayButtonClick()
            }
        )

        // The banner is shown only after its text and click listener are in place, and then the
        // payment type impression is tracked with the footer's trackId.
        marketingLayout?.visibility = View.VISIBLE
        payViewModel.trackPayType(
            cardContainer?.getPayRequest(),
            screenType,
            cashierFooterInfo.trackId,
            cashierFooterInfo.paymentCode ?: ""
        )
    }

    /**
     * Shared click flow for the center button and the banner. It ignores clicks while busy,
     * reports tracking, and then shows a confirmation dialog or a recharge popup, or starts
     * payment directly.
     */
    private fun handlePayButtonClick() {
        // Only the center button's state is checked here, even when the banner triggered the
        // click.
        if (centerPayButton?.buttonState == 1) {
            PayLogUtil.logWarnWithTag(TAG, "handlePayButtonClick: 支付按钮正在加载中，忽略点击")
            return
        }

        val isBuyPlaceSelected: Boolean = cardContainer?.getBuyPlaceCard()?.isPlaceSelected() == true
        val productCode: String? =
            if (isBuyPlaceSelected) cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode else ""

        // Recharge requests also report a screen payment that carries the actual amount and the
        // selected payment code.
        cardContainer?.getPayRequest()?.let { request ->
            if (request.isRecharge()) {
                payViewModel.trackScreenPayment(
                    request,
                    screenType,
                    cardContainer?.getCalculateCard()?.actualAmount ?: "",
                    cardContainer?.getPayTypesCard()?.selectedChannel?.paymentCode ?: ""
                )
            }
        }

        payViewModel.trackAssetsPayment(
            cardContainer?.getPayRequest()!!,
            cardContainer?.getPayInfoCard()?.assets,
            screenType,
            cardContainer?.getPayTypesCard()?.selectedChannel?.paymentCode ?: "",
            productCode,
            if (cardContainer?.getPayTypesCard()?.isChannelSelectable(cardContainer?.getPayTypesCard()?.selectedChannel) == true) "1" else "0"
        )

        val isPlaceSelected: Boolean? =
            cardContainer?.getBuyPlaceCard()?.isPlaceSelected()
        val transType: String? = cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.transType
        val isEnabled: Boolean = payViewModel.isPayEnabled(isPlaceSelected, transType)
        if (isEnabled) {
            val productCode: String? =
                cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode
            payViewModel.reportPayStatus(cardContainer?.getPayRequest(), productCode)
            DialogHelper.createServiceConfirmDialog(
                requireActivity(),
                parentFragment is AcrossTradeCenterFragment
            ) { dialog: DialogInterface, which: Int ->
                handlePayDialogClick(dialog, which)
            }
        } else {
            val request = cardContainer?.getPayRequest()
            if (request != null) {
                if (request.isRecharge()) {
                    // For recharge requests, RechargePopupHelper decides whether the popup may be
                    // shown. If it may not, payment starts at once.
                    if (!RechargePopupHelper.shouldShowRechargePopup()) {
                        reportTransactionConfirmation()
                        return
                    }
                    // The button becomes busy and the overlay blocks input while the popup content
                    // is being queried.
                    transStateButton(1)
                    showTranslucentDialog()
                    // When content arrives, the popup opens over the still-showing overlay. With
                    // no content, payment starts. An error shows a toast and still starts payment.
                    payViewModel.queryRechargePopup(request).observe(viewLifecycleOwner) { result ->
                        when (result.status) {
                            Status.SUCCESS -> {
                                val rechargePopupContent: RechargePopupContent? =
                                    result.data?.rechargePopupContent
                                if (rechargePopupContent != null) {
                                    payViewModel.reportPayStatus(
                                        request,
                                        cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode
                                    )
                                    // The link opens the recharge protocol page, cancel puts the
                                    // button back to its idle text and hides the overlay, and
                                    // continue starts payment; both save the choice.
                                    rechargeDialog =
                                        RechargePopupHelper.createRechargePopupDialog(
                                            requireActivity(),
                                            rechargePopupContent,
                                            screenType == ScreenType.ACROSSSCREEN.type,
                                            {
                                                openCoinRechargeProtocol()
                                            },
                                            CancelPayAction(this, request),
                                            ContinuePayAction(this, request)
                                        )
                                } else {
                                    reportTransactionConfirmation()
                                }
                            }

                            Status.ERROR -> {
                                PayLogUtil.logErrorWithTag(
                                    TAG,
                                    "getRechargePopupInfo error ${result.message}${result.code}"
                                )
                                ErrorMessageHelper.showErrorToast(
                                    result.code,
                                    result.message
                                )
                                reportTransactionConfirmation()
                            }

                            else -> {}
                        }
                    }
                    // This return keeps the fallback below from starting a second payment after
                    // the recharge path.
                    return
                }
            }
            // Reached for requests that are not recharge requests, and for a null request.
            reportTransactionConfirmation()
        }
    }

    /**
     * Cancel only dismisses the dialog and reports "cancel". Confirm dismisses it, starts payment,
     * and then reports "confirm".
     */
    private fun handlePayDialogClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
                DialogHelper.onNavBarChanged(false)
                payViewModel.reportPayAction(
                    cardContainer?.getPayRequest(),
                    "cancel",
                    cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode
                )
            }

            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                DialogHelper.onNavBarChanged(false)
                // Payment starts before the confirm action is reported, so the report follows the
                // button's switch to busy.
                reportTransactionConfirmation()
                payViewModel.reportPayAction(
                    cardContainer?.getPayRequest(),
                    "confirm",
                    cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode
                )
            }
        }
    }

    /**
     * Receivers are registered and the button made busy before payment starts. The click is then
     * reported with the current selections.
     */
    private fun reportTransactionConfirmation() {
        adjustOrientation()
        registerTransitionReceivers()
        transStateButton(1)
        // getPayTypeInfo is passed in the screenType position, and payActionState is passed as the
        // LiveData that the loading observer watches.
        cardContainer?.getPayActionCard()?.performActionOnClick(
            requireActivity(),
            viewLifecycleOwner,
            getPayTypeInfo(),
            payViewModel.payActionState
        )
        // Empty strings stand for missing cards or selections, and isPlaceSelected is sent as
        // "true" or "false".
        staticViewModel.reportPayButtonClick(
            cardContainer?.getPayRequest(),
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_002_0000.statusCode,
            BizResult.SUCCESS.value,
            screenType,
            (cardContainer?.getBuyPlaceCard()?.isPlaceSelected() ?: false).toString(),
            cardContainer?.getPayTypesCard()?.selectedChannel?.paymentCode ?: "",
            cardContainer?.getPayTypesCard()?.selectedChannel?.paymentType ?: "",
            cardContainer?.getPayInfoCard()?.voucher?.id ?: "",
            cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.productCode ?: "",
            cardContainer?.getCalculateCard()?.actualAmount ?: ""
        )
    }

    /**
     * Returns "unknown" when there is no pay types card.
     */
    private fun getPayTypeInfo(): String =
        cardContainer?.getPayTypesCard()?.getPayTypeInfo() ?: "unknown"

    /**
     * Refreshes the amount and discount text from the calculate card, pushes the amount into the
     * view model, and resets the buttons, whose text depends on the amount.
     */
    private fun updatePayAmountViews() {
        val tvRealPay = contentView?.findViewById<TextView>(R.id.tv_real_pay)
        val payAmount = cardContainer?.getCalculateCard()?.actualAmount ?: ""
        tvRealPay?.text = payViewModel.formatAmount(payAmount)
        // On the across screen, amounts of one million or more get 24sp text. Commas are read as
        // decimal points, so "1000000,00" parses as 1000000.0 and shrinks. An amount that does not
        // parse counts as 0.
        if (screenType == ScreenType.ACROSSSCREEN.type &&
            (payAmount.replace(",", ".").toFloatOrNull() ?: 0f) >= 1000000f && tvRealPay != null
        ) {
            tvRealPay.textSize = 24f
        }
        if (screenType == ScreenType.ACROSSSCREEN.type) {
            // On the across screen, the animation and setAmount run only when the buy place card
            // has combine order info. On full screen they always run.
            cardContainer?.getBuyPlaceCard()?.combineOrderInfo.let { buyPlaceCardInfo ->
                if (buyPlaceCardInfo != null) {
                    RealPayAnimHelper.playAmountAnimation(
                        requireActivity(),
                        tvRealPay!!,
                        cardContainer?.getPayActionCard(),
                        cardContainer?.getCalculateCard()
                    )
                    payViewModel.setAmount(payAmount)
                }
            }
        } else {
            RealPayAnimHelper.playAmountAnimation(
                requireActivity(),
                tvRealPay!!,
                cardContainer?.getPayActionCard(),
                cardContainer?.getCalculateCard()
            )
            payViewModel.setAmount(payAmount)
        }

        val tvPayInfo = contentView?.findViewById<TextView>(R.id.tv_discount)
        // Passes the calculate card's combine discount as the local amount, or 0 when it is zero
        // or missing.
        val isCombineZero = cardContainer?.getCalculateCard()?.combineDiscountAmount == 0
        val localCombineDiscountAmount = if (!isCombineZero) {
            cardContainer?.getCalculateCard()?.combineDiscountAmount ?: 0
        } else {
            0
        }
        tvPayInfo?.text = payViewModel.formatPayInfo(
            cardContainer?.getCalculateCard()?.kebiAmount ?: 0,
            cardContainer?.getCalculateCard()?.discountAmount ?: 0,
            cardContainer?.getCalculateCard()?.voucherUseAmount ?: 0,
            cardContainer?.getPayInfoCard()?.isVoucherApplied ?: false,
            cardContainer?.getBuyPlaceCard()?.isPlaceSelected() ?: false,
            cardContainer?.getBuyPlaceCard()?.combineOrderInfo?.combineDiscountAmount ?: 0,
            localCombineDiscountAmount
        )

        tvPayInfo?.let {
            // An empty discount line is hidden. On the across screen the button row then gets a
            // 4dp top margin instead.
            it.visibility = if (it.text.isEmpty()) View.GONE else View.VISIBLE
            if (it.text.isEmpty() && screenType == ScreenType.ACROSSSCREEN.type) {
                contentView
                    ?.findViewById<ConstraintLayout>(R.id.bottom_button_layout)
                    ?.let {
                        val params =
                            it.layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin =
                            DisplayUtil.dpToPx(
                                requireContext(),
                                4f
                            )
                        it.layoutParams =
                            params
                    }
            }
        }
        // Button text is rebuilt last, because it depends on the amount just set.
        transStateButton(0)
    }

    /**
     * Type 0 rebuilds the idle text of both buttons from the request, the selected channel and
     * whether the balance is enough. Type 1 sets the busy text only on buttons whose buttonState
     * is 0, so repeated calls leave busy buttons alone. Any other type does nothing.
     */
    private fun transStateButton(type: Int) {
        if (type == 0) {
            val payRequest: PayRequest? = cardContainer?.getPayRequest()
            // With no request there is no text to build, so the idle reset is skipped entirely.
            if (payRequest == null) {
                PayLogUtil.logWarnWithTag(TAG, "transStateButton: payRequest is null")
                return
            }
            payButton?.let { btn ->
                val channel = cardContainer?.getPayTypesCard()?.selectedChannel
                val useBalance = cardContainer?.getCalculateCard()?.isEnough()
                btn.text =
                    payViewModel.buildPayText(payRequest, channel, useBalance)
                btn.L()
            }
            centerPayButton?.let { btn ->
                btn.text =
                    payViewModel.buildPayText(
                        payRequest,
                        cardContainer?.getPayTypesCard()?.selectedChannel,
                        cardContainer?.getCalculateCard()?.isEnough()
                    )
                btn.L()
                if (parentFragment is AcrossTradeCenterFragment) {
                    k3.g_2(btn, 1)
                } else {
                    k3.g_2(btn, 6)
                }
            }
        } else if (type == 1) {
            payButton?.let { btn ->
                if (btn.buttonState == 0) {
                    btn.setLoadingText(payViewModel.getPayTitle(cardContainer?.getCalculateCard()?.isEnough()))
                    btn.M()
                }
            }
            centerPayButton?.let { btn ->
                if (btn.buttonState == 0) {
                    btn.setLoadingText(payViewModel.getPayTitle(cardContainer?.getCalculateCard()?.isEnough()))
                    btn.M()
                    if (parentFragment is AcrossTradeCenterFragment) {
                        k3.g_2(btn, 1)
                    } else {
                        k3.g_2(btn, 6)
                    }
                }
            }
        }
    }

    // endregion

    // region layout helpers

    private fun refreshMarketingVisibility() {
        // Does nothing until the content view has been inflated.
        val marketing: View = contentView?.findViewById<View>(R.id.layout_marketing) ?: return
        val payableAmount = cardContainer?.getCalculateCard()?.actualAmount ?: "0.0"
        val footerInfo = payViewModel.footerInfo.value
        val buyPlaceCard = cardContainer?.getBuyPlaceCard()
        val combineOrderInfo = buyPlaceCard?.combineOrderInfo
        // The amount views are refreshed even when there is no footer info.
        updatePayAmountIfNeeded()
        footerInfo?.let {
            // The banner hides when the payable amount parses as exactly 0, or when a selected buy
            // place has a trans type other than PAY. For example, "0.00" hides it, but "abc" does
            // not, because it parses to null.
            val shouldHideMarketing = payableAmount.toFloatOrNull() == 0.0f ||
                (combineOrderInfo != null && buyPlaceCard?.isPlaceSelected() == true && combineOrderInfo.transType != "PAY")
            marketing.visibility = if (shouldHideMarketing) View.GONE else View.VISIBLE
            // Runs after the visibility is set, so a banner for an already listed channel stays
            // hidden.
            hideMatchingChannelView(marketing)
        }
    }

    /**
     * Hides the banner when any listed channel matches the footer's payment type and code. It
     * never shows the banner, so callers set visibility first.
     */
    private fun hideMatchingChannelView(layoutMarketing: View?) {
        val footerInfo = payViewModel.footerInfo.value
        footerInfo?.let { info ->
            cardContainer?.getPayTypesCard()?.channels?.forEach { channel ->
                if (channel.paymentType == info.paymentType && channel.paymentCode == info.paymentCode) {
                    layoutMarketing?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Across-screen sign layout: hides the side-by-side row and shows the centered row, with 12dp
     * vertical margins and a 236dp button.
     */
    private fun applyAcrossButtonLayout() {
        val constraintLayout: View? =
            contentView?.findViewById<View?>(R.id.bottom_button_constraintLayout)
        val centerLayout: ViewGroup? =
            contentView?.findViewById<ConstraintLayout>(R.id.bottom_button_layout_center)
        constraintLayout?.visibility = View.GONE
        centerLayout?.visibility = View.VISIBLE
        val params: ViewGroup.LayoutParams? = centerLayout?.getLayoutParams()
        // The margins apply only when the centered row's params are RelativeLayout params.
        val relativeParams = if (params is RelativeLayout.LayoutParams) params else null
        relativeParams?.topMargin = DisplayUtil.dpToPx(requireContext(), 12f)
        relativeParams?.bottomMargin = DisplayUtil.dpToPx(requireContext(), 12f)
        centerLayout?.setLayoutParams(relativeParams)
        centerPayButton?.layoutParams?.width = DisplayUtil.dpToPx(requireContext(), 236f)
    }

    private fun adjustOrientation() {
        // Only on the across screen and API 36 or newer does the orientation request reset to
        // unspecified, just before payment starts.
        if (parentFragment is AcrossTradeCenterFragment && Build.VERSION.SDK_INT >= 36) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Hides the banner and the side-by-side row and shows the centered row. On the across screen
     * it also applies the 236dp width and 12dp margins.
     */
    private fun showCenterButtonLayout() {
        val marketing: LinearLayout? = contentView?.findViewById<LinearLayout>(R.id.layout_marketing)
        val constraintLayout: View? =
            contentView?.findViewById<View?>(R.id.bottom_button_constraintLayout)
        val centerLayout: ViewGroup? =
            contentView?.findViewById<ConstraintLayout>(R.id.bottom_button_layout_center)
        marketing?.visibility = View.GONE
        constraintLayout?.visibility = View.GONE
        centerLayout?.visibility = View.VISIBLE
        if (screenType == ScreenType.ACROSSSCREEN.type) {
            centerPayButton?.layoutParams?.width = DisplayUtil.dpToPx(requireContext(), 236f)
            val params: ViewGroup.LayoutParams? = centerLayout?.getLayoutParams()
            val relativeParams = if (params is RelativeLayout.LayoutParams) params else null
            relativeParams?.topMargin = DisplayUtil.dpToPx(requireContext(), 12f)
            relativeParams?.bottomMargin = DisplayUtil.dpToPx(requireContext(), 12f)
            centerLayout?.setLayoutParams(relativeParams)
        }
    }

    /**
     * Across recharge layout: a 152dp side button with margins, plus visible amount, unit and
     * discount texts.
     */
    private fun applyRechargeButtonLayout() {
        val payButton: COUILoadingButton? = payButton
        val params: ViewGroup.LayoutParams? = payButton?.layoutParams
        val constraintParams = if (params is ConstraintLayout.LayoutParams) params else null
        constraintParams?.width = DisplayUtil.dpToPx(requireContext(), 152f)
        constraintParams?.topMargin = DisplayUtil.dpToPx(requireContext(), 12f)
        constraintParams?.bottomMargin = DisplayUtil.dpToPx(requireContext(), 12f)
        constraintParams?.marginEnd = DisplayUtil.dpToPx(requireContext(), 4f)
        payButton?.setLayoutParams(constraintParams)
        contentView?.let {
            it.findViewById<TextView>(R.id.tv_real_pay)?.visibility = View.VISIBLE
            it.findViewById<TextView>(R.id.tv_unit)?.visibility = View.VISIBLE
            it.findViewById<TextView>(R.id.tv_discount)?.visibility = View.VISIBLE
        }
    }

    /**
     * Both dividers appear once the content is scrolled down at all and disappear back at the top.
     * Only scrollY is read.
     */
    private fun updateDividerVisibility(
        divider: View?,
        btnDivider: View?,
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        divider?.visibility = if (scrollY > 0) View.VISIBLE else View.GONE
        btnDivider?.visibility = if (scrollY > 0) View.VISIBLE else View.GONE
    }

    // endregion

    // region free pwd guide

    private fun showFreePwdGuide() {
        val selectedChannel: V2Channel? = cardContainer?.getPayTypesCard()?.selectedChannel
        // The open slide plays only for a password-free channel that has no bindId.
        if (selectedChannel?.paymentType == PaymentType.FREEPWD_PAY.type) {
            val freePwdInfo: FreePwdInfo? = selectedChannel?.freePwdInfo
            if (freePwdInfo?.bindId.isNullOrEmpty()) {
                // Uses the activity's base context. With no activity nothing plays, and the flag
                // stays false.
                activity?.baseContext?.let { context ->
                    UiHelper.playOpenSlideAnimation(
                        context,
                        parentFragment?.view
                    )
                    // The flag is set only after the animation is started, so hideFreePwdGuide
                    // closes only what was opened.
                    needFreePwdGuide = true
                }
            }
        }
    }

    private fun hideFreePwdGuide() {
        if (needFreePwdGuide) {
            // Clears the flag only when a context exists, so a later exit broadcast can still
            // close the guide.
            activity?.baseContext?.let { context ->
                UiHelper.playCloseSlideAnimation(
                    context,
                    parentFragment?.view
                )
                needFreePwdGuide = false
            }
        }
    }

    // endregion

    // region misc

    private fun dismissDialogs() {
        // The isInitialized check avoids the exception Kotlin throws when an unassigned lateinit
        // is read.
        if (::loadingDialog.isInitialized) {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
        // Each dialog is dismissed only while it is showing.
        if (rechargeDialog?.isShowing == true) {
            rechargeDialog?.dismiss()
        }
        if (translucentDialog?.isShowing == true) {
            translucentDialog?.dismiss()
        }
    }

    /**
     * Any earlier pair is unregistered first, so repeated payment attempts do not stack receivers.
     * Each new receiver handles exactly one action name.
     */
    private fun registerTransitionReceivers() {
        enterTransitionReceiver?.let {
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
                .unregisterReceiver(it)
        }
        exitTransitionReceiver?.let {
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
                .unregisterReceiver(it)
        }
        enterTransitionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                showFreePwdGuide()
            }
        }

        exitTransitionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                hideFreePwdGuide()
            }
        }

        enterTransitionReceiver?.let {
            val filter = IntentFilter()
            // The enter action opens the password-free guide.
            filter.addAction("action_execute_transition_animation")
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
                .registerReceiver(it, filter)
        }
        exitTransitionReceiver?.let {
            val filter = IntentFilter()
            // The exit action closes the guide if it was opened.
            filter.addAction("action_execute_exit_transition_animation")
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
                .registerReceiver(it, filter)
        }
    }

    /**
     * The first call creates the overlay with a fullscreen translucent theme and a transparent
     * window. Later calls reshow the same dialog unless the activity is finishing.
     */
    private fun showTranslucentDialog() {
        val dialog: Dialog? = translucentDialog
        if (dialog == null) {
            translucentDialog = Dialog(
                requireContext(),
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
            )
            translucentDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            translucentDialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // FLAG_LAYOUT_NO_LIMITS lets the overlay extend beyond the usual window bounds, so it
            // covers the system bars too.
            translucentDialog?.getWindow()?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            translucentDialog?.getWindow()?.setNavigationBarColor(Color.TRANSPARENT)
            // Not cancelable, so a back press cannot remove the overlay while payment is loading.
            translucentDialog?.setCancelable(false)
            translucentDialog?.show()
        } else if (!dialog.isShowing && !requireActivity().isFinishing()) {
            translucentDialog?.show()
        }
    }

    private fun dismissTranslucentDialog() {
        // The local copy allows the smart-cast checks. The dismiss is skipped while the activity
        // is finishing.
        val translucentDialog = translucentDialog
        if (translucentDialog != null &&
            translucentDialog.isShowing &&
            !requireActivity().isFinishing
        ) {
            this.translucentDialog?.dismiss()
        }
    }

    /**
     * Queries the config for the coin recharge protocol and opens its page in the web container.
     * The cached device language replaces {0} in the URL.
     */
    fun openCoinRechargeProtocol() {
        val payRequest = cardContainer?.getPayRequest()
        val partnerId = payRequest?.mPartnerId ?: ""
        val countryCode = payRequest?.mCountryCode ?: ""
        val currencyCode = payRequest?.mCurrencyCode ?: ""
        // The cache key is built from partner, country and currency, and missing values become
        // empty strings.
        val getFinalCountryCode =
            ConfigHelper.buildCacheKey(partnerId, countryCode, currencyCode)
        val countryCodeRequest = payRequest?.mCountryCode ?: ""
        val functionProtocolList: MutableList<String> =
            ArrayList()

        functionProtocolList.add(FunctionProtocolType.FP_ALL_COINABLE_RECHARGE_PROTOCOL.type)

        ConfigHelper.queryFunctionProtocol(
            CategoryNameParam(
                countryCodeRequest,
                getFinalCountryCode,
                functionProtocolList,
                false
            )
        ).observe(requireActivity()) {
            // Observed with the activity as owner, so the result is still handled after this
            // fragment's view is gone.
            when (it.status) {
                Status.SUCCESS -> {
                    val protocols = it.data?.functionProtocolList
                    if (protocols == null) {
                        PayLogUtil.logWarnWithTag(TAG, "getFunctionProtocol is null")
                    } else {
                        // A protocol that does not match only logs a warning. Each match opens a
                        // page, so two matches open two pages.
                        protocols.forEach { protocol ->
                            if (protocol.categoryName == FunctionProtocolType.FP_ALL_COINABLE_RECHARGE_PROTOCOL.type) {
                                val indexUrl = protocol.indexUrl
                                val code = DeviceLanguageCache.getCachedLanguage(requireContext())
                                // For example, an indexUrl of "a/{0}/b" with cached language "en"
                                // becomes "a/en/b". A null indexUrl opens nothing.
                                indexUrl?.replace("{0}", code)?.let { url ->
                                    WebViewContainerHelper.openWebContainer(
                                        requireActivity(),
                                        payRequest?.mCountryCode ?: "",
                                        url,
                                        null
                                    )
                                }
                            } else {
                                PayLogUtil.logWarnWithTag(TAG, "getFunctionProtocol not equal RECHARGE_PROTOCOL")
                            }
                        }
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "getFunctionProtocol functionProtocolList error:${it.message}"
                    )
                }

                else -> {}
            }
        }
    }

    // Refreshes the amount views except for recharge and sign orders.
    private fun updatePayAmountIfNeeded() {
        // A null request counts as neither recharge nor sign, so the views still refresh.
        val request = cardContainer?.getPayRequest()
        if (!(request != null && request.isRecharge()) &&
            !(request != null && OrderType.SIGN.ori == request.mAutoRenew)
        ) {
            updatePayAmountViews()
        }
    }

    // endregion
}
