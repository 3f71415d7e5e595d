/*
 * Shows a page recommending that quick pay be enabled. It plays a looping Lottie animation, shows
 * the payment name from the "extra_verify_quick_pay_params" argument and offers a bind button.
 * Results go to the activity-scoped QuickPayVerifyViewModel: back or the toolbar arrow posts a
 * cancel OpenQuickPayVerifyResult, and the bind button sets pwdCheckEvent. The toolbar menu is
 * built only after a pass-status query answers. It is rebuilt when an activity started from that
 * menu returns RESULT_OK.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.viewmodel.QuickPayVerifyViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionPayViewModel
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import button.ButtonHelper
import theme.DarkModeHelper

class QuickPayDescFragment : Fragment() {

    /**
     * Fragment-scoped; in this class it is used only to send the page-show and button-click
     * tracking events.
     */
    private val quickPayViewModel: SubscriptionPayViewModel by viewModels()
    /**
     * Scoped to the host activity, so verifyResultEvent, verifyExtra and pwdCheckEvent are shared beyond
     * this fragment and outlive it.
     */
    private val subscriptionViewModel: QuickPayVerifyViewModel by activityViewModels()
    /**
     * Created on first use in setupMenu, which needs an attached activity. The helper may be null,
     * and then setupMenu runs no query and builds no menu.
     */
    private val payViewModel by lazy(LazyThreadSafetyMode.NONE) { subscriptionViewModel.getFingerprintHelper(requireActivity()) }
    /**
     * Registered as a field initializer so it exists before the fragment starts. It is handed to
     * populateToolbarMenu. On RESULT_OK it re-reads the same argument and rebuilds the menu. Other
     * result codes, or missing arguments, do nothing.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            arguments?.let {
                setupMenu(it.getSerializable("extra_verify_quick_pay_params") as QuickPayVerifyExtra?)
            }
        }
    }

    /**
     * View references are null until bindViews runs, so every later use goes through safe calls.
     */
    private var toolbar: COUIToolbar? = null
    private var marketingText: TextView? = null
    private var recommendPayTypeText: TextView? = null
    private var recommendAnimView: LottieAnimationView? = null
    private var recommendPayTypeLayout: LinearLayout? = null
    private var bindNowButton: COUIButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sets the animation on the host activity's window, so it affects the whole dialog, not
        // just this fragment.
        activity?.window?.setWindowAnimations(R.style.opay_ft_pay_subscription_dialog_animation)
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_enable_recommend_activity,
            container,
            false
        )
    }

    /**
     * Hides and stops the looping animation so it does not keep playing after the fragment ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        recommendAnimView?.apply {
            visibility = View.GONE
            pauseAnimation()
            cancelAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments neither bindViews nor setupMenu runs. That leaves no back handler, no
        // button listener and no page-show event. A null extra still binds views, with empty
        // fallbacks.
        arguments?.let { args ->
            val verifyQuickPayParams =
                args.getSerializable("extra_verify_quick_pay_params") as QuickPayVerifyExtra?
            bindViews(view, savedInstanceState, verifyQuickPayParams)
            setupMenu(verifyQuickPayParams)
        }
    }

    private fun initToolbar(view: View) {
        toolbar?.apply {
            title = context.getString(R.string.opay_paysub_enable_quick_pay)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // The 500 ms debounce drops repeated taps. processToken comes from the shared
            // verifyExtra, not from this fragment's arguments, and is null if verifyExtra is
            // unset.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                subscriptionViewModel.verifyResultEvent.value = OpenQuickPayVerifyResult(null, subscriptionViewModel.verifyExtra.value?.processToken, "use cancel")
            })
        }
        UiHelper.attachScrollVisibility(
            view.findViewById(R.id.opay_paysub_paytypelist_scroll),
            view.findViewById(R.id.opay_libui_toolbar_line))
    }

    private fun bindViews(view: View?, savedInstanceState: Bundle?, queryParams: QuickPayVerifyExtra?) {
        if (view != null) {
            recommendPayTypeLayout = view.findViewById(R.id.recommend_paytype_layout)
            recommendPayTypeText = view.findViewById(R.id.opay_paysub_recommend_paytype)
            marketingText = view.findViewById(R.id.opay_paysub_sub_tv_marketing)
            bindNowButton = view.findViewById(R.id.opay_paysub_bind_now)
            recommendAnimView = view.findViewById(R.id.opay_paysub_recommend_animview)
            toolbar = view.findViewById(R.id.opay_libui_toolbar)
            // Hiding the arrow and disabling the row below make the recommended payment type a
            // display-only item.
            view.findViewById<ImageView>(R.id.arrow).visibility = View.GONE

            recommendPayTypeLayout?.isEnabled = false

            // 首次创建时直接播放动画，状态恢复时延迟播放
            if (savedInstanceState == null) {
                playRecommendAnimation()
            } else {
                recommendAnimView?.postDelayed({
                    playRecommendAnimation()
                }, 300)
            }

            // The cast requires the layout to contain opay_paysub_bind_now; if findViewById
            // returned null, the cast would throw here.
            ButtonHelper(bindNowButton as COUIButton, 6)

            initToolbar(view)
            // 更新支付方式
            bindPaymentName(queryParams)
            setupOpenQuickAction(queryParams)
        }
        // Sent on every view creation, even if the view argument is null.
        quickPayViewModel.eventIdRecommendPageShow(BizResultType.Y.value)

        // 注册返回按钮回调：点击返回视为取消
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val extra = subscriptionViewModel.verifyExtra.value
                subscriptionViewModel.verifyResultEvent.value = OpenQuickPayVerifyResult(null, extra?.processToken, "use cancel")
            }
        })

        observeButtonStatus()
    }

    private fun observeButtonStatus() {
        // Only SHOW and DISMISS change the button; any other value or a null status leaves it as
        // it is. Observing through viewLifecycleOwner stops updates once the view is gone.
        subscriptionViewModel.loadingEvent.observe(viewLifecycleOwner) { status ->
            when(status?.value) {
                LoadingDialogType.SHOW.value -> bindNowButton?.isEnabled = false
                LoadingDialogType.DISMISS.value -> bindNowButton?.isEnabled = true
                else ->{}
            }
        }
    }

    private fun setupOpenQuickAction(queryParams: QuickPayVerifyExtra?) {
        // The 2000 ms debounce blocks repeated taps. The click only sets pwdCheckEvent and disables
        // the button, which stays disabled until loadingEvent reports DISMISS. Without params the
        // tracked processToken is an empty string.
        bindNowButton?.setOnClickListener(DebouncedClickListener(2000L) {
            // quickPayViewModel receives the token from the arguments, while the cancel paths use
            // verifyExtra's token.
            val processToken = queryParams?.processToken ?: ""
            quickPayViewModel.eventIdClickRecommendPaytype(processToken, BizResultType.Y.value)
            PayLogUtil.logInfoWithTag("QuickPayDescFragment", "openQuickAction")
            subscriptionViewModel.pwdCheckEvent.value = true
            bindNowButton?.isEnabled = false
        })
    }

    /**
     * 播放推荐动画
     */
    private fun playRecommendAnimation() {
        // Chooses the night or day asset from the dark-mode state at the moment playback starts;
        // switching theme while playing does not swap it.
        recommendAnimView?.apply {
            visibility = View.VISIBLE
            if (DarkModeHelper.isNightMode(context)) {
                playLottieFile(this, "anim/recommend_night.json")
            } else {
                playLottieFile(this, "anim/recommend.json")
            }
        }
    }

    private fun playLottieFile(view: LottieAnimationView, json: String) {
        // Loops with no end; only onDestroy cancels it.
        view.apply {
            setAnimation(json)
            loop(true)
            playAnimation()
        }
    }

    private fun setupMenu(queryParams: QuickPayVerifyExtra?) {
        // Missing extra fields become empty strings, so queryPassStatus and the menu always
        // receive non-null country and partner values.
        val bizExt = BizExt(
            queryParams?.countryCode ?: "",
            queryParams?.partnerCode ?: "",
            "",
            "",
            queryParams?.subProcessToken ?: "",
        )
        val menuParams = QuickPaySubscriptionExtra(
            bizExt,
            queryParams?.token
        )
        MenuObserver().apply {
            // Each SUCCESS or ERROR emission starts a fresh loadMenuList observation. Loading
            // emissions are ignored. On ERROR, quickPayStatus may be null and is passed on as
            // null.
            payViewModel?.queryPassStatus(menuParams.token, menuParams.bizExt.countryCode)?.observe(
                viewLifecycleOwner) { pass ->
                if (pass?.status == Status.SUCCESS || pass?.status == Status.ERROR) {
                    loadMenuList(viewLifecycleOwner, menuParams, 3, pass?.data?.quickPayStatus)
                        .observe(viewLifecycleOwner) { menuList ->
                            toolbar?.let {
                                populateToolbarMenu(
                                    requireActivity(),
                                    it,
                                    menuList.toList(),
                                    menuParams.bizExt.processToken,
                                    menuParams.bizExt.countryCode,
                                    menuParams.bizExt.partnerCode,
                                    menuParams.bizExt.currency,
                                    menuParams.token,
                                    menuParams.bizExt,
                                    launcher = resultLauncher
                                )
                            }
                        }
                }
            }
        }
    }

    private fun bindPaymentName(queryParams: QuickPayVerifyExtra?) {
        // The marketing text is always hidden on this page.
        marketingText?.visibility = View.GONE
        val defaultPaymentName = queryParams?.paymentName
        if (defaultPaymentName != null) {
            recommendPayTypeText?.text = defaultPaymentName
        } else {
            // Clearing the text keeps a null paymentName from leaving the layout's own text
            // showing.
            recommendPayTypeText?.text = ""
        }
    }
}
