/*
 * Routes a quick-pay entry to its screen by watching the activity-scoped subscriptionId LiveData.
 * The recommend and pay-type-list scenes navigate straight to their fragments with slide
 * animations, passing the shared extra as the argument. The deeplink scene builds a payment from
 * the extra's deeplinkPaymentCode and hands it to a lifecycle-bound process observer, which opens
 * quick pay and, when signing reports back, navigates to the pay-type list.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.ui.quickpay.observer.QuickPayProcessObserver
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.viewmodel.VisibilityViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import java.lang.ref.SoftReference
import json.toJson

/**
 * 这个页面是个帮助页面，用于区分快捷订阅进入的场景，分场景提供不同页面
 */
class QuickPayHomeFragment : Fragment() {

    //主页面的sharedViewModel
    private val sharedViewModel: QuickPaySubscriptionViewModel by activityViewModels()
    private val quickPayViewModel: QuickPayViewModel by viewModels()
    /**
     * Fragment-scoped; its visible flag is set by the opened callback and checked before quick pay
     * starts, so a later deeplink emission does not open it a second time.
     */
    private val appInstallViewModel: VisibilityViewModel by viewModels()

    /**
     * Built only on first deeplink use; NONE skips synchronization, so it must be touched on the
     * main thread only.
     */
    private val processObserver by lazy(LazyThreadSafetyMode.NONE) {
        QuickPayProcessObserver(
            SoftReference(activity),
            this,
            sharedViewModel,
            quickPayViewModel
        )
    }

    /**
     * enter/exit animate forward navigation, while popEnter/popExit run when the back stack pops
     * to or from the destination.
     */
    private val navOptions: NavOptions = navOptions {
        anim {
            enter = R.anim.coui_open_slide_enter
            exit = R.anim.coui_open_slide_exit
            popEnter = R.anim.coui_close_slide_enter
            popExit = R.anim.coui_close_slide_exit
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //1 观察跳转的页面
        sharedViewModel.subscriptionId.observe(this) {
            // Runs on every emission while this fragment is at least started; values matching no
            // scene are ignored and leave this page showing.
            if (it == QuickPayScene.QUICK_PAY_RECOMMEND_SCENE.value) {
                findNavController().navigate(
                    QuickPayFragmentDirections.actionQuickPayRecommend(sharedViewModel.extra.value),
                    navOptions
                )
            } else if (it == QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value) {
                findNavController().navigate(
                    QuickPayFragmentDirections.actionFragmentPayTypeList(sharedViewModel.extra.value),
                    navOptions
                )
            } else if (it == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                handleDeeplinkPayment()
            }
        }
    }

    /**
     * 处理 Deeplink 支付逻辑
     */
    private fun handleDeeplinkPayment() {
        // Registered before the code check, so the observer is attached even when the activity is
        // then finished.
        lifecycle.addObserver(processObserver)
        // The return is non-local: a null extra or null/empty code logs, closes the activity and
        // exits this method.
        val deeplinkPaymentCode =
            sharedViewModel.extra.value?.deeplinkPaymentCode.takeIf { !it.isNullOrEmpty() }
                ?: kotlin.run {
                    PayLogUtil.logError("deeplinkPaymentCode isNullOrEmpty ")
                    requireActivity().finish()
                    return
                }

        // Only the payment code carries data; the remaining fields are blank strings and 0.
        val supportPayment = SupportPayment(
            sharedViewModel.extra.value?.deeplinkPaymentCode, "", "", "", "", "", 0
        )
        PayLogUtil.logInfo("startAppInstall:" + appInstallViewModel.visible.value)
        // A null flag counts as not yet opened, so the first deeplink always proceeds.
        if (appInstallViewModel.visible.value != true) {
            processObserver.startOpenQuickPay(
                activity = requireActivity(),
                payType = supportPayment.paymentCode ?: "",
                payTypeJson = supportPayment.toJson(),
                quickPayScene = QuickPayScene.QUICK_PAY_DEEPLINK_SCENE,
                signResultCallbackFunc = {
                    findNavController().navigate(
                        QuickPayFragmentDirections.actionFragmentPayTypeList(sharedViewModel.extra.value),
                        navOptions
                    )
                },
                openedCallbackFunc = { appInstallViewModel.visible.value = true }
            )
        }
    }
}
