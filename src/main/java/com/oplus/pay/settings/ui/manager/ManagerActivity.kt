/*
 * Shows a user's bound payment entries for one bind type and lets the user open one for detail.
 * onCreate reads the intent extras, picks either the full-screen across-mode layout or the normal
 * one, wires the views, then loads data. If the view model can build a list from the passed bind
 * info, that list is shown at once; otherwise the activity queries by token and country code and
 * observes the result. showBindList is the one place that switches between the list and the empty
 * or network-error panel, and it also reports a display event. A result with request code 256 that
 * carries a bind id removes that entry and redraws the list.
 */
package com.oplus.pay.settings.ui.manager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventParams
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.FeatureSwitchHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.settings.net.model.BindInfo
import com.oplus.pay.settings.net.model.UserBindPayInfo
import com.oplus.pay.settings.ui.adapter.ItemClickListener
import com.oplus.pay.settings.ui.adapter.ManagerAdapter
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import kotlin.LazyThreadSafetyMode
import kotlin.Pair
import pay.bind.BindInfoViewModel
import network.NetworkUtils
import quickadapter.SpacingItemDecoration

/**
 * Acts as its own item click listener, so each ManagerAdapter it creates sends clicks back to
 * onItemClick.
 */
class ManagerActivity : BaseActivity(), ItemClickListener {

    /**
     * Created on first access, which is in initView. The view model builds the list, the hints and
     * the bind account strings for the current bindType.
     */
    private val viewModel: BindInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(BindInfoViewModel::class.java)
    }

    private var recyclerView: RecyclerView? = null
    private var settingsExtra: SettingsExtra? = null
    private var scrollView: NestedScrollView? = null
    private var loadingView: RelativeLayout? = null
    private var itemContainer: COUIPercentWidthFrameLayout? = null

    /**
     * Holds the last non-null list passed to showBindList, even an empty one. removeBindItem
     * changes this list in place and then shows it again.
     */
    private var bindInfoList: MutableList<BindInfo>? = null

    private val loadingDialog: AlertDialog by lazy(LazyThreadSafetyMode.NONE) {
        PayDialogs.showProgressDialog(this).apply {
            setCanceledOnTouchOutside(false)
        }
    }
    private var bindType: String = ""
    private var userBindPayInfo: UserBindPayInfo? = null
    private var countryCode: String? = null
    private var token: String? = ""
    /**
     * Set when the open slide animation plays after an item click, so onResume can play the close
     * animation once.
     */
    private var needRestoreUi: Boolean = false

    companion object {

        /**
         * A -4dp offset converted to pixels with the application context, once, when the companion
         * object is first loaded.
         */
        private val OFFSET_PX: Int = DisplayUtil.dpToPx(AppContext.getRequiredContext(), -4f)
    }

    /**
     * Rotation is allowed only outside across mode.
     */
    override fun canChangeOrientation(): Boolean = !isAcrossMode()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so settingsExtra is already set when isAcrossMode is asked,
        // because canChangeOrientation depends on it.
        readIntentExtras()
        super.onCreate(savedInstanceState)
        if (isAcrossMode()) {
            // Across mode hides the status and navigation bars with sticky immersive flags. The
            // layout flags let the content draw under them.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            setContentView(R.layout.opay_ft_settings_activity_across_manager)
        } else {
            setContentView(R.layout.opay_ft_settings_activity_manager)
        }
        // initView must run before initData, because showBindList and hideLoadingView use the
        // scroll view, loading view and recycler view found there.
        applyStatusBarStyle()
        initView()
        initData()
    }

    private fun applyStatusBarStyle() {
        // Across mode skips this styling. Gesture navigation adapts the system bars; otherwise the
        // standard status bar style is applied.
        if (!isAcrossMode()) {
            if (WindowInsetsUtil.isFullScreenGesture(this)) {
                WindowInsetsUtil.adaptSystemBars(this)
            } else {
                StatusBarUtil.applyStatusBarStyle(this)
            }
        }
    }

    private fun isAcrossMode(): Boolean {
        // All three conditions must hold. If settingsExtra is null, its mType comparison gives
        // null != 0, which is true, so the result then depends only on the marketing check with a
        // null bizExt and on the flavor.
        return MarketingManager.isMarketingEnabled(settingsExtra?.bizExt) && !BizHelper.instance.isFlavorChina() && settingsExtra?.mType != 0
    }

    private fun readIntentExtras() {
        intent?.let {
            // as? yields null for a missing or wrongly typed extra. Country code and bind type
            // fall back to "", and token falls back to "" when settingsExtra or its token is null.
            settingsExtra = it.getSerializableExtra("settings_extra") as? SettingsExtra
            countryCode = it.getStringExtra("extra_country_code") ?: ""
            bindType = it.getStringExtra("extra_bind_type") ?: ""
            userBindPayInfo = it.extras?.getSerializable("extra_bind_info") as? UserBindPayInfo
            token = settingsExtra?.token ?: ""
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the loading view 300 ms after the activity stops.
        postHideLoading()
    }

    private fun postHideLoading() {
        // Handler() binds to the calling thread's looper, the main thread here. The posted hide
        // still runs 300 ms later even if the activity has stopped.
        Handler().postDelayed({
            hideLoadingView(this)
        }, 300)
    }

    private fun initData() {
        // A null result means the passed bind info could not produce a list, so the data is
        // fetched from the network instead.
        val bindInfoList = viewModel.getBindInfoList(this.bindType, this.userBindPayInfo)
        if (bindInfoList != null) {
            PayLogUtil.logInfoWithTag("ManagerActivity", "direct show")
            showBindList(bindInfoList)
            return
        }
        PayLogUtil.logInfoWithTag("ManagerActivity", "nothing reload")
        queryUserPayInfoList()
    }

    private fun queryUserPayInfoList() {
        // For each value, the check passes when it is null or non-empty. readIntentExtras never
        // leaves them null, so in practice both must be non-empty. For example, token "" skips the
        // query and shows the empty state.
        if (token?.isEmpty() != true && countryCode?.isEmpty() != true) {
            showLoadingView()
            viewModel.queryBindInfo(
                this.token ?: "",
                this.countryCode ?: "",
                this.settingsExtra?.bizExt?.partnerCode ?: ""
            ).observe(this) {
                // The LiveData is tied to this activity's lifecycle. Any status other than SUCCESS
                // or ERROR leaves the loading view showing.
                when (it.status) {
                    Status.SUCCESS -> {
                        postHideLoading()
                        // The fresh data goes through the same view-model filter as the direct
                        // path. A null result there ends in the empty panel.
                        val bindInfoList = viewModel.getBindInfoList(this.bindType, it.data)
                        showBindList(bindInfoList)
                    }
                    Status.ERROR -> {
                        postHideLoading()
                        showBindList(bindInfoList = null)
                    }
                    else -> {
                    }
                }

            }
        } else {
            showBindList(bindInfoList = null)
        }
    }

    /**
     * 显示缴费列表
     */
    private fun showBindList(bindInfoList: MutableList<BindInfo>?) {
        // Starts from the empty state (panel visible, list hidden), and only a non-empty list
        // switches it back.
        postHideLoading()

        val llDate = findViewById<ViewGroup>(R.id.ll_date)
        val layoutNoData = findViewById<ViewGroup>(R.id.layout_no_data)
        val tvContent: TextView? = layoutNoData?.findViewById(R.id.tv_content)
        val imgLogo: ImageView? = layoutNoData.findViewById(R.id.img_logo)
        llDate.visibility = View.GONE
        this.scrollView?.visibility = View.GONE
        layoutNoData.visibility = View.VISIBLE

        // 出现无数据的情况
        updateNoDataView(tvContent, imgLogo)
        // Set after the empty hint so that, when offline, the network error text and image replace
        // it.
        if (!NetworkUtils.isNetworkConnected(this@ManagerActivity)) {
            tvContent?.text = resources?.getString(R.string.net_error)
            imgLogo?.setImageResource(R.drawable.opay_lib_ui_net_error)
        }

        // An empty list is stored too, so later removals act on the same instance.
        bindInfoList?.let {
            this.bindInfoList = it
            if (it.isNotEmpty()) {
                llDate.visibility = View.VISIBLE
                this.scrollView?.visibility = View.VISIBLE
                layoutNoData.visibility = View.GONE
                // The copy is a separate list, so removing items from bindInfoList in place does
                // not change what the adapter holds. Each call also replaces the adapter created
                // in initView.
                val list = mutableListOf<BindInfo>()
                list.addAll(bindInfoList)
                this.recyclerView?.adapter = ManagerAdapter(this@ManagerActivity, viewModel, this.bindType)
                (this.recyclerView?.adapter as ManagerAdapter).submitList(list)
            } else {
                // 出现无数据的情况
                llDate.visibility = View.GONE
                this.scrollView?.visibility = View.GONE
                layoutNoData.visibility = View.VISIBLE
                // Online, the empty hint is applied again; offline, the network error set above
                // stays.
                if (NetworkUtils.isNetworkConnected(this@ManagerActivity)) {
                    updateNoDataView(tvContent, imgLogo)
                }
            }
        } ?: kotlin.run {
            // 出现无数据的情况
            llDate.visibility = View.GONE
            this.scrollView?.visibility = View.GONE
            layoutNoData.visibility = View.VISIBLE
            if (NetworkUtils.isNetworkConnected(this@ManagerActivity)) {
                updateNoDataView(tvContent, imgLogo)
            }
        }
        // 埋点
        uploadBindTrace(bindInfoList)
    }

    /**
     * 上报列表展示埋点
     */
    private fun uploadBindTrace(bindInfoList: MutableList<BindInfo>?) {
        // Example: entries with frontName A and B and accounts x and y give "A_x,B_y,", with a
        // trailing comma. A null or empty list gives "".
        var payTypes = ""
        bindInfoList?.takeIf { it.isNotEmpty() }?.forEach {
            val type = viewModel.getBindAccount(this@ManagerActivity.bindType, it)
            payTypes += "${it.frontName}_${type},"
        }
        // No event is sent when settingsExtra or its bizExt is null.
        settingsExtra?.bizExt?.let {
            val params = EventParams.payManagerShowEvent(it.processToken,
                it.countryCode,
                it.source,
                it.partnerOrder,
                it.partnerCode,
                payTypes)
            AutoTrace.get().upload(params)
        }
    }

    private fun updateNoDataView(
        tvContent: TextView?,
        imgLogo: ImageView?
    ) {
        // first is the hint text. second is an optional drawable id; when it is null the current
        // image is kept.
        val noDataResPair = viewModel.getEmptyStateHint(this.bindType)
        tvContent?.text = noDataResPair.first
        noDataResPair.second?.let {
            imgLogo?.setImageResource(it)
        }
    }

    private fun initView() {
        this.scrollView = findViewById(R.id.scroll_view)
        this.loadingView = findViewById(R.id.opay_paysub_subscription_loading_view)
        this.itemContainer = findViewById(R.id.fl_item_concainer)
        // first becomes the toolbar title and second the description under it, both chosen by
        // bindType.
        val titleDescPair = viewModel.getBindHints(this.bindType)
        initTitle(titleDescPair)
        val tvDesc = findViewById<TextView>(R.id.tv_bind_desc)
        tvDesc?.text = titleDescPair.second
        val bindRecyclerView = findViewById<RecyclerView>(R.id.bind_list)
        bindRecyclerView.layoutManager = LinearLayoutManager(this)
        bindRecyclerView.addItemDecoration(
            SpacingItemDecoration(
                DisplayUtil.dpToPx(
                    this,
                    0f
                )
            )
        )
        // The initial adapter holds no items until showBindList installs a new adapter with data.
        bindRecyclerView.adapter = ManagerAdapter(this, viewModel, this.bindType)
        this.recyclerView = bindRecyclerView

        val flContainer = findViewById<FrameLayout?>(R.id.fl_item_concainer)
        if (flContainer != null &&
            DeviceInfoHelper.isFoldDevice(AppContext.getRequiredContext()) && !FeatureSwitchHelper.hasFeature(
                "oplus.software.fold_remap_display_disabled"
            ) &&
            DeviceInfoHelper.getFoldMode(AppContext.getRequiredContext()) == "0"
        ) {

        }
    }

    private fun initTitle(titleDescPair: Pair<String, String>) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            title = titleDescPair.first
            setDisplayHomeAsUpEnabled(true)
        }
        // Clicks within 500 ms are ignored. Up navigation returns RESULT_OK, the same as back.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finishWithResult()
        })
        // scrollView is assigned earlier in initView, so it is set here whenever the layout
        // contains it.
        val sv = scrollView
        if (sv != null) {
            UiHelper.attachScrollVisibility(sv, findViewById(R.id.divider_line))
        }
    }

    override fun onItemClick(view: View, currentBind: BindInfo) {
        PayLogUtil.logDebugWithTag("ManagerActivity", "currentBind = $currentBind")
        currentBind?.let {
            // Opens the detail screen for the tapped entry. Its result reaches onActivityResult.
            PayTypeDetailActivity.start(
                this@ManagerActivity,
                this.bindType,
                this.settingsExtra,
                currentBind
            )
            // The slide animation is skipped in across mode. applyRootLayout plays it only outside
            // the China flavor.
            if (!isAcrossMode()) {
                applyRootLayout()
            }
            settingsExtra?.bizExt?.let {
                val params = EventParams.payManagerClickEvent(it.processToken,
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.partnerCode,
                    currentBind.toString())
                AutoTrace.get().upload(params)
            }
        }
    }

    private fun applyRootLayout() {
        // 国内 和 海外不一样的UI
        if (BizHelper.instance.isFlavorChina()) {
        } else {
            UiHelper.playOpenSlideAnimation(this, findViewById<LinearLayout>(R.id.rootView)) // 播放进入动画
            needRestoreUi = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Plays the reverse of the click animation once when returning from detail, then clears
        // the flag so later resumes do not replay it.
        if (needRestoreUi && !BizHelper.instance.isFlavorChina()) {
            UiHelper.playCloseSlideAnimation(this, findViewById<LinearLayout>(R.id.rootView))
            needRestoreUi = false
        }
    }

    private fun removeBindItem(bindId: String?) {
        bindInfoList?.run {
            // Removes the first entry whose bindId equals the returned id, and a null id matches
            // an entry with a null bindId. If nothing matches, nothing changes.
            val deleteBind = this.firstOrNull {
                it.bindId == bindId
            }
            PayLogUtil.logDebugWithTag("ManagerActivity", "remove item = $deleteBind")
            deleteBind?.let {
                this.remove(it)
                // Redraws from the shortened list. If that leaves it empty, the empty panel shows.
                // The view model's launchBind is then called.
                showBindList(this)
                PayLogUtil.logInfoWithTag("ManagerActivity", "del bindInfo  and sendBroadcast")
                viewModel.launchBind(this@ManagerActivity)
            }
        }
    }

    private fun showLoadingView() {
        this.loadingView?.visibility = View.VISIBLE
    }

    private fun hideLoadingView(managerActivity: ManagerActivity) {
        managerActivity.loadingView?.visibility = View.GONE
        // The scroll view reappears only when the no-data panel is hidden, so this delayed hide
        // never covers an empty state.
        itemContainer?.visibility = View.VISIBLE
        if (findViewById<View>(R.id.layout_no_data)?.visibility != View.VISIBLE) {
            managerActivity.scrollView?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Sets the result before the default back handling runs.
        finishWithResult()
        super.onBackPressed()
    }

    private fun finishWithResult() {
        // The result is always RESULT_OK with an empty intent, whether or not entries were
        // removed.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 256 is handled. A missing extras bundle gives a null id, which still
        // goes to removeBindItem.
        if (requestCode == 256) {
            val bindId = data?.extras?.getString("extra_remove_bind_id")
            removeBindItem(bindId)
        }
    }
}
