/*
 * Copies payment-deduction values from the launching intent into an activity-scoped
 * DeductionViewModel, then shows either the balance or the credit deduction screen. onCreate sets
 * the layout and takes the NavController from the nav host fragment before it parses the intent,
 * because the landscape path navigates through that controller. On a pad held in landscape, the
 * chosen screen is opened by navigation inside this activity with slide transitions. Otherwise the
 * screen is wrapped in a panel dialog, and its reference is kept so that onDestroy can dismiss it.
 */
package com.oplus.pay.trade.ui.assets

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.e_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.trade.DeductionExtra
import com.oplus.pay.trade.utils.PayInfoType
import com.oplus.pay.trade.viewmodel.DeductionViewModel
import com.oplus.pay.ui.BaseActivity

/**
 * 虚拟资产抵扣选择页面，支持 BALANCE 和 CREDIT 两种虚拟资产抵扣
 * 通过 virtualAssetType 参数区分显示哪种抵扣界面
 */
class VirtualAssetDeductionActivity : BaseActivity() {
    /**
     * Scoped to this activity, so a fragment that asks ViewModelProvider with the activity gets
     * this same instance. The balance fragment does this, and it reads the values written in
     * handleIntent.
     */
    private val viewModel: DeductionViewModel by lazy {
        ViewModelProvider(this).get(DeductionViewModel::class.java)
    }
    private lateinit var navController: NavController
    /**
     * Set only after the panel has been shown. It stays null on the landscape navigation path and
     * when showing is refused.
     */
    private var panelDialog: e_2? = null

    // 根据不同的虚拟资产类型展示不同的样式
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView and hides the system bars only in landscape pad mode.
        adjustForLandscape()
        if (isLandscapeMode()) {
            overridePendingTransition(
                R.anim.opay_lib_ui_open_slide_enter,
                R.anim.opay_lib_ui_open_slide_exit
            )
        }

        setContentView(R.layout.opay_ft_trade_center_virtualasset_choice)
        // Must come before handleIntent, because navigateByType reads the lateinit navController
        // and would throw if it were not yet set.
        initNavController()
        handleIntent()
    }

    // 当前为横屏且设备满足横屏大屏条件
    private fun isLandscapeMode(): Boolean {
        val isLandscape =
            resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Both conditions must hold. A landscape-capable pad that is held in portrait returns
        // false and takes the panel path.
        return isLandscape && DeviceInfoHelper.isLandscapePad(AppContext.getAppContext())
    }

    private fun initNavController() {
        // This cast is not checked, so it throws if the layout has no NavHostFragment with this
        // id.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun handleIntent() {
        val intent = intent ?: run {
            PayLogUtil.logErrorWithTag(
                TAG,
                "Intent is null, finishing activity"
            )
            finish()
            return
        }

        // 1. 解析虚拟资产类型
        var virtualAssetType =
            intent.getIntExtra("virtualAssetType", PayInfoType.BALANCE.type)
        // A missing extra falls back to BALANCE through the default. Any value other than BALANCE
        // or CREDIT is logged and replaced by BALANCE, so later code sees only these two types.
        when (virtualAssetType) {
            PayInfoType.BALANCE.type,
            PayInfoType.CREDIT.type -> {
            }

            else -> {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "Invalid virtual asset type: $virtualAssetType, defaulting to BALANCE"
                )
                virtualAssetType = PayInfoType.BALANCE.type
            }
        }

        // Amount extras are copied for both types before the extras for the chosen type.
        applyAmountExtras(intent)
        // The two branches differ only in which set of extras goes into the view model; both then
        // call navigateByType the same way.
        if (virtualAssetType == PayInfoType.BALANCE.type) {
            applyCoinExtras(intent)
            navigateByType(virtualAssetType)
        } else {
            applyCreditExtras(intent)
            navigateByType(virtualAssetType)
        }
    }

    private fun navigateByType(virtualAssetType: Int) {
        if (isLandscapeMode()) {
            try {
                // If this assignment throws IllegalStateException, the error is logged and
                // navigation still goes ahead.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } catch (e: IllegalStateException) {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "Cannot set orientation for translucent activity: ${e.message}"
                )
            }
            // Here any type other than BALANCE goes to the credit destination, while the panel
            // path below throws for unknown types. Both are safe only because handleIntent has
            // already reduced the value to the two known types.
            when (virtualAssetType) {
                PayInfoType.BALANCE.type -> {
                    navController.navigate(R.id.acrossVirtualAssetDeductionFragment)
                }

                else -> {
                    navController.navigate(R.id.acrossVirtualAssetCreditDeductionFragment)
                }
            }
        } else {
            // A landscape-capable pad that is not currently in landscape is pinned to portrait
            // before its panel is shown.
            if (DeviceInfoHelper.isLandscapePad(AppContext.getAppContext())) {
                try {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } catch (e: IllegalStateException) {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "Cannot set orientation for translucent activity: ${e.message}"
                    )
                }
            }
            // 非横屏时，弹出半屏页面
            val deductionFragment: COUIPanelFragment = when (virtualAssetType) {
                PayInfoType.BALANCE.type -> VirtualAssetDeductionFragment()
                PayInfoType.CREDIT.type -> VirtualAssetCreditDeductionFragment()
                else -> throw IllegalArgumentException("Unknown type: $virtualAssetType")
            }
            showPanel(deductionFragment)
        }
    }

    // 展示面板
    private fun showPanel(fragment: COUIPanelFragment) {
        val panel = e_2()
        panel.t0(fragment)
        panel.s0(true)
        panel.r0(false)
        // Showing after the state has been saved, or after the manager is destroyed, is not
        // attempted. Instead the activity finishes and panelDialog stays null.
        if (!supportFragmentManager.isStateSaved && !supportFragmentManager.isDestroyed) {
            panel.show(supportFragmentManager, null)
            panelDialog = panel
        }else {
            PayLogUtil.logErrorWithTag(
                TAG,
                "isStateSaved or isDestroyed"
            )
            finish()
        }

    }

    /**
     * If a string extra is missing, its field is set to null. If isUseMaxCoinDeduction is missing,
     * its field becomes true.
     */
    private fun applyCoinExtras(intent: Intent) {
        viewModel.creditAmountTextObservable.value =
            intent.getStringExtra("coinBalance")
        viewModel.creditDeductionTextObservable.value =
            intent.getStringExtra("currentCoin")
        viewModel.payEnabledObservable.value =
            intent.getBooleanExtra("isUseMaxCoinDeduction", true)
    }

    private fun applyAmountExtras(intent: Intent) {
        // The integer amounts default to 0 and the string amounts to null when their extras are
        // absent.
        viewModel.deductionTitleObservable.value =
            intent.getStringExtra("actualAmount")
        viewModel.remainingAmountObservable.value =
            intent.getIntExtra("promotionDiscountAmount", 0)
        viewModel.kebiDeductionValueObservable.value =
            intent.getIntExtra("voucherDeduction", 0)
        viewModel.totalTextObservable.value =
            intent.getStringExtra("serviceCalculateCoin")
        viewModel.kebiAmountTextObservable.value =
            intent.getStringExtra("serviceCalculateCredit")
        // From API 33 the typed getSerializableExtra is used. Below that the untyped result is
        // cast with as?, so a value of another class gives null instead of throwing.
        viewModel.deductionExtraObservable.value =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    "deductionExtra",
                    DeductionExtra::class.java
                )
            } else {
                intent.getSerializableExtra("deductionExtra") as? DeductionExtra
            }
    }

    private fun applyCreditExtras(intent: Intent) {
        // Defaults: creditCount 0, creditRate 1, and the max-credit flag true.
        viewModel.coinDeductionValueObservable.value =
            intent.getIntExtra("creditCount", 0)
        viewModel.coinDeductionTextObservable.value =
            intent.getStringExtra("currentCredit")
        viewModel.creditDeductionValueObservable.value =
            intent.getIntExtra("creditRate", 1)
        viewModel.couponEnabledObservable.value =
            intent.getBooleanExtra("isUseMaxCreditDeduction", true)
    }


    private fun adjustForLandscape() {
        if (isLandscapeMode()) {
            hideSystemBars()
        }
    }

    @SuppressLint("GestureBackNavigation")
    override fun finish() {
        // The close animation is applied after super.finish, mirroring the open animation from
        // onCreate, and only in landscape pad mode.
        super.finish()
        if (isLandscapeMode()) {
            overridePendingTransition(
                R.anim.opay_lib_ui_close_slide_enter,
                R.anim.opay_lib_ui_close_slide_exit
            )
        }
    }

    override fun canChangeOrientation(): Boolean {
        // Returns false unconditionally. The only orientation requests in this class are the ones
        // in navigateByType.
        return false
    }

    companion object {
        private const val TAG = "VirtualAssetDeductionActivity"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a panel that is still showing so it does not outlive the activity, then drops
        // the reference.
        panelDialog?.dismiss()
        panelDialog = null
    }
}
