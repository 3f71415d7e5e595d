/*
 * Shows a coin recharge screen whose behaviour lives mostly in a lifecycle observer. onCreate
 * copies the intent extras into two activity-scoped view models, inflates the layout and looks up
 * its views. It then passes those views, both view models and a soft reference to itself to
 * PreBackReChargeObserver. The toolbar menu is built once from view-model values, so the extras
 * must be stored before the views are set up. On finish the caller gets RESULT_OK only when the
 * recharge view model reports completion.
 */
package com.oplus.pay.subscription.ui.out.recharge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackReChargeObserver
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.ui.recharge.RefundProcessViews
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference

class PreBackRechargeActivity : BaseActivity() {

    private var toolbar: COUIToolbar? = null
    private var listView: COUIListView? = null
    private var bounceLayout: BounceLayout? = null
    private var refreshRoot: ViewGroup? = null
    private var contentLayout: View? = null
    private var noNetView: AbnormalView? = null
    private var loadingView: RelativeLayout? = null
    private var container: COUIPercentWidthFrameLayout? = null

    /**
     * Lazy without locking, since these are only read on the main thread; ViewModelProvider(this)
     * scopes both models to this activity, so they survive configuration changes.
     */
    private val rechargeViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[CoCoinDetailViewModel::class.java] }
    private val subscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[SubscriptionViewModel::class.java] }

    private fun initViews() {
        initToolbar()
        listView = findViewById(R.id.opay_paysub_recharge_cocoin_list)
        noNetView = findViewById(R.id.opay_paysub_recharge_no_net_view)
        bounceLayout = findViewById(R.id.opay_paysub_recharge_bounce_layout)
        refreshRoot = findViewById(R.id.opay_paysub_recharge_refresh_root)
        contentLayout = findViewById(R.id.opay_paysub_recharge_content_layout)
        loadingView = findViewById(R.id.opay_paysub_subscription_loading_view)
        container = findViewById(R.id.opay_paysub_recharge_container)
        // Tells the percent-width container whether it sits in a large-screen parent/child layout.
        container?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        listView?.let {
            // The divider under the toolbar follows the list's scroll state.
            UiHelper.attachScrollVisibility(it, findViewById<View>(R.id.divider_line))
        }
    }

    private fun adjustStatusBarPadding() {
        // 全屏手势模式下适配系统栏
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    private fun registerObserver() {
        // The observer gets the view fields as they are now, so this must run after initViews or
        // every view is null. The mapping is not one-to-one by name: refreshRoot goes in as
        // container, loadingView as rootLayout and the percent-width layout as frameLayout.
        lifecycle.addObserver(
            PreBackReChargeObserver(
                SoftReference(this),
                rechargeViewModel,
                RefundProcessViews(
                    listView = listView,
                    bounceLayout = bounceLayout,
                    container = refreshRoot,
                    toolbar = toolbar,
                    contentView = contentLayout,
                    abnormalView = noNetView,
                    rootLayout = loadingView,
                    frameLayout = container
                ),
                subscriptionViewModel
            )
        )
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.apply {
            title = getString(R.string.kebi)
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(this@PreBackRechargeActivity, R.drawable.coui_back_arrow)
            // Taps are debounced with a 500 ms window.
            setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    // The back arrow does not finish the activity here; it only sets loading to
                    // true, and whatever observes that value decides what happens next.
                    rechargeViewModel.loading.value = true
                }
            )
            // Menu values are read once, at toolbar setup. If the intent had no extras, every
            // argument is null. The China flavor passes enterType "2", while the other flavor
            // passes the whole bizExt along with its fields.
            if (BizHelper.isFlavorChina()){
                MenuObserver().bindToolbarMenu(
                    activity = this@PreBackRechargeActivity,
                    toolbar = this,
                    menuList = subscriptionViewModel.menuExtra.value?.menus?.toList(),
                    processToken = rechargeViewModel.subscriptionExtra.value?.bizExt?.processToken,
                    token = rechargeViewModel.subscriptionExtra.value?.token,
                    enterType = "2",
                    countryCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.countryCode,
                    merchantNo = rechargeViewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                    currencyCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.currency
                )
            }else{
                MenuObserver().populateToolbarMenu(
                    activity = this@PreBackRechargeActivity,
                    toolbar = this,
                    menuList = subscriptionViewModel.menuExtra.value?.menus?.toList(),
                    processToken = rechargeViewModel.subscriptionExtra.value?.bizExt?.processToken,
                    countryCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.countryCode,
                    merchantNo = rechargeViewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                    currencyCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.currency,
                    token = rechargeViewModel.subscriptionExtra.value?.token,
                    bizExt = rechargeViewModel.subscriptionExtra.value?.bizExt
                )
            }
        }
    }

    override fun finish() {
        // A completed value of null or false skips setResult, so the caller keeps the default
        // cancelled result.
        if (rechargeViewModel.completed.value == true) {
            setResult(Activity.RESULT_OK, Intent())
        }
        super.finish()
        // The close slide animation is applied after super.finish so that it replaces the default
        // exit transition.
        overridePendingTransition(
            R.anim.coui_close_slide_enter,
            R.anim.coui_close_slide_exit
        )
    }

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, the view models keep whatever values they already hold.
        intent.extras?.let { bundle ->
            bundle.apply {
                // The safe cast yields null when the entry is missing or has another type, so
                // later reads through subscriptionExtra must tolerate null.
                rechargeViewModel.subscriptionExtra.value = getSerializable("key_extra_recharge_info") as? SubscriptionExtra?
                subscriptionViewModel.menuExtra.value = getSerializable("extra_menu") as? MenuExtra
                // The string stored under "key_extra_coin_balance" goes into lastToken unchanged.
                rechargeViewModel.lastToken.value = getString("key_extra_coin_balance")
            }
        }
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_recharge_fragment)
        // initViews reads the extras set above through initToolbar, and registerObserver needs the
        // views it finds, so these three calls must stay in this order.
        initViews()
        registerObserver()
        adjustStatusBarPadding()
    }

    companion object
}
