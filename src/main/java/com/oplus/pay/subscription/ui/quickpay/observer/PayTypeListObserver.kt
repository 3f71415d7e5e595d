/*
 * Runs the quick-pay payment-type management page as a lifecycle observer: on create it sets up
 * the toolbar, watches the edit flag and back presses, finds its views and requests the payment
 * types. The result decides between a signed list, a supported list, a no-signed placeholder and
 * full-page abnormal states, and the loading layout is hidden after a 50 ms delay. Signed items
 * can be reordered in an edit mode entered from the sort entry, and confirm sends the new order
 * before the list is redrawn. Shared state lives in viewModel (edit flag, limit levels, selected
 * item) and quickPayShareViewModel.extra, whose bizExt supplies tokens and country codes to the
 * requests; when extra or bizExt is null, refreshPayTypes starts no request.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.request.SortSignInfo
import com.oplus.pay.subscription.model.request.SortSignInfoParam
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.model.response.UserBindPayment
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.adapter.SignedPayTypeAdapter
import com.oplus.pay.subscription.ui.quickpay.adapter.SupportPayTypeAdapter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import solvilin.SolviLinManager
import network.NetworkUtils
import payment.PayErrorCodes
import json.GsonHolder as JsonSerializer

/**
 * Every view lookup goes through the nullable rootView, so with a null root all view work does
 * nothing. A null processObserver makes taps on supported items do nothing, and
 * quickSettingLauncher is only passed on to the toolbar menu.
 */
class PayTypeListObserver(
    private val activity: AppCompatActivity,
    private val rootView: View?,
    private val viewModel: PayTypeListViewModel,
    private val quickPayShareViewModel: QuickPaySubscriptionViewModel,
    private val processObserver: QuickPayProcessObserver?,
    private val quickSettingLauncher : ActivityResultLauncher<Intent>
) : CompatAabLifeLifecycle() {

    /**
     * 签约支付列表
     */
    private var signedAdapter: SignedPayTypeAdapter? = null

    /**
     * 支持的支付通道列表
     */
    private var supportAdapter: SupportPayTypeAdapter? = null

    /**
     * Cached in initViews; it stays null before that or without a root view, and then showLoading
     * and the hide calls have no effect.
     */
    private var loadingLayout: RelativeLayout? = null

    /**
     * Also cached in initViews. hideLoadingView reveals it unless the error tag is passed, while
     * showAbnormalView and the state methods look the same scroll view up again by id.
     */
    private var scrollView: NestedScrollView? = null

    /**
     * loading dialog
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        // Created only on first access, with no locking (NONE mode), so it must only be touched
        // from one thread; touches outside the dialog don't dismiss it.
        val dialog = PayDialogs.showProgressDialog(activity)
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    /**
     * Order matters: initViews must run before refreshPayTypes because showLoading and
     * showAbnormalView act on loadingLayout, which is null until initViews caches it.
     * initObservers runs earlier but only reads signedAdapter, which is still null at that point.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupToolbar()
        initObservers(owner)
        initViews(owner)
        // 发起数据请求
        refreshPayTypes(owner)
    }

    /**
     * Restores the normal toolbar: title, a back arrow that finishes the activity, and a freshly
     * loaded menu from setMenu. The confirm, cancel and back paths of edit mode all call it to
     * leave the edit-mode toolbar.
     */
    private fun setupToolbar() {
        val toolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        toolbar?.apply {
            title = activity.getString(R.string.opay_paysub_quick_pay_management)
            setIsTitleCenterStyle(false)
            val backIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            navigationIcon = backIcon
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finishActivity()
            })
        }
        setMenu()
    }

    /**
     * The retry action re-runs refreshPayTypes with the same owner, so a retry repeats the network
     * check and the whole load.
     */
    private fun initViews(owner: LifecycleOwner) {
        rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
            ?.setOperateClickListener(object : AbnormalView.OperateClickListener {
                override fun onOperateClick() {
                    refreshPayTypes(owner)
                }
            })
        loadingLayout = rootView?.findViewById(R.id.opay_paysub_subscription_loading_view)
        scrollView = rootView?.findViewById(R.id.opay_paysub_paytypelist_scroll)
    }

    /**
     * viewModel.loading is read here as the edit-mode flag. A true value swaps in the confirm
     * menu, and any change redraws the signed list from the current adapter's items, which builds
     * a new adapter (see showSignedPayTypeList).
     */
    private fun initObservers(owner: LifecycleOwner) {
        viewModel.loading.observe(owner) { edit ->
            // 如果为编辑态，加载编辑态的menu
            if (edit) {
                setEditMenu()
            }
            signedAdapter?.let {
                showSignedPayTypeList(it.getItems())
            }
        }
        // The callback is enabled from the start, so it takes every back press. In edit mode it
        // restores the normal toolbar and sort entry; otherwise it finishes the activity itself.
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 编辑态时取消编辑，否则退出页面
                if (viewModel.loading.value == true) {
                    setupToolbar()
                    signedAdapter?.setEditMode(true)
                    setPickupMenu()
                } else {
                    finishActivity()
                }
            }
        })
    }

    private fun finishActivity() {
        activity.finish()
    }

    /**
     * Sends the signed items in the adapter's current order as SortSignInfo keyed by bindId; an
     * item with a null bindId throws at the !!. With no items it only logs and returns, before any
     * loading is shown.
     */
    private fun reorderList() {
        val list = mutableListOf<SortSignInfo>()
        signedAdapter?.getItems()?.onEach {
            list.add(SortSignInfo(it.bindId!!))
        }
        if (list.isEmpty()) {
            PayLogUtil.logWarnWithTag(TAG, "onlyPayTypeList size is 0")
            return
        }
        showLoading()
        // A missing extra or bizExt falls back to an empty country code and process token instead
        // of stopping the request.
        val bizExt = quickPayShareViewModel.extra.value?.bizExt
        val countryCode = bizExt?.countryCode.orEmpty()
        val processToken = bizExt?.processToken.orEmpty()
        val param = SortSignInfoParam(countryCode, processToken, list)
        viewModel.sortSignInfo(param).observe(activity) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "reorderList success")
                    // On success the new order, serialized to JSON, goes to the async refresh, and
                    // RESULT_OK is set for the activity that launched this one.
                    viewModel.refreshPayTypeListAsync(JsonSerializer.toJson(list), processToken)
                    activity.setResult(Activity.RESULT_OK)
                    viewModel.unbindBankAndNotify(activity)
                    // 成功以后，改变排列顺序
                    signedAdapter?.let { input ->
                        input.getItems()?.let { signed ->
                            signedAdapter?.setEditMode(false)
                            // Leaves edit mode, rebinds the sort entry and redraws from the
                            // adapter's items, which hold the new order.
                            setPickupMenu()
                            showSignedPayTypeList(signed)
                        }
                    }
                    // No tag is passed, so the scroll view is made visible again when the hide
                    // runs.
                    postHideLoading()
                }
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(TAG,"reorderList error:" + it.code + " " + it.message)
                    // On error, refreshPayTypeList rather than the async variant is called with
                    // the same JSON, and then loading is hidden.
                    viewModel.refreshPayTypeList(JsonSerializer.toJson(list), processToken)
                    postHideLoading()
                    val code = it.code
                    val msg = it.message
                    // The toast needs both a code and a message; if either is null or empty, the
                    // failure is only logged.
                    if (!code.isNullOrEmpty() && !msg.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(code, msg, PayErrorCodes.getCodes())
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Switches the toolbar to edit mode: the confirm menu replaces the normal one, the supported
     * list is dimmed to 0.4 alpha with clicks off, and the navigation icon becomes a cancel icon.
     * Confirm calls reorderList first and then setupToolbar, which reloads the normal menu before
     * the sort result arrives. Cancel restores the toolbar without sending anything.
     */
    private fun setEditMenu() {
        val toolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        toolbar?.let {
            // Cleared first so the confirm item is not added on top of the items setMenu put
            // there.
            it.menu.clear()
            it.inflateMenu(R.menu.opay_ft_pay_subscription_opay_paysub_confirm)
            setSupportListEditable(false)
            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // 点击完成，需要调用接口
                    R.id.opay_paysub_menu_confirm -> {
                        reorderList()
                        setupToolbar()
                    }
                    else -> Unit
                }
                // Returning true marks every menu click as handled, including ids other than
                // confirm.
                true
            }
            val backIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.coui_menu_ic_cancel)
            toolbar.navigationIcon = backIcon
            toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
                setupToolbar()
                signedAdapter?.setEditMode(true)
                setPickupMenu()
            })
        }
    }

    /**
     * Each call creates a new MenuObserver and a new observation of its menu list, with the
     * activity as owner. With no extra value no menu is loaded; with a null toolbar the list is
     * loaded but never applied.
     */
    private fun setMenu() {
        val toolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        val menuObserver = MenuObserver()
        quickPayShareViewModel.extra.value?.let { bean ->
            menuObserver.loadMenuList(activity, bean, 2)
                .observe(activity) { menuList ->
                    toolbar?.let { tb ->
                        menuObserver.populateToolbarMenu(
                            activity,
                            tb,
                            menuList.toMutableList(),
                            bean.bizExt.processToken,
                            bean.bizExt.countryCode,
                            bean.bizExt.partnerCode,
                            bean.bizExt.currency,
                            bean.token,
                            bean.bizExt,
                            launcher = quickSettingLauncher
                        )
                    }
                }
        }
    }

    /**
     * Restores the non-edit state of the sort entry and the toolbar. Tapping the sort entry first
     * enables the supported list and then calls setEditMenu, which disables it again, so the list
     * ends up dimmed to 0.4 while editing; enterEditMode then switches the signed adapter into its
     * edit mode. The tap does nothing without a toolbar.
     */
    private fun setPickupMenu() {
        val toolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        val tvSort = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        tvSort?.setOnClickListener {
            toolbar?.let {
                setSupportListEditable(true)
                setEditMenu()
                signedAdapter?.enterEditMode()
            }
        }
        // Outside edit mode the supported list is re-enabled at full opacity, and the back arrow
        // finishes the activity.
        toolbar?.apply {
            setSupportListEditable(true)
            val backIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            navigationIcon = backIcon
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finishActivity()
            })
        }
    }

    /**
     * Has no effect until supportAdapter exists, and each call only affects the adapter present at
     * that moment, not one built later.
     */
    private fun setSupportListEditable(editable: Boolean) {
        val supportView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        supportAdapter?.let {
            it.setClickEnabled(editable)
            supportView?.alpha = if (editable) 1.0f else 0.4f
        }
    }

    /**
     * Used at creation and by the retry action. Without a network it shows the status 2 abnormal
     * view and returns. With no extra or bizExt it returns without changing any view, and a null
     * currency is sent as an empty string.
     */
    fun refreshPayTypes(owner: LifecycleOwner) {
        // 无网络时直接显示异常页面
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            showNotLoggedIn()
            return
        }
        quickPayShareViewModel.extra.value?.bizExt?.let {
            val currency = it.currency ?: ""
            val param = PayTypesParam(
                it.processToken,
                BizHelper.getAppCashierCode(),
                BizHelper.getAppPayScene(),
                it.countryCode,
                currency,
                BizHelper.getHostPlatform()
            )
            loadPayTypeList(owner, param)
        }
    }

    /**
     * Shows loading, requests the types and chooses the page state for each result. The signed and
     * supported halves are decided separately: for example, an empty signed list with two
     * supported items shows the no-signed placeholder, shows the supported list and triggers the
     * marketing request.
     */
    private fun loadPayTypeList(
        owner: LifecycleOwner,
        param: PayTypesParam
    ) {
        showLoading() // Loading态
        // Any status other than SUCCESS or ERROR is ignored, so the loading layout stays up.
        viewModel.getPayTypes(param).observe(owner) {
            when (it.status) {
                Status.SUCCESS -> {
                    // 报告页面展示
                    SolviLinManager.reportPageShow("PayTypeListActivity", activity.hashCode())

                    // Called on every successful result, before any view state changes.
                    viewModel.updatePayTypesForCountry(
                        param.processToken,
                        param.countryCode
                    )
                    // The hide is posted 50 ms later, after the states below are applied. The error
                    // tag is passed when the free-pass-not-opened state will be shown, so
                    // hideLoadingView leaves scrollView hidden in that case.
                    val noPayTypes = it.data?.let { d ->
                        d.userBindPayments.isNullOrEmpty() && d.supportPayments.isNullOrEmpty()
                    } ?: true
                    // With userBindPayments empty and supportPayments null, noPayTypes is true and
                    // the tag is passed; a null data value also gives true.
                    postHideLoading(tag = if (noPayTypes) "DISSMISS_ERROR_TYPE" else null)
                    val data = it.data
                    if (data != null) {
                        val supportedList = data.supportPayments
                        val supportEmpty = supportedList.isNullOrEmpty()
                        val userBindList = data.userBindPayments
                        // This is the same test as noPayTypes with data known to be non-null, so
                        // this branch always comes with the tagged hide and leaves the scroll view
                        // hidden.
                        if (userBindList.isNullOrEmpty() && supportEmpty) {
                            showFreePassNotOpened()
                            PayLogUtil.logWarnWithTag(TAG, "both list is empty")
                            // Returning here also skips the limit levels, so
                            // singlePaymentLimitLevels is not updated for this result.
                            return@observe
                        }
                        val signedPayTypeList = data.userBindPayments
                        // A null signed list and an empty one end in the same placeholder; only
                        // the log text differs.
                        if (signedPayTypeList == null) {
                            PayLogUtil.logWarnWithTag(TAG, "signedPayTypeList list is null")
                            showNoSignedPayTypes()
                        } else if (signedPayTypeList.isEmpty()) {
                            PayLogUtil.logWarnWithTag(TAG, "signedPayTypeList list is empty")
                            showNoSignedPayTypes()
                        } else {
                            showQuickPayEntries()
                            showSignedPayTypeState(signedPayTypeList)
                            // addPayType runs only when extra is present, and a null token becomes
                            // an empty string. The payment codes are joined with semicolons, so
                            // codes A and B give A;B, and joinToString writes a null code as the
                            // text null.
                            quickPayShareViewModel.extra.value?.let { extra ->
                                val pkgName = extra.bizExt.pkgNameByBusiness
                                val token = extra.token ?: ""
                                val content = mutableListOf<String?>()
                                signedPayTypeList.onEach { payType ->
                                    content.add(payType.paymentCode)
                                }
                                viewModel.addPayType(
                                    pkgName,
                                    token,
                                    content.joinToString(";")
                                )
                            }
                        }

                        val supportPayTypeList = data.supportPayments
                        // A null supported list only hides the list and leaves the bind-more entry
                        // as it was; an empty one hides both.
                        if (supportPayTypeList == null) {
                            PayLogUtil.logWarnWithTag(TAG, "supportPayTypeList list is null")
                            hideSupportPayTypes()
                        } else if (supportPayTypeList.isEmpty()) {
                            PayLogUtil.logWarnWithTag(TAG, "supportPayTypeList list is empty")
                            hideBindMoreEntry()
                            hideSupportPayTypes()
                        } else {
                            showBindMoreEntry()
                            showSupportPayTypeState(supportPayTypeList)
                            // 拉取营销消息
                            val input = MarketingMessageParam(
                                param.processToken,
                                BizHelper.getAppCashierCode(),
                                BizHelper.getAppPayScene(),
                                param.countryCode
                            )
                            // When the marketing reply arrives, it rebuilds the supported adapter
                            // with the process token and the marketing data.
                            requestMarketingPayTypes(input)
                        }
                        val singlePaymentLimitLevels = data.singlePaymentLimitLevel
                        // Only a non-null value overwrites viewModel.singlePaymentLimitLevels, so
                        // a missing field keeps the previous levels.
                        if (singlePaymentLimitLevels == null) {
                            PayLogUtil.logWarnWithTag(TAG, "singlePaymentLimitLevel list is null")
                        } else {
                            viewModel.singlePaymentLimitLevels.value = singlePaymentLimitLevels
                        }
                    } else {
                        PayLogUtil.logWarnWithTag(TAG, "data list is null")
                        // A successful result with null data shows the same abnormal state as two
                        // empty lists, and the earlier tagged hide keeps the scroll view hidden.
                        showFreePassNotOpened()
                    }
                }
                Status.ERROR -> {
                    // 报告页面展示
                    SolviLinManager.reportPageShow("PayTypeListActivity", activity.hashCode())
                    PayLogUtil.logWarnWithTag(TAG, "getSupportPayTypesList error:" + it.code + " " + it.message)
                    // 暂未开通免密支付列表
                    if (it.code == ERROR_CODE_NO_SIGN_PAY_LIST) {
                        showFreePassNotOpened()
                    } else {
                        showErrorState()
                    }
                    // Called on every error, after the abnormal state has been chosen.
                    viewModel.queryPayTypesForCountry(param.processToken, param.countryCode)
                    // The error tag keeps the scroll view hidden; showAbnormalView has already
                    // hidden the loading layout directly.
                    postHideLoading(tag = "DISSMISS_ERROR_TYPE")
                }
                else -> Unit
            }
        }
    }

    private fun showQuickPayEntries() {
        val quickPay = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        val quickPayDesc = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay_desc)
        quickPay?.visibility = View.VISIBLE
        quickPayDesc?.visibility = View.VISIBLE
    }

    private fun hideSupportPayTypes() {
        val supportView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        supportView?.visibility = View.GONE
    }

    private fun showBindMoreEntry() {
        val bindMoreQuickPaytype = rootView?.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
        bindMoreQuickPaytype?.visibility = View.VISIBLE
    }

    private fun hideBindMoreEntry() {
        val bindMoreQuickPaytype = rootView?.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
        bindMoreQuickPaytype?.visibility = View.GONE
    }

    // 展示签约支付通道列表
    private fun showSignedPayTypeState(signedPayTypeList: List<UserBindPayment>) {
        // Clears both placeholder views and reveals the scroll view and the signed list. The sort
        // entry is shown only for two or more items, since a single item has nothing to reorder.
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val noSignedView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val scrollPay = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_paytypelist_scroll)
        val signedListView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        val tvSort = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        noSignedView?.hideAllViews()
        noSignedView?.visibility = View.GONE
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        scrollPay?.visibility = View.VISIBLE
        signedListView?.visibility = View.VISIBLE
        if (signedPayTypeList.size > 1) {
            setPickupMenu()
            tvSort?.visibility = View.VISIBLE
        }

        // showSignedPayTypeList also rebinds the sort menu under the same size test, but only when
        // not in edit mode.
        showSignedPayTypeList(signedPayTypeList)
    }

    // 展示支持支付通道列表
    private fun showSupportPayTypeState(supportPayTypeList: List<SupportPayment>) {
        // Unlike the signed state, this leaves the no-signed placeholder alone, so the placeholder
        // and the supported list can show together.
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val scrollPay = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_paytypelist_scroll)
        val supportView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        abnormalView?.visibility = View.GONE
        abnormalView?.hideAllViews()

        scrollPay?.visibility = View.VISIBLE

        supportView?.visibility = View.VISIBLE
        showSupportPayTypeList(supportPayTypeList)
    }

    /**
     * Builds a new SignedPayTypeAdapter on every call and replaces the field, so reorderList and
     * the edit observer always read the list shown most recently. A tapped item triggers
     * sendPayTypeCheck, with empty-string fallbacks, and is published as
     * viewModel.userBindPayment.
     */
    private fun showSignedPayTypeList(signedPayTypeList : List<UserBindPayment>) {
        // 非编辑态且签约通道多于一个时，显示排序入口
        if (viewModel.loading.value != true && signedPayTypeList.size > 1) {
            setPickupMenu()
        }
        signedAdapter = SignedPayTypeAdapter(viewModel) { item ->
            val bizExt = quickPayShareViewModel.extra.value?.bizExt
            val pkgName = bizExt?.pkgNameByBusiness ?: ""
            val paymentCode = item?.paymentCode ?: ""
            val token = quickPayShareViewModel.extra.value?.token ?: ""
            viewModel.sendPayTypeCheck(pkgName, paymentCode, token)
            viewModel.userBindPayment.value = item
        }
        // The adapter's ItemTouchHelper, if any, is attached before the adapter is set. With a
        // null list view the adapter is still built and stored but not shown.
        val signedListView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        signedListView?.let {
            UiHelper.disableScroll(it)
            signedAdapter?.getItemTouchHelper()?.attachToRecyclerView(it)
            it.adapter = signedAdapter
            (it.adapter as SignedPayTypeAdapter).submitList(signedPayTypeList)
        }
    }

    /**
     * Also rebuilds its adapter on every call. The first call passes no token or marketing data;
     * requestMarketingPayTypes calls it again with both and reuses the adapter's current items.
     */
    private fun showSupportPayTypeList(
        supportPayTypeList: List<SupportPayment>,
        token: String? = null,
        marketingData: PayTypeMarketingResponse? = null
    ) {
        // Adapter
        supportAdapter = SupportPayTypeAdapter(token.orEmpty(), marketingData) {
            // A tap opens the quick-pay flow with the item's paymentCode and the item as JSON,
            // using empty strings for a null item. When signing reports back, confirmFlag is set
            // and RESULT_OK is recorded for the launching activity.
            processObserver?.let { observer ->
                val paymentCode = it?.paymentCode ?: ""
                val extra = if (it == null) {
                    ""
                } else {
                    JsonSerializer.toJson(it) ?: ""
                }
                observer.startOpenQuickPay(
                    activity,
                    paymentCode,
                    extra,
                    QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE,
                    signResultCallbackFunc = {
                        viewModel.confirmFlag.value = true
                        PayLogUtil.logInfoWithTag(TAG, "signResultCallbackFun")
                        activity.setResult(Activity.RESULT_OK)
                    }
                )
            }
        }
        val supportListView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        supportListView?.let {
            UiHelper.disableScroll(it)
            // RecycleView
            it.adapter = supportAdapter
            (it.adapter as SupportPayTypeAdapter).submitList(supportPayTypeList)
        }
    }

    /**
     * 异步方法，拉取营销图标和文案信息
     */
    private fun requestMarketingPayTypes(input: MarketingMessageParam) {
        // Both data and supportAdapter are checked because the rebuild reuses
        // supportAdapter.currentList. A failure is only logged, and the list stays without
        // marketing content.
        viewModel.getMarketingMessage(input).observe(activity) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.data != null && supportAdapter != null){
                        val sPTypeList = supportAdapter!!.currentList
                        showSupportPayTypeList(sPTypeList, input.processToken, it.data)
                    } else {
                        PayLogUtil.logWarnWithTag(TAG, "getMarketingPayTypeMessage is null")
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(TAG, "getMarketingPayTypeMessage error:" + it.code + " " + it.message)
                }
                else -> Unit
            }
        }
    }

    /**
     * In this code it is called only when refreshPayTypes finds no network.
     */
    private fun showNotLoggedIn() {
        showAbnormalView(
            2,
            "",
            -1
        )
    }

    /**
     * Status 1 with no text and icon -1 is used for every load error except
     * ERROR_CODE_NO_SIGN_PAY_LIST.
     */
    private fun showErrorState() {
        showAbnormalView(
            1,
            "",
            -1
        )
    }

    /**
     * Unlike showAbnormalView, this leaves the scroll view, the supported list and the bind-more
     * entry as they are. It shows the placeholder with status 0 and hides only the signed-related
     * views and the sort entry.
     */
    private fun showNoSignedPayTypes() {
        val noSignedView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val quickPay = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        val quickPayDesc = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay_desc)
        val tvSort = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        val signedList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        noSignedView?.visibility = View.VISIBLE
        val text = activity.getString(R.string.paysub_have_not_added_paytype)
        val iconResId = R.drawable.opay_ft_pay_subscription_opay_paysub_no_payment_channel
        noSignedView?.showStatus(0, text, iconResId)
        abnormalView?.visibility = View.GONE
        abnormalView?.hideAllViews()
        signedList?.visibility = View.GONE
        quickPay?.visibility = View.GONE
        quickPayDesc?.visibility = View.GONE
        tvSort?.visibility = View.GONE
    }

    /**
     * Full-page empty state: status 0 with the not-opened text and the same icon the no-signed
     * placeholder uses.
     */
    private fun showFreePassNotOpened() {
        val text = activity.getString(R.string.setting_manager_not_open_free_pass)
        val iconResId = R.drawable.opay_ft_pay_subscription_opay_paysub_no_payment_channel
        showAbnormalView(
            0,
            text,
            iconResId
        )
    }

    /**
     * Resets the page to a single abnormal view. The loading layout is hidden at once rather than
     * after the 50 ms delay, every list, entry and the no-signed placeholder are hidden, and the
     * given status, text and icon go to showStatus.
     */
    private fun showAbnormalView(status: Int, text: String, iconResId: Int) {
        val scrollPay = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_paytypelist_scroll)
        val signedList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        val supportList = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        val noSignedView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val quickPay = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        val quickPayDesc = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay_desc)
        val tvSort = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        val bindMoreQuickPaytype = rootView?.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
        loadingLayout?.visibility = View.GONE

        quickPay?.visibility = View.GONE
        quickPayDesc?.visibility = View.GONE
        tvSort?.visibility = View.GONE
        bindMoreQuickPaytype?.visibility = View.GONE

        // 隐藏scroll
        scrollPay?.visibility = View.GONE

        signedList?.visibility = View.GONE
        supportList?.visibility = View.GONE

        noSignedView?.visibility = View.GONE
        noSignedView?.hideAllViews()

        abnormalView?.visibility = View.VISIBLE
        abnormalView?.showStatus(status, text, iconResId)
    }

    // 展示loading
    private fun showLoading() {
        loadingLayout?.visibility = View.VISIBLE
    }

    /**
     * 隐藏loading框,如果是失败类型,则不处理节点
     */
    private fun postHideLoading(tag: String? = null) {
        // Handler() binds to the calling thread's Looper, so it needs a thread that has one. Here
        // every caller runs in a LiveData observer or a lifecycle callback, both on the main
        // thread.
        Handler().postDelayed({ hideLoadingView(tag) }, 50)
    }

    /**
     * Only the exact DISSMISS_ERROR_TYPE tag keeps the scroll view hidden; null or any other value
     * reveals it.
     */
    private fun hideLoadingView(tag: String?) {
        loadingLayout?.visibility = View.GONE
        if (tag != "DISSMISS_ERROR_TYPE") {
            scrollView?.visibility = View.VISIBLE
        }
    }

    /**
     * Posts the usual delayed hide and clears the abnormal view's content right away.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        postHideLoading()
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        abnormalView?.hideAllViews()
    }

    companion object {
        /**
         * Tag used by every PayLogUtil call in this observer.
         */
        private const val TAG = "PayTypeListObserver"
        private const val ERROR_CODE_NO_SIGN_PAY_LIST = "20012"
    }
}
