/*
 * Hosts the coin recharge screen: it reads a payment request from the launching intent, shares it
 * through an activity-scoped view model, places a notice card and a calculate card into their
 * containers, and hands the screen's views to an observer that drives the screen. onCreate fixes
 * the order: the request is published first, then views are looked up, fragments committed, and
 * only then is the observer built from those views. The observer is registered on the lifecycle,
 * and configuration changes and back presses are forwarded to it.
 */
package com.oplus.pay.trade.ui.cocoin

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import pay.ui.cashier.CashierViews
import com.alibaba.android.arouter.facade.annotation.Route
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.cards.CalculateCardFragment
import com.oplus.pay.trade.ui.cards.NoticeCardFragment
import com.oplus.pay.trade.ui.observer.CocoinRechargeObserver
import com.oplus.pay.trade.viewmodel.CocoinRechargeViewModel
import com.oplus.pay.trade.viewmodel.NoticeViewModel
import com.oplus.pay.trade.viewmodel.PayTypesViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.keyboard.NumberKeyboard
import com.oplus.pay.ui.util.UiHelper
import com.oplus.pay.ui.view.AbnormalView
import java.lang.ref.SoftReference

@Route(path = "/TradeCenter/cocoin_recharge_page")
class CocoinRechargeActivity : BaseActivity() {

    // ───────── View の参照（initView でまとめて取得） ─────────
    private var toolbar: COUIToolbar? = null
    private var recyclerView: RecyclerView? = null
    private var protocolText: TextView? = null
    private var balanceText: TextView? = null
    private var rateTipText: TextView? = null
    private var nextButton: COUIButton? = null
    private var authCheckBox: COUICheckBox? = null
    private var abnormalView: AbnormalView? = null
    private var scrollView: NestedScrollView? = null
    private var bannerLayout: LinearLayout? = null
    private var keyboard: NumberKeyboard? = null
    private var rootLayout: COUIPercentWidthFrameLayout? = null

    private var observer: CocoinRechargeObserver? = null

    /**
     * Parsed once, on first access, from the JSON string stored under the route-style extra key;
     * it stays null when the extras or that key are missing.
     */
    private val payRequest: PayRequest? by lazy { intent.extras?.getString("/TradeCenter/payRequest")?.let { PayRequest.parseJson(it) } }
    /**
     * ViewModelProvider(this) scopes these models to the activity, so the same instances are
     * returned after the activity is recreated.
     */
    private val cocoinViewModel: CocoinRechargeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(CocoinRechargeViewModel::class.java)
    }
    private val payTypesViewModel: PayTypesViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(PayTypesViewModel::class.java)
    }
    private val noticeModel: NoticeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(NoticeViewModel::class.java)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit)
        setContentView(R.layout.opay_ft_trade_center_opay_cocoin_recharge_activity)
        // Must run before initObserver, so the observer and the cards find the request already in
        // the view model.
        publishPayRequest()
        // Must run before initObserver, whose createCocoinViews dereferences every looked-up view
        // with !! and would throw if they were still null.
        initView()
        addNoticeFragment()
        addCalculateFragment()
        initObserver(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redraws the selected amount for the new configuration; nothing happens if no coin item is
        // selected yet.
        cocoinViewModel.selectedCoinItem.value?.let { observer?.refreshSelectedItem(it) }
    }

    /**
     * Runs on every return to the foreground, so a soft keyboard left open elsewhere is dismissed.
     */
    public override fun onResume() {
        super.onResume()
        hideSoftKeyboard(this)
    }

    override fun onBackPressed() {
        // Lets the observer cancel the recharge before super finishes the activity.
        observer?.cancelRecharge()
        super.onBackPressed()
    }

    /**
     * Returns the same lazily parsed instance each time, or null when the intent carried no
     * request.
     */
    fun getCurrentPayRequest(): PayRequest? {
        return payRequest
    }

    private fun addNoticeFragment() {
        replaceFragment(R.id.fragment_speak, NoticeCardFragment(), "NoticeCardFragment")
    }

    /**
     * The fragment is cast to Fragment, so passing any other type throws ClassCastException.
     * commitNowAllowingStateLoss applies the replace synchronously and does not throw when state
     * has already been saved.
     */
    private fun <T> replaceFragment(container: Int, fragment: T, tag: String?) {
        supportFragmentManager?.beginTransaction()?.let { transaction ->
            transaction.replace(container, fragment as Fragment, tag)
            transaction.commitNowAllowingStateLoss()
        }
    }

    private fun addCalculateFragment() {
        replaceFragment(R.id.fragment_calculate, CalculateCardFragment.newInstance(), "CalculateCardFragment")
    }

    /**
     * intent から PayRequest を取り出して CocoinRechargeViewModel にセットする。
     */
    private fun publishPayRequest() {
        // Publishes null as well when the intent carried no request.
        getCocoinRechargeViewModel().payRequestData.setValue(payRequest)
    }

    private fun initView() {
        toolbar = findViewById(R.id.opay_libui_toolbar)
        recyclerView = findViewById(R.id.opay_trade_center_cocoin_list)
        protocolText = findViewById(R.id.opay_trade_center_cocoin_tv_protocol)
        balanceText = findViewById(R.id.opay_paysub_recharge_cocoin_balance)
        rateTipText = findViewById(R.id.opay_trade_center_cocoin_tv_rate_tip)
        nextButton = findViewById(R.id.opay_trade_center_cocoin_next_btn)
        authCheckBox = findViewById(R.id.opay_trade_center_cocoin_cb_auth)
        abnormalView = findViewById(R.id.opay_trade_center_cocoin_view)
        scrollView = findViewById(R.id.opay_trade_center_coinin_scroll)
        bannerLayout = findViewById(R.id.opay_paysub_recharge_banner)
        keyboard = findViewById(R.id.custom_keyboard)
        rootLayout = findViewById(R.id.opay_trade_center_cocoin_list_root)

        // Applied only when UiHelper reports a large-screen activity; on other screens the flag is
        // set to false.
        rootLayout?.let { layout ->
            layout.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        }
    }

    private fun initObserver(savedInstanceState: Bundle?) {
        // The activity is held through a SoftReference, so the observer does not hold a strong
        // reference to it.
        val weakActivity = SoftReference<AppCompatActivity>(this)

        val views = createCocoinViews()

        val observer = CocoinRechargeObserver(
            weakActivity,
            views,
            getCocoinRechargeViewModel(),
            getNoticeViewModel(),
            savedInstanceState != null
        )
        this.observer = observer

        // Once registered, the observer receives this activity's lifecycle callbacks.
        lifecycle.addObserver(
            observer
        )
    }

    private fun createCocoinViews(): CashierViews {
        return CashierViews(
            toolbar!!,
            recyclerView!!,
            protocolText!!,
            balanceText!!,
            rateTipText!!,
            nextButton!!,
            authCheckBox!!,
            abnormalView!!,
            scrollView!!,
            bannerLayout!!,
            keyboard!!
        )
    }

    private fun getCocoinRechargeViewModel(): CocoinRechargeViewModel {
        return cocoinViewModel
    }

    private fun getNoticeViewModel(): NoticeViewModel {
        return noticeModel
    }

    fun hideSoftKeyboard(activity: Activity) {
        // When nothing has focus, a freshly created View supplies the window token, and no flags
        // are passed to hideSoftInputFromWindow.
        val inputMethodManager = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }
}
