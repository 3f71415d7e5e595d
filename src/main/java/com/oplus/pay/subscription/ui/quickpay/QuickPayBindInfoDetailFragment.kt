/*
 * Shows the details of one bound quick-pay payment method and runs three flows from it: removing
 * the method, switching to another account, and changing its single-payment limit. Navigation
 * arguments supply the extra, the bound payment and the limit levels, which are handed to the view
 * binding, the click listeners and the observers. User choices are written into two LiveData
 * fields of PayTypeListViewModel: paymentFlags for unbinding and payResult for limits. The
 * observers turn each value into payment-pass authentication and a network request. Every flow
 * shares the inPaymentPass flag and the loading dialog, which block clicks while a step is
 * running.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.order.model.request.PayAuthInfo
import com.oplus.pay.safe.model.request.LimitSafeParam
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.request.SignSafeParam
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.SinglePaymentLimitAuthInfo
import com.oplus.pay.subscription.model.SinglePaymentLimitParams
import com.oplus.pay.subscription.model.request.FreePwdUnSignParam
import com.oplus.pay.subscription.model.response.SinglePaymentLimitLevel
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.quickpay.observer.QuickPayProcessObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.coui.appcompat.cardlist.COUICardListHelper
import app.dialog2.PayDialogs
import payment.PayErrorCodes
import json.toJson
import network.NetworkUtils
import mo.PaymentPassService
import ui.util.showProgressWithTips
import pay.subscription.ui.QuotaAdapter
import app.util3.NightModeChecker
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * Fragment hosted in a navigation graph. It leaves with navigateUp and reports changes to its host
 * activity through setResult(RESULT_OK).
 */
class QuickPayBindInfoDetailFragment : Fragment() {

    companion object {
        /**
         * Tag used for the log lines written by the unbind flow.
         */
        private const val TAG = "QuickPayPayTypeListFragment"
    }

    private var rootView: View? = null

    /**
     * Created on first access from the host activity and reused for every later show and dismiss.
     * A tap outside does not cancel it, while any other cancel finishes the activity through the
     * listener set in showLoadingDialog.
     */
    private val loadingDialog: AlertDialog? by lazy(LazyThreadSafetyMode.NONE) {
        activity?.let { PayDialogs.createProgressDialog(it) }?.apply {
            setCanceledOnTouchOutside(false)
        }
    }

    private var icon: ImageView? = null

    private var frontName: TextView? = null

    private var userId: TextView? = null

    private var infoLayout: LinearLayout? = null

    private var accountLayout: LinearLayout? = null

    private var createTime: TextView? = null

    private var changeView: ViewGroup? = null

    private var abnormalView: AbnormalView? = null

    private var line: View? = null

    private var toolbar: COUIToolbar? = null

    private var quotaAmount: TextView? = null

    private var quotaLayout: LinearLayout? = null

    private val subscriptionViewModel: PayTypeListViewModel by viewModels()

    private var linearLayout: COUIPercentWidthLinearLayout? = null

    private val quickPayViewModel: QuickPayViewModel by viewModels()

    private val activityViewModel: QuickPaySubscriptionViewModel by activityViewModels()

    /**
     * Obtained once, on first use, when a payment-pass authentication starts. requireActivity()
     * throws if that first use happens while the fragment is detached.
     */
    private val paymentPassHandler: PaymentPassService? by lazy(LazyThreadSafetyMode.NONE) {
        quickPayViewModel.getQuickPayParams(requireActivity())
    }

    /**
     * Set to true only by showLoadingDialog. It is cleared in onResume, in the unbind auth
     * callbacks and when the unbind request fails, but not by dismissLoadingDialog. While it is true, the toolbar back arrow, the
     * quota row and the change-account row ignore clicks.
     */
    private var inPaymentPass: Boolean = false

    /**
     * Runs the sign flow for switching accounts. It holds the activity only through a
     * SoftReference and is built lazily, the first time openSignFreePassword needs it.
     */
    private val processObserver: QuickPayProcessObserver by lazy(LazyThreadSafetyMode.NONE) {
        QuickPayProcessObserver(
            SoftReference(activity),
            this,
            activityViewModel,
            quickPayViewModel
        )
    }

    /**
     * Plays the slide animation when the payment-pass screen broadcasts that it is showing. It
     * only receives while the fragment is resumed, because onResume registers it and onPause
     * removes it.
     */
    private val paymentPassReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            playOpenAnimation()
        }
    }

    /**
     * Inflates the detail layout without attaching it to the container. onViewCreated then looks
     * up every view it needs in it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_paytypedetailactivity,
            container,
            false
        )
    }

    /**
     * Reads the three navigation arguments, then binds views, installs listeners and installs
     * observers in that order, so the views exist before anything is attached to them. With no
     * arguments bundle, nothing is bound and no toolbar, listener or observer is set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        arguments?.let { args ->
            val extra = QuickPayBindInfoDetailFragmentArgs.fromBundle(args).extraQuickPayParams
            val payment = QuickPayBindInfoDetailFragmentArgs.fromBundle(args).extraSignedPayTypeParams
            val level = QuickPayBindInfoDetailFragmentArgs.fromBundle(args).extraSignedPayTypeLimitParams
            bindViews(view, extra, payment)
            initListeners(extra, payment, level)
            initObservers(extra, payment)
            // Reports the payment code together with the package name and token, each replaced by
            // an empty string when missing.
            subscriptionViewModel.sendPayTypeToken(
                extra?.bizExt?.pkgNameByBusiness ?: "",
                payment?.paymentCode ?: "", extra?.token ?: ""
            )
        }
    }

    /**
     * Forwards its arguments unchanged to unbindFreePasswordSign. checkUnbindFreePassword calls it
     * with the activity as the lifecycle owner.
     */
    private fun performUnbindFreePassword(
        lifecycleOwner: LifecycleOwner, extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?, popBack: Boolean, startSignAction: (() -> Unit)?
    ) {
        unbindFreePasswordSign(lifecycleOwner, extra, payment, popBack, startSignAction)
    }

    /**
     * 设置菜单项.
     */
    private fun setupMenu(extra: QuickPaySubscriptionExtra?, payment: UserBindPayment?) {
        // Menu items are loaded for the extra and attached to the toolbar once they arrive. Both
        // observations follow the view lifecycle, so they stop when the view is destroyed.
        val menuObserver = MenuObserver()
        // Any emission from populateToolbarMenu opens the remove confirmation, whichever menu item
        // produced it.
        menuObserver.loadMenuList(viewLifecycleOwner, extra, 111)
            .observe(viewLifecycleOwner) { childrenMenuItems ->
                toolbar?.let {
                    menuObserver.populateToolbarMenu(
                        requireActivity(),
                        it,
                        childrenMenuItems.toList(),
                        extra?.bizExt?.processToken,
                        extra?.bizExt?.countryCode,
                        extra?.bizExt?.partnerCode,
                        extra?.bizExt?.currency,
                        extra?.token,
                        extra?.bizExt
                    ).observe(viewLifecycleOwner) {
                        openRemovePayTypeDialog(extra, payment)
                    }
                }
            }
    }

    /**
     * Fills the detail card from the bound payment. When payment is null the views keep their
     * inflated content, but the toolbar is still set up.
     */
    private fun bindViews(
        view: View?,
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?
    ) {
        if (view != null) {
            frontName = view.findViewById(R.id.opay_paysub_paytypedetail_frontname)
            icon = view.findViewById(R.id.opay_paysub_paytypedetail_img)
            userId = view.findViewById(R.id.opay_paysub_paytypedetail_userid)
            infoLayout = view.findViewById(R.id.opay_paysub_paytypedetail_info_layout)
            accountLayout = view.findViewById(R.id.opay_paysub_paytypedetail_account_layout)
            createTime = view.findViewById(R.id.opay_paysub_paytypedetail_create_time)
            changeView = view.findViewById(R.id.opay_paysub_paytypedetail_change)
            abnormalView = view.findViewById(R.id.opay_paysub_paytypedetail_abnormal_view)
            line = view.findViewById(R.id.opay_paysub_paytypelist_line)
            toolbar = view.findViewById(R.id.opay_libui_toolbar)
            quotaAmount = view.findViewById(R.id.opay_paysub_paytypedetail_quota_amount)
            quotaLayout = view.findViewById(R.id.opay_paysub_paytypedetail_quota)
            linearLayout = view.findViewById(R.id.opay_paysub_paytypedetail_linear_layout)
            linearLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))
            COUICardListHelper.setItemCardBackground(changeView, 4)
            // China flavor keeps the quota row and hides the account-switch row; other flavors do
            // the opposite. This matches the paymentFlags observer, where only China flavor runs
            // payment-pass auth before unsigning.
            if (BizHelper.isFlavorChina()) {
                changeView?.isVisible = false
            } else {
                quotaLayout?.isVisible = false
            }
        }
        setupToolbar(extra, payment)
        if (payment != null) {
            // The bank card front name wins. The payment name is shown only when the front name is
            // null or empty.
            if (!TextUtils.isEmpty(payment.bankCardFrontName)) {
                frontName?.text = payment.bankCardFrontName
            } else {
                frontName?.text = payment.paymentName
            }
            // Icon choice, in order: the bank card icon if present; otherwise the default image
            // when no dark image exists; otherwise the dark image in night mode and the default
            // image in day mode. For example, with no card icon, both image paths set and night
            // mode on, the dark image loads.
            if (!TextUtils.isEmpty(payment.bankCardIcon)) {
                icon?.let {
                    ImageLoader.loadRoundedImage(
                        it, payment.bankCardIcon
                            ?: "", 5
                    )
                }
            } else {
                icon?.let {
                    if (TextUtils.isEmpty(payment.imgPathDark)) {
                        payment.imgPathDefault?.let { it1 ->
                            ImageLoader.loadRoundedImage(it, it1, 5)
                        }
                    } else {
                        if (NightModeChecker.isNightMode(AppContext.getContext())) {
                            payment.imgPathDark?.let { it1 ->
                                ImageLoader.loadRoundedImage(it, it1, 5)
                            }
                        } else {
                            payment.imgPathDefault?.let { it1 ->
                                ImageLoader.loadRoundedImage(it, it1, 5)
                            }
                        }
                    }
                }
            }

            // Without a login id, the account row and its divider line are hidden so that no empty
            // account field is shown.
            if (payment.userLoginId.isNullOrEmpty()) {
                accountLayout?.isVisible = false
                line?.isVisible = false
            } else {
                userId?.text = payment.userLoginId
            }
            createTime?.text = payment.bindTime
            // selectedToken is only seeded when empty, so a token already held by the
            // fragment-scoped ViewModel, for example after the view is recreated, is kept. It is
            // the bind id sent by the unsign and unbind requests.
            if (subscriptionViewModel.selectedToken.isEmpty()) {
                subscriptionViewModel.selectedToken = payment.bindId ?: ""
            }
            // Shows the current limit name. createQuotaDialog matches this text to preselect a
            // level, and a successful limit change rewrites it.
            quotaAmount?.text = payment.singlePaymentLimitName
        }
    }

    /**
     * Same title and guarded back arrow as setupToolbar, but it clears the menu and does not load
     * it again. showAbnormalState uses it when the abnormal view replaces the details.
     */
    private fun setupToolbarHideMenu() {
        toolbar?.apply {
            title = getString(R.string.opay_paysub_quick_pay_method_detail)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                if (inPaymentPass) {
                    return@DebouncedClickListener
                }
                this.findNavController().navigateUp()
            })
        }
    }

    /**
     * Sets the title and back arrow, then loads the menu whose entries lead to
     * openRemovePayTypeDialog.
     */
    private fun setupToolbar(
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?
    ) {

        toolbar?.apply {
            title = getString(R.string.opay_paysub_quick_pay_method_detail)
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // The 500 ms debounce drops repeated taps. The inPaymentPass check blocks leaving
            // while an auth or request step is running.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                if (inPaymentPass) {
                    return@DebouncedClickListener
                }
                this.findNavController().navigateUp()
            })
            setupMenu(extra, payment)
        }
    }

    private fun initListeners(
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?,
        level: SinglePaymentLimitLevel?
    ) {
        // Opens the limit dialog. Repeated taps within 500 ms and any taps while inPaymentPass is
        // true are ignored.
        quotaLayout?.setOnClickListener(DebouncedClickListener(500L) {
            if (inPaymentPass) {
                return@DebouncedClickListener
            }

            // The click is reported under the label quota before the dialog is built.
            subscriptionViewModel.reportPayTypeClick(
                extra?.bizExt?.pkgNameByBusiness ?: "",
                payment?.paymentCode ?: "", "quota", extra?.token ?: ""
            )
            // The dialog is built anew on each click, so its preselected row follows the limit
            // text shown at that moment.
            createQuotaDialog(level, extra, payment)?.show()
        })

        // Asks for confirmation before the account switch. The confirmed path sets paymentFlags to
        // (true, true).
        changeView?.setOnClickListener(DebouncedClickListener(500L) {
            if (inPaymentPass) {
                return@DebouncedClickListener
            }
            openSwitchAccountDialog(extra, payment)
        })

        // The abnormal view's action button requests the same unbind as the remove dialog,
        // paymentFlags (true, null), without asking again.
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                subscriptionViewModel.paymentFlags.value = Pair(true, null)
            }
        })
    }

    /**
     * 解绑免密协议提示弹框
     */
    private fun openRemovePayTypeDialog(
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?
    ) {
        // setCancelable(false) means the back key and outside taps cannot dismiss this dialog, so
        // the user must choose cancel or remove.
        val builder = AlertDialogBuilder(
            requireContext(),
            UiHelper.getDialogStyle(requireContext(), false)
        )
        builder.setTitle(R.string.opay_paysub_remove_paytype_title)
            .setMessage(R.string.opay_paysub_remove_paytype_desc)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(
                R.string.paysub_agree_remove
            ) { dialog, _ ->
                dialog.dismiss()
                subscriptionViewModel.reportPayTypeClick(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    payment?.paymentCode ?: "", "confirm", extra?.token ?: ""
                )
                // (true, null) asks the paymentFlags observer for a plain unbind. popBack is
                // false, so a successful unsign leaves the page instead of starting a new sign.
                subscriptionViewModel.paymentFlags.value = Pair(true, null)
            }
            .setCancelable(false).create()
        builder.show()
    }

    /**
     * Confirmation for switching accounts. It is built like the remove dialog but reported under
     * the label change.
     */
    private fun openSwitchAccountDialog(
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?
    ) {
        val builder = AlertDialogBuilder(
            requireContext(),
            UiHelper.getDialogStyle(requireContext(), false)
        )
        builder.setTitle(R.string.opay_paysub_switch_account_title)
            .setMessage(R.string.opay_paysub_switch_account_message)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(
                R.string.opay_paysub_switch_account_continue
            ) { dialog, _ ->
                dialog.dismiss()
                subscriptionViewModel.reportPayTypeClick(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    payment?.paymentCode ?: "", "change", extra?.token ?: ""
                )
                // (true, true) makes the observer unbind with popBack true and
                // openSignFreePassword as the follow-up, so a new sign starts right after the old
                // one is removed.
                subscriptionViewModel.paymentFlags.value = Pair(true, true)
            }
            .setCancelable(false).create()
        builder.show()
    }

    /**
     * Installs the back handler and the two observers that turn paymentFlags and payResult values
     * into auth and network steps.
     */
    private fun initObservers(
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?
    ) {
        // Registered with the fragment as owner, so it is removed when the fragment is destroyed.
        // Unlike the toolbar arrow, it navigates up without checking inPaymentPass.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            }
        )
        // Only a pair whose first value is true starts work. The (null, null) pair, which the
        // success, error and cancel paths write back, is ignored. Writing it back matters because
        // LiveData hands its latest value to the observer again when the view is recreated, which
        // would otherwise repeat the unbind.
        subscriptionViewModel.paymentFlags.observe(viewLifecycleOwner, {
            it?.first?.apply {
                if (this) {
                    val unBindSignResultCallbackFunc = { openSignFreePassword(payment) }
                    // Outside China flavor, the unsign request is sent at once with an empty
                    // random id and no payment-pass auth. A second value of true means unsign and
                    // then start a new sign through openSignFreePassword; anything else means a
                    // plain unbind.
                    if (!BizHelper.isFlavorChina()) {
                        unSignAction(
                            extra, payment, "", it.second == true,
                            if (it.second == true) unBindSignResultCallbackFunc
                            else null
                        )
                        return@observe
                    }
                    // China flavor first checks the network and runs payment-pass auth, passing
                    // the same popBack value and follow-up.
                    checkUnbindFreePassword(
                        extra,
                        payment,
                        it.second == true,
                        if (it.second == true) unBindSignResultCallbackFunc
                        else null
                    )
                }
            }
        })
        // Observed with the fragment itself as owner, not the view lifecycle. A Triple of (true,
        // level amount, level name) starts auth for a new single-payment limit; (false, null,
        // null) is the idle value restored after success or cancel.
        subscriptionViewModel.payResult.observe(this, { flags ->
            if (flags?.first == true) {
                // The safe param ties the auth to this bind id and the chosen level amount, and
                // updateSinglePaymentLimitLevel builds the same LimitSafeParam for its request. On
                // auth success, the random id, the amount (second) and the name (third) go to
                // updateSinglePaymentLimitLevel. On cancel, both the auth result and payResult are
                // reset.
                quickPayViewModel.authPaymentPass(
                    requireActivity(),
                    requireActivity(),
                    paymentPassHandler,
                    safeParam = LimitSafeParam(
                        BizScene.SINGLE_PAYMENT_LIMIT.value,
                        payment?.bindId,
                        flags.second
                    ).toJson(),
                    extra = extra,
                    authResultCallbackFunc = { auth, _, _, _ ->
                        updateSinglePaymentLimitLevel(extra, payment, auth?.randomId ?: "", flags.second, flags.third)
                    },
                    userCancelCallbackFunc = { _, _ ->
                        quickPayViewModel.authResultLiveData.value = null
                        subscriptionViewModel.payResult.value = Triple(false, null, null)
                    },
                    loadingDialogFunc = { type ->
                        if (type?.value == LoadingDialogType.SHOW.value) {
                            // The auth step decides when the loading dialog shows and hides.
                            // Showing it also sets inPaymentPass.
                            showLoadingDialog()
                        } else if (type?.value == LoadingDialogType.DISMISS.value) {
                            dismissLoadingDialog()
                        }
                    }
                )
            }
        })
    }

    /**
     * Sends the unsign request, and does nothing unless both extra and its bizExt are non-null.
     * The bind id comes from selectedToken. randomId is the one returned by payment-pass auth, or
     * empty on the non-China path.
     */
    private fun unSignAction(
        extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?,
        randomId: String?,
        popBack: Boolean,
        startSignAction: (() -> Unit)?
    ) {
        if (extra != null) {
            extra.bizExt?.let {
                // Showing the dialog sets inPaymentPass, which blocks the back arrow and the quota
                // and change rows until the result arrives.
                showLoadingDialog()
                subscriptionViewModel.unsignFreePwd(
                    FreePwdUnSignParam(
                        it.processToken,
                        payment?.paymentCode ?: "",
                        subscriptionViewModel.selectedToken,
                        PayAuthInfo(
                            randomId,
                            "",
                            SafeParam(
                                BizScene.QUICK_PAY_UNSIGN.value
                            ).toJson()
                        ),
                        it
                    )
                ).observe(viewLifecycleOwner) {
                    when (it.status) {
                        Status.SUCCESS -> {
                            PayLogUtil.logInfoWithTag(TAG, "unbindFreePasswordSign success")
                            // Cleared before the follow-up runs, so the paymentFlags observer does
                            // not start the unbind a second time.
                            subscriptionViewModel.paymentFlags.value = Pair(null, null)
                            // Local unbind step using the same bind id and token, done before the
                            // dialog is dismissed.
                            subscriptionViewModel.unbindPayType(
                                subscriptionViewModel.selectedToken,
                                extra.token ?: ""
                            )
                            dismissLoadingDialog()
                            // With popBack true, the page stays and the sign callback runs. With
                            // popBack false, the host is notified, the activity result is set to
                            // OK and the fragment navigates up.
                            if (popBack) {
                                PayLogUtil.logInfoWithTag(TAG, "unbind success and start sign")
                                startSignAction?.invoke()
                            } else {
                                PayLogUtil.logInfoWithTag(TAG, "unbind success and refresh page")
                                subscriptionViewModel.unbindBankAndNotify(requireActivity())
                                requireActivity().setResult(Activity.RESULT_OK)
                                goBack()
                                // 还需要刷新 支持免密计算页面
                                if (!BizHelper.isFlavorChina()) {
                                    // Outside China flavor, the pay type setting screen is also
                                    // opened after navigating up.
                                    subscriptionViewModel.startPayTypeSetting(requireActivity())
                                }
                            }
                        }
                        // On error, the dialog closes, unbindBankCard runs with the same ids, the
                        // flags return to idle and inPaymentPass is cleared, so the page accepts
                        // clicks again.
                        Status.ERROR -> {
                            PayLogUtil.logWarnWithTag(
                                TAG,
                                "unbindFreePasswordSign error:${it.code} ${it.message}"
                            )
                            dismissLoadingDialog()
                            subscriptionViewModel.unbindBankCard(
                                subscriptionViewModel.selectedToken,
                                extra.token ?: ""
                            )
                            // The toast needs both a code and a message. When either is missing,
                            // the failure is only logged.
                            if (!it.code.isNullOrEmpty() && !it.message.isNullOrEmpty()) {
                                ErrorMessageHelper.showErrorToast(
                                    it.code,
                                    it.message,
                                    PayErrorCodes.getCodes()
                                )
                            }
                            subscriptionViewModel.paymentFlags.value = Pair(null, null)
                            inPaymentPass = false
                        }
                        else -> {
                            //do nothing
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only while the fragment is added and the dialog is showing. It leaves inPaymentPass
     * unchanged.
     */
    private fun dismissLoadingDialog() {
        if (isAdded) {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        }
    }

    /**
     * Pops one destination from this fragment's nav controller.
     */
    private fun goBack() {
        this.findNavController().navigateUp()
    }

    /**
     * Plays after payment-pass auth ends, whether by a result or a cancel. It pairs with
     * playOpenAnimation, which the broadcast triggers when the pass screen appears.
     */
    private fun playCloseAnimation() {
        context?.let {
            val closeAnimation =
                AnimationUtils.loadAnimation(it, R.anim.opay_lib_ui_close_slide_enter)
            rootView?.startAnimation(closeAnimation)
        }
    }

    /**
     * Started by paymentPassReceiver. Nothing happens when the fragment has no context or the root
     * view is null.
     */
    private fun playOpenAnimation() {
        context?.let {
            val closeAnimation =
                AnimationUtils.loadAnimation(it, R.anim.opay_lib_ui_open_slide_exit)
            rootView?.startAnimation(closeAnimation)
        }
    }

    /**
     * Follow-up for the switch-account flow, run after a successful unsign with popBack true. It
     * starts a sign for the same payment code, passing the payment serialized as JSON. Success
     * notifies the host, sets RESULT_OK and navigates up; failure opens the pay type setting
     * screen instead. Nothing happens when the fragment is detached.
     */
    private fun openSignFreePassword(
        payment: UserBindPayment?
    ) {
        activity?.let {
            processObserver.startOpenQuickPay(
                it, payment?.paymentCode ?: "",
                payment?.toJson() ?: "", QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE,
                signResultCallbackFunc = {
                    subscriptionViewModel.unbindBankAndNotify(requireActivity())
                    //返回到支持免密计算页面
                    activity?.setResult(Activity.RESULT_OK)
                    goBack()
                },
                signFailCallbackFunc = {
                    subscriptionViewModel.startPayTypeSetting(requireActivity())
                }
            )
        }
    }

    /**
     * Replaces the details with the abnormal view. The menu is cleared, the card views are hidden,
     * and the given type and description are passed to the abnormal view.
     */
    private fun showAbnormalState(exceptionType: Int, desc: String = "") {
        setupToolbarHideMenu()
        icon?.isVisible = false
        frontName?.isVisible = false
        userId?.isVisible = false
        createTime?.isVisible = false
        changeView?.isVisible = false
        infoLayout?.isVisible = false
        abnormalView?.let {
            it.isVisible = true
            it.showStatus(exceptionType, desc)
        }
    }

    /**
     * Ignored when the fragment is not added. It sets inPaymentPass before showing, and the flag
     * stays true until onResume, an auth callback or an unsign failure clears it.
     */
    private fun showLoadingDialog() {
        if (isAdded) {
            inPaymentPass = true
            loadingDialog?.apply {
                // Cancelling the progress dialog, for example with the back key, finishes the
                // whole activity rather than only closing the dialog.
                setOnCancelListener {
                    requireActivity().finish()
                }
                show()
                showProgressWithTips()
            }
        }
    }

    /**
     * Sends the new limit after successful auth. Example: levels A (100) and B (500), current A,
     * and the user picks B. payResult becomes (true, "500", "B"), auth runs, and this call sends
     * amount "500" with the auth random id. On success it shows B and stores it on the payment.
     */
    private fun updateSinglePaymentLimitLevel(extra: QuickPaySubscriptionExtra?,
                                               payment: UserBindPayment?, randomId: String,
                                               levelAmount: String?, amountName: String?) {
        subscriptionViewModel.querySinglePaymentLimit(
            SinglePaymentLimitParams(
                extra?.bizExt?.countryCode ?: "", extra?.token, payment?.bindId,
                levelAmount,
                SinglePaymentLimitAuthInfo(
                    randomId, LimitSafeParam(
                        BizScene.SINGLE_PAYMENT_LIMIT.value, payment?.bindId, levelAmount
                    ).toJson()
                )
            )
        ).observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    subscriptionViewModel.reportQuotaResult(
                        extra?.bizExt?.pkgNameByBusiness ?: "", payment?.paymentCode ?: "",
                        levelAmount ?: "",
                        extra?.token ?: "", "success"
                    )
                    requireActivity().setResult(Activity.RESULT_OK)
                    subscriptionViewModel.unbindBankAndNotify(requireActivity())
                    // Updating the in-memory payment makes createQuotaDialog treat the new level
                    // as the current one, so picking it again only closes the dialog.
                    payment?.singlePaymentLimitName = amountName
                    quotaAmount?.text = amountName
                    // Back to idle, so the payResult observer does not start another auth.
                    subscriptionViewModel.payResult.value = Triple(false, null, null)
                }
                Status.ERROR -> {
                    // An error is reported and toasted only when both code and message are
                    // present.
                    if (!it.code.isNullOrEmpty() && !it.message.isNullOrEmpty()) {
                        subscriptionViewModel.reportQuotaResult(
                            extra?.bizExt?.pkgNameByBusiness ?: "", payment?.paymentCode ?: "",
                            levelAmount ?: "",
                            extra?.token ?: "", it.message ?: "Status ERROR"
                        )
                        ErrorMessageHelper.showErrorToast(
                            it.code,
                            it.message,
                            PayErrorCodes.getCodes()
                        )
                    }
                }
                else -> {
                    //do nothing
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to the page, for example after the payment-pass screen closes, re-enables the
        // clicks that inPaymentPass blocks.
        inPaymentPass = false
        // Registered here and removed in onPause, so the open animation only plays while this page
        // is in front.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            paymentPassReceiver,
            IntentFilter("action_payment_pass_fragment_show")
        )
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
            paymentPassReceiver
        )
    }

    /**
     * Shows the abnormal view with the fixed type 2 and no description. unbindFreePasswordSign
     * uses it when there is no network.
     */
    private fun showNetworkError() {
        showAbnormalState(2)
    }

    /**
     * 单笔限额选择弹框
     */
    private fun createQuotaDialog(level: SinglePaymentLimitLevel?,
                                  extra: QuickPaySubscriptionExtra?,
                                  payment: UserBindPayment?): AlertDialog? {
        // quotaList is null when no levels were passed. The adapter then gets null, and no item is
        // preselected.
        val quotaList = level?.levels?.map { it.levelName }?.toList()
        val quotaAdapter = QuotaAdapter(requireContext())
        quotaAdapter.setItems(quotaList)
        // 选中最后一个与当前限额名称相同的档位
        var selectedIndex = -1
        // Example: names [A, B, B] with quota text B give index 2. No match leaves -1, so no row
        // starts checked.
        quotaList?.forEachIndexed { index, name ->
            if (name == quotaAmount?.text) {
                selectedIndex = index
            }
        }
        val builder = AlertDialogBuilder(
            requireContext(),
            UiHelper.getWarningDialogStyle(requireContext(), false)
        )
        builder.setTitle(R.string.opay_paysub_set_quick_pay_quota)
        builder.setMessage(R.string.opay_paysub_quick_pay_quota_desc)
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, _ ->
            dialog.dismiss()
        }
        // Picking a row finds the first level with that name and reports its amount before
        // deciding. Choosing the current limit only closes the dialog; any other level starts auth
        // through payResult.
        builder.setSingleChoiceItems(
            quotaAdapter, selectedIndex
        ) { dialog, which ->
            val selectLevel = level?.levels?.firstOrNull { it.levelName == quotaList?.get(which) }
            subscriptionViewModel.reportQuotaPayType(
                extra?.bizExt?.pkgNameByBusiness ?: "", payment?.paymentCode ?: "",
                selectLevel?.levelAmount ?: "",
                extra?.token ?: ""
            )
            // Compares against the name stored on the payment, not the text view; a successful
            // update changes both.
            if (selectLevel?.levelName == payment?.singlePaymentLimitName) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
                // Setting the Triple starts payment-pass auth through the payResult
                // observer.
                subscriptionViewModel.payResult.value =
                    Triple(
                        true,
                        selectLevel?.levelAmount,
                        selectLevel?.levelName
                    )
            }
        }
        return builder.create()
    }

    /**
     * 免密计算解绑操作.
     */
    private fun checkUnbindFreePassword(extra: QuickPaySubscriptionExtra?,
                                        payment: UserBindPayment?, popBack: Boolean,
                                        startSignAction: (() -> Unit)?) {
        // Runs the unbind only when the activity-scoped ViewModel already holds an extra;
        // otherwise nothing happens. The activity is passed as the lifecycle owner for the auth
        // step.
        activityViewModel.extra.value?.let {
            performUnbindFreePassword(requireActivity(), extra, payment, popBack, startSignAction)
        }
    }

    /**
     * 免密协议解约.
     */
    private fun unbindFreePasswordSign(
        lifecycleOwner: LifecycleOwner, extra: QuickPaySubscriptionExtra?,
        payment: UserBindPayment?, popBack: Boolean, startSignAction: (() -> Unit)?
    ) {
        // Without a network, the loading dialog is closed, the abnormal view replaces the details
        // and no auth starts.
        if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
            dismissLoadingDialog()
            showNetworkError()
        } else {
            // Payment-pass auth for the unsign scene. A result and a cancel both clear
            // inPaymentPass and play the close animation. A result passes the random id to
            // unSignAction; a cancel clears the auth result and returns paymentFlags to idle.
            quickPayViewModel.authPaymentPass(requireActivity(),
                lifecycleOwner, paymentPassHandler,
                safeParam = SignSafeParam(
                    BizScene.QUICK_PAY_UNSIGN.value
                ).toJson(),
                extra = extra,
                authResultCallbackFunc = { auth, _, _, _ ->
                    inPaymentPass = false
                    playCloseAnimation()
                    unSignAction(
                        extra, payment, auth?.randomId ?: "", popBack,
                        startSignAction
                    )
                },
                userCancelCallbackFunc = { _, _ ->
                    inPaymentPass = false
                    playCloseAnimation()
                    quickPayViewModel.authResultLiveData.value = null
                    subscriptionViewModel.paymentFlags.value = Pair(null, null)
                },
                loadingDialogFunc = { type: LoadingDialogType? ->
                    if (type?.value == LoadingDialogType.SHOW.value) {
                        showLoadingDialog()
                    } else if (type?.value == LoadingDialogType.DISMISS.value) {
                        dismissLoadingDialog()
                    }
                }
            )
        }
    }
}
