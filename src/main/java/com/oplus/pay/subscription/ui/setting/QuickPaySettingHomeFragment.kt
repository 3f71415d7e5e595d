/*
 * Sends the quick pay setting navigation graph from this home screen to the info screen and sizes
 * the nav host to suit the scene. The scene comes from the QuickPaySettingViewModel that this
 * fragment shares with its activity. onCreate observes the scene: the pay-setting scene makes the
 * host wrap its content, and the subscription scene makes it fill its parent. Both scenes navigate
 * with slide animations and pass along the view model's extra and scene. onActivityCreated sets
 * the height again after the host view exists.
 */
package com.oplus.pay.subscription.ui.setting

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.oplus.pay.R
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel

/**
 * 快捷支付管理首页
 *
 */
class QuickPaySettingHomeFragment : Fragment() {

    /**
     * activityViewModels returns the activity's instance, so the scene and extra set by
     * QuickPaySettingInfoActivity.onCreate are visible here.
     */
    private val viewModel: QuickPaySettingViewModel by activityViewModels()
    /**
     * Open animations play when navigating forward, and close animations play when the info
     * destination is popped back.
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

        // The nav host view exists by now, so the height applied in onCreate is applied again
        // here.
        val navHostFragment = parentFragmentManager.findFragmentById(R.id.quick_pay_setting_nav_host_fragment)
        // Any value other than the pay-setting scene gives MATCH_PARENT, including null.
        requireViewModel().subscriptionId.value.let {
            setNavHostHeight(navHostFragment, if (it == QuickPaySettingScene.PAY_SETTING_SCENE.value) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In onCreate the host's view may still be null, and setNavHostHeight then does nothing.
        val navHostFragment = parentFragmentManager.findFragmentById(R.id.quick_pay_setting_nav_host_fragment)
        // The observer follows this fragment's lifecycle and runs on each scene change. A value
        // matching neither scene changes neither the height nor the destination.
        requireViewModel().subscriptionId.observe(this) {
            if (it == QuickPaySettingScene.PAY_SETTING_SCENE.value) {
                // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, the same height onActivityCreated
                // gives this scene.
                setNavHostHeight(navHostFragment, -2)
                findNavController().navigate(
                    QuickPaySettingInfoFragmentDirections.actionQuickPaySettingInfo(
                        requireViewModel().extra.value,
                        requireViewModel().subscriptionId.value
                    ),
                    navOptions
                )
            } else if (it == QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value) {
                // -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
                setNavHostHeight(navHostFragment, -1)
                findNavController().navigate(
                    QuickPaySettingInfoFragmentDirections.actionQuickPaySettingInfo(
                        requireViewModel().extra.value,
                        requireViewModel().subscriptionId.value
                    ),
                    navOptions
                )
            }
        }
    }

    private fun requireViewModel(): QuickPaySettingViewModel {
        return viewModel
    }

    private fun setNavHostHeight(fragment: Fragment?, height: Int) {
        // A null fragment or view is skipped. Assigning layoutParams back to the view requests a
        // new layout, so the new height is applied.
        fragment?.view?.let { view ->
            val layoutParams = view.layoutParams
            layoutParams.height = height
            view.layoutParams = layoutParams
        }
    }
}
