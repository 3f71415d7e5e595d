/*
 * Runs a quick-pay management screen as a lifecycle observer attached to the activity, listing the
 * bound payment methods and the methods that can still be bound. onCreate builds the toolbar,
 * observes the view model's loading flag, wires the retry button and calls loadPayTypes.
 * loadPayTypes checks the network and requests both lists; its result callback chooses the signed
 * list, the support list, an empty state or an error state by toggling views found under rootView.
 * A follow-up request adds marketing data to the support list. A sort entry swaps the toolbar to
 * an edit menu, and its confirm action posts the new bound-method order and leaves edit mode.
 */
package com.oplus.pay.subscription.ui.out.observer

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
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
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.adapter.SignedPayTypeAdapter
import com.oplus.pay.subscription.ui.quickpay.adapter.SupportPayTypeAdapter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import payment.PayErrorCodes
import solvilin.SolviLinManager
import network.NetworkUtils
import json.GsonHolder as JsonSerializer

/**
 * rootView may be null, and every view lookup below is null-safe. A missing root or missing view
 * id therefore makes the matching UI step a no-op instead of a crash.
 */
class PreBackPayTypeListObserver(
    private val activity: AppCompatActivity,
    private val rootView: View?,
    private val viewModel: PayTypeListViewModel,
    private val quickPayShareViewModel: QuickPaySubscriptionViewModel,
    private val quickPayProcessObserver: PreBackQuickPayProcessObserver?,
    private val quickSettingLauncher: ActivityResultLauncher<Intent>
) : CompatAabLifeLifecycle() {

    /**
     * With LazyThreadSafetyMode.NONE the dialog is created only on first access, without
     * synchronisation. It must therefore only be touched from the main thread, where activity
     * dialogs belong anyway.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) { // loading提示对话框
        PayDialogs.showProgressDialog(activity).apply {
            setCanceledOnTouchOutside(false)
        }
    }
    /**
     * Rebuilt by showSignedPayTypeList on each render. Edit-mode calls and reorderList always act
     * on the newest instance and read the current order from it.
     */
    private var signedAdapter: SignedPayTypeAdapter? = null

    // 支持快捷支付的支付方式列表数据
    private var supportAdapter: SupportPayTypeAdapter? = null

    /**
     * Cached once in initViews so that showLoadingView, showAbnormalStatus and the delayed dismiss
     * can toggle it without another lookup. It stays null if onCreate has not run.
     */
    private var loadingView: RelativeLayout? = null

    /**
     * Also cached in initViews. It is the field read by scheduleLoadingDismiss, while other
     * methods shadow it with a fresh local lookup of the same id.
     */
    private var scrollView: NestedScrollView? = null

    /**
     * Empty state for when no method is bound yet: the "no signed" view is shown with its message
     * and drawable. The error view, the signed list and the quick-pay and sort headers are hidden,
     * but the support list is left untouched so it can still appear below.
     */
    private fun showNoSignedPayTypes() {
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val payTypeListLlAbnormal = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val quickPayTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        val quickPayDescTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay_desc)
        val sortTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        val signedRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)

        abnormalView?.let {
            it.visibility = View.VISIBLE
            it.showStatus(
                0, activity.getString(R.string.paysub_have_not_added_paytype),
                R.drawable.opay_ft_pay_subscription_opay_paysub_no_payment_channel
            )
        }
        payTypeListLlAbnormal?.let {
            it.visibility = View.GONE
            it.hideAllViews()
        }
        signedRecyclerView?.visibility = View.GONE
        quickPayTextView?.visibility = View.GONE
        quickPayDescTextView?.visibility = View.GONE
        sortTextView?.visibility = View.GONE
    }

    /**
     * Switches from any empty or error state to the signed list. The sort entry is shown only for
     * two or more items, since one item cannot be reordered; with exactly one item the sort text
     * keeps whatever visibility it had.
     */
    private fun onSignedPayTypesLoaded(signedPayTypeList: List<UserBindPayment>) {
        val payTypeListLlAbnormal = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val scrollView = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_paytypelist_scroll)
        val signedRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        val sortTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)

        abnormalView?.let {
            it.hideAllViews()
            it.visibility = View.GONE
        }
        payTypeListLlAbnormal?.let {
            it.hideAllViews()
            it.visibility = View.GONE
        }
        scrollView?.visibility = View.VISIBLE
        signedRecyclerView?.visibility = View.VISIBLE
        if (signedPayTypeList.size > 1) {
            setPickupMenu()
            sortTextView?.visibility = View.VISIBLE
        }
        showSignedPayTypeList(signedPayTypeList)

    }

    /**
     * Header and description for the signed section. Only called when at least one bound method
     * exists.
     */
    private fun showQuickPayEntry() {
        val quickPayText = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        val quickPayDescText = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay_desc)
        quickPayText?.visibility = View.VISIBLE
        quickPayDescText?.visibility = View.VISIBLE
    }

    /**
     * A new adapter is created on every call instead of updating the old one. It is built first
     * with no token or marketing data, then again once marketing data arrives, so the rows are
     * re-rendered with it.
     */
    private fun showSupportPayTypeList(
        supportPayment: List<SupportPayment>,
        processToken: String?,
        payTypeMarketingResponse: PayTypeMarketingResponse?
    ) {
        // A null processToken becomes an empty string. The click callback opens the quick-pay flow
        // for the tapped method, passing its code and its JSON form, or empty strings if the item
        // is null.
        supportAdapter = SupportPayTypeAdapter(processToken ?: "", payTypeMarketingResponse) {
            quickPayProcessObserver?.startOpenQuickPay(
                activity,
                it?.paymentCode ?: "",
                it?.let { payment -> JsonSerializer.toJson(payment) } ?: "",
                QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE,
                onSignSuccess = {
                    viewModel.confirmFlag.value = true
                    PayLogUtil.logInfoWithTag("PreBackPayTypeListObserver", "signResultCallbackFun")
                    activity.setResult(Activity.RESULT_OK)
                    RefreshHomeDataInfoObserver.sendRefreshBroadcast(activity)
                }
            )
        }
        // Scrolling is turned off on the inner list, presumably so the enclosing NestedScrollView
        // does the scrolling. The list is then submitted through the freshly set adapter.
        val supportRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        supportRecyclerView?.let {
            UiHelper.disableScroll(it)
            it.adapter = supportAdapter
            (it.adapter as SupportPayTypeAdapter).submitList(supportPayment)
        }
    }

    /**
     * Used when the support list is null or empty.
     */
    private fun hideSupportPayTypeList() {
        val supportRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        supportRecyclerView?.visibility = View.GONE
    }

    /**
     * Hidden only when the support list is present but empty. When it is null this header keeps
     * its previous visibility.
     */
    private fun hideBindMoreQuickPayType() {
        val bindMoreTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
        bindMoreTextView?.visibility = View.GONE
    }

    private fun showBindMoreQuickPayType() {
        val bindMoreTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)
        bindMoreTextView?.visibility = View.VISIBLE
    }

    /**
     * Clears the error state and makes the scroll view and support list visible before the first
     * adapter render. Token and marketing data are null here and filled in later by
     * getMarketingPayTypeMessage.
     */
    private fun resetSupportListState(supportPayTypeList: List<SupportPayment>) {
        val payTypeListLlAbnormal = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val scrollView = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_paytypelist_scroll)
        val supportRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)

        payTypeListLlAbnormal?.let {
            it.visibility = View.GONE
            it.hideAllViews()
        }
        scrollView?.visibility = View.VISIBLE
        supportRecyclerView?.visibility = View.VISIBLE
        showSupportPayTypeList(supportPayTypeList, null, null)
    }

    /**
     * Restores the normal toolbar: title, left-aligned style and a back arrow that finishes the
     * activity. The 500 ms debounce stops a double tap from finishing twice. setMenu then reloads
     * the extra menu items, which setEditMenu's menu.clear() removes.
     */
    private fun setupToolbar() {
        val toolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        toolbar?.apply {
            title = activity.getString(R.string.opay_paysub_quick_pay_management)
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) { finishActivity() })
        }
        setMenu()
    }


    private fun finishActivity() {
        activity.finish()
    }

    /**
     * Does nothing when the shared view model has no extra yet. Otherwise it loads the menu list
     * and fills the toolbar from the extra's bizExt fields and token. Menu items may launch the
     * quick-setting screen through quickSettingLauncher, whose result the activity handles.
     */
    private fun setMenu() {
        val toolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        val menuObserver = MenuObserver(true)
        val extra = quickPayShareViewModel.extra.value
        extra?.let {
            // Observed with the activity as owner. The observer stops with the activity and
            // populates the toolbar on each emission of the menu list.
            menuObserver.loadMenuList(activity, it, 2).observe(activity) { childrenMenuItemList ->
                val quickPayExtraDataWrapper = extra
                toolbar?.let { childToolbar ->
                    menuObserver.populateToolbarMenu(
                        activity = activity,
                        toolbar = childToolbar,
                        menuList = childrenMenuItemList.toList(),
                        processToken = extra.bizExt.processToken,
                        countryCode = quickPayExtraDataWrapper.bizExt.countryCode,
                        merchantNo = quickPayExtraDataWrapper.bizExt.partnerCode,
                        currencyCode = quickPayExtraDataWrapper.bizExt.currency,
                        token = quickPayExtraDataWrapper.token,
                        bizExt = quickPayExtraDataWrapper.bizExt,
                        launcher = quickSettingLauncher
                    )
                }
            }
        }
    }

    /**
     * Must run before loadPayTypes so the loading and scroll views are cached when the first
     * request shows or hides them. The retry button on the error view simply repeats loadPayTypes
     * with the same owner.
     */
    private fun initViews(owner: LifecycleOwner) {
        val payTypeListLlAbnormal = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        loadingView = rootView?.findViewById(R.id.opay_paysub_subscription_loading_view)
        scrollView = rootView?.findViewById(R.id.opay_paysub_paytypelist_scroll)
        payTypeListLlAbnormal?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                loadPayTypes(owner)
            }
        })
    }

    /**
     * Each emission re-renders the signed list from the current adapter's items, which rebuilds
     * the adapter and re-evaluates the sort entry. A true value additionally switches the toolbar
     * to the edit menu first.
     */
    private fun observeLoading(owner: LifecycleOwner) {
        viewModel.loading.observe(owner) {
            if (it) {
                setEditMenu()
            }
            signedAdapter?.let { adapter ->
                showSignedPayTypeList(adapter.getItems())
            }
        }
    }

    /**
     * Sends the current row order of the signed adapter as a list of bind ids. bindId is
     * force-unwrapped, so an item without one throws here. With no items it only logs and returns,
     * and the loading view is never shown.
     */
    private fun reorderList(){
        val onlyPayTypeList = mutableListOf<SortSignInfo>()
        signedAdapter?.getItems()?.forEach {
            onlyPayTypeList.add(SortSignInfo(it.bindId!!))
        }
        if (onlyPayTypeList.isEmpty()) {
            PayLogUtil.logWarnWithTag("PreBackPayTypeListObserver", "onlyPayTypeList size is 0")
            return
        }
        showLoadingView()
        val data = quickPayShareViewModel.extra.value
        val bizExt = data?.bizExt
        // Missing bizExt values fall back to empty strings, so the request is still sent even
        // without an extra.
        val sortSignInfoParam = SortSignInfoParam(bizExt?.countryCode ?: "", bizExt?.processToken ?: "", onlyPayTypeList)
        viewModel.sortSignInfo(sortSignInfoParam).observe(activity) { resource ->
            when (resource.status) {
                // On success the list is refreshed with the sent order and the activity result is
                // set to OK. A refresh broadcast is sent, then edit mode is left and the list is
                // re-rendered. The loading view is hidden 50 ms later.
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("PreBackPayTypeListObserver", "reorderList success")
                    viewModel.refreshPayTypeListAsync(JsonSerializer.toJson(onlyPayTypeList), bizExt?.processToken ?: "")
                    activity.setResult(Activity.RESULT_OK)
                    viewModel.unbindBankAndNotify(activity)
                    RefreshHomeDataInfoObserver.sendRefreshBroadcast(activity)
                    signedAdapter?.getItems()?.let {
                        signedAdapter?.setEditMode(false)
                        setPickupMenu()
                        showSignedPayTypeList(it)
                    }
                    scheduleLoadingDismiss()
                }
                // On failure the synchronous refresh is called with the attempted order and the
                // loading view is dismissed. A toast appears only when both the code and the
                // message are non-empty, and the error codes from PayErrorCodes are passed to the
                // helper.
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        "PreBackPayTypeListObserver",
                        "reorderList error:${resource.code} ${resource.message}"
                    )
                    viewModel.refreshPayTypeList(JsonSerializer.toJson(onlyPayTypeList), bizExt?.processToken ?: "")
                    scheduleLoadingDismiss()
                    if (!resource.code.isNullOrEmpty() && !resource.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(resource.code, resource.message, PayErrorCodes.getCodes())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Edit toolbar: the current menu is replaced by a single confirm item and the support list is
     * dimmed and made unclickable. Confirm sends the order and then rebuilds the normal toolbar.
     * The cancel icon rebuilds the normal toolbar, passes true to the adapter's setEditMode and
     * re-arms the sort entry.
     */
    private fun setEditMenu(){
        val mToolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        mToolbar?.apply {
            menu.clear();
            inflateMenu(R.menu.opay_ft_pay_subscription_opay_paysub_confirm)
            setSupportEditMode(false)
            setOnMenuItemClickListener { item ->
                if(item.itemId == R.id.opay_paysub_menu_confirm){
                    reorderList()
                    setupToolbar()
                }
                // Returning true marks every menu click as handled, including items other than
                // confirm.
                true
            }
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_menu_ic_cancel)
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                setupToolbar()
                signedAdapter?.setEditMode(true)
                setPickupMenu()
            })
        }
    }

    /**
     * Arms the sort text and restores the back arrow. On tap, setSupportEditMode(true) runs first,
     * but setEditMenu then calls setSupportEditMode(false), so the support list ends up dimmed
     * while the signed adapter enters edit mode. The tap does nothing if the toolbar view is
     * missing.
     */
    private fun setPickupMenu(){
        val mToolbar = rootView?.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        val sortTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        sortTextView?.setOnClickListener {
            mToolbar?.let {
                setSupportEditMode(true)
                setEditMenu()
                signedAdapter?.enterEditMode()
            }
        }
        mToolbar?.apply {
            setSupportEditMode(true)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) { finishActivity() })
        }
    }

    /**
     * Has no effect until a support adapter exists. true gives full opacity with clicks on; false
     * gives 0.4 alpha with clicks off.
     */
    private fun setSupportEditMode(isEditing: Boolean){
        val supportRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        supportAdapter?.let {
            it.setClickEnabled(isEditing)
            if(isEditing){
                supportRecyclerView?.alpha = 1.0f
            }else{
                supportRecyclerView?.alpha = 0.4f
            }
        }
    }

    /**
     * Full-screen error state: the loading view and every list, header and the scroll view are
     * hidden at once, and only the error view shows the given status, message and drawable. The
     * retry listener from initViews stays attached to that view.
     */
    private fun showAbnormalStatus(status: Int, message: String, redId: Int) {
        val scrollView = rootView?.findViewById<NestedScrollView>(R.id.opay_paysub_paytypelist_scroll)
        val signedRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        val supportRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_support_list)
        val abnormalView = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_nosigned_view)
        val payTypeListLlAbnormal = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        val quickPayTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay)
        val quickPayDescTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_quick_pay_desc)
        val sortTextView = rootView?.findViewById<TextView>(R.id.opay_paysub_my_sort)
        val signedRecyclerViewTv = rootView?.findViewById<TextView>(R.id.opay_paysub_bind_more_quick_paytype)

        loadingView?.visibility = View.GONE
        quickPayTextView?.visibility = View.GONE
        quickPayDescTextView?.visibility = View.GONE
        sortTextView?.visibility = View.GONE
        signedRecyclerViewTv?.visibility = View.GONE
        scrollView?.visibility = View.GONE
        signedRecyclerView?.visibility = View.GONE
        supportRecyclerView?.visibility = View.GONE
        abnormalView?.let {
            it.visibility = View.GONE
            it.hideAllViews()
        }
        payTypeListLlAbnormal?.let {
            it.visibility = View.VISIBLE
            it.showStatus(status, message, redId)
        }
    }

    private fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Status 0 with the "free pass not open" text and the no-channel drawable. Used for empty data
     * and for error code 20012.
     */
    private fun showFreePassNotOpen() {
        showAbnormalStatus(
            0, activity.getString(R.string.setting_manager_not_open_free_pass),
            R.drawable.opay_ft_pay_subscription_opay_paysub_no_payment_channel
        )
    }

    /**
     * Status 1 with an empty message and -1 for the drawable. The error view decides what to show
     * for it.
     */
    private fun showServerError() {
        showAbnormalStatus(1, "", -1)
    }

    /**
     * Status 2 with an empty message and -1 for the drawable. loadPayTypes calls it before any
     * request is made.
     */
    private fun showNoNetwork() {
        showAbnormalStatus(2, "", -1)
    }

    /**
     * Runs 50 ms later on the current thread's looper, so it lands after the view changes made
     * synchronously in the same callback. With the "DISSMISS_ERROR_TYPE" marker only the loading
     * view is hidden, so an error or empty state just shown keeps the scroll view hidden.
     */
    private fun scheduleLoadingDismiss(errType: String? = null) {
        // 使用 Handler 来延迟关闭加载提示，增加延时处理
        Handler().postDelayed({
            loadingView?.visibility = View.GONE
            if (errType != "DISSMISS_ERROR_TYPE") {
                scrollView?.visibility = View.VISIBLE
            }
        }, 50)
    }

    /**
     * On success with data, the support adapter is rebuilt from its own currentList plus the
     * marketing response and token. Nothing happens if no support adapter exists yet. A null
     * payload or an error is only logged, and the list keeps its plain rendering.
     */
    private fun getMarketingPayTypeMessage(marketingMessageParam: MarketingMessageParam) {
        viewModel.getMarketingMessage(
            marketingMessageParam
        ).observe(activity) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    var payTypeList = resource.data
                    payTypeList?.let {
                        supportAdapter?.let { supportAdapter ->
                            showSupportPayTypeList(
                                supportAdapter.currentList,
                                marketingMessageParam.processToken,
                                it
                            )
                        }
                    } ?: run {
                        PayLogUtil.logWarnWithTag("PreBackPayTypeListObserver", "getMarketingPayTypeMessage is null")
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        "PreBackPayTypeListObserver",
                        "getMarketingPayTypeMessage error:${resource.code} ${resource.message}"
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Shows the loading view and observes the pay-types request. The success branch fills the
     * screen section by section, and the error branch picks an error state and queries the
     * per-country data.
     */
    private fun getPayTypeList(
        lifecycleOwner: LifecycleOwner,
        payTypesParam: PayTypesParam
    ) {

        showLoadingView()

        viewModel.getPayTypes(
            payTypesParam
        ).observe(lifecycleOwner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    SolviLinManager.reportPageShow("PayTypeListActivity", activity.hashCode())
                    // Called on every success before the payload is inspected, including when the
                    // payload is empty.
                    viewModel.updatePayTypesForCountry(
                        payTypesParam.processToken,
                        payTypesParam.countryCode
                    )
                    // noData is true when data is null or both lists are null or empty. In that
                    // case the delayed dismiss keeps the scroll view hidden behind the free-pass
                    // error shown just below. Otherwise the scroll view becomes visible after 50
                    // ms.
                    val noData = resource.data.let { d ->
                        d == null || (d.supportPayments.isNullOrEmpty() && d.userBindPayments.isNullOrEmpty())
                    }
                    scheduleLoadingDismiss(if (noData) "DISSMISS_ERROR_TYPE" else null)
                    resource.data?.let { payTypesInfo ->
                        if (payTypesInfo.supportPayments.isNullOrEmpty()
                            && payTypesInfo.userBindPayments.isNullOrEmpty()
                        ) {
                            showFreePassNotOpen()
                            PayLogUtil.logWarnWithTag(
                                "PreBackPayTypeListObserver",
                                "both list is empty"
                            )
                            // Returns from the observer lambda only, skipping the signed, support
                            // and limit-level handling for this emission.
                            return@observe
                        }

                        // A null or empty bound list gives the "no signed" state. A non-empty list
                        // shows the header and the list, and reports the bound payment codes
                        // joined with ';' (for example "A;B"). The report is made only when an
                        // extra is present, with a null token sent as an empty string.
                        payTypesInfo.userBindPayments?.let {
                            if (it.isEmpty()) {
                                PayLogUtil.logWarnWithTag(
                                    "PreBackPayTypeListObserver",
                                    "signedPayTypeList list is empty"
                                )
                                showNoSignedPayTypes()
                            } else {
                                showQuickPayEntry()
                                onSignedPayTypesLoaded(it)
                                val extra = quickPayShareViewModel.extra.value
                                if (extra != null) {
                                    viewModel.addPayType(
                                        extra.bizExt.pkgNameByBusiness,
                                        extra.token ?: "",
                                        it.map { item -> item.paymentCode }.joinToString(
                                            ";"
                                        )
                                    )
                                }
                            }
                        } ?: run {
                            PayLogUtil.logWarnWithTag(
                                "PreBackPayTypeListObserver",
                                "signedPayTypeList list is null"
                            )
                            showNoSignedPayTypes()
                        }

                        // The support list is handled independently of the signed list. When
                        // non-empty, the plain list is shown first and the marketing request
                        // follows with the same processToken and country code.
                        payTypesInfo.supportPayments?.let {
                            if (it.isEmpty()) {
                                PayLogUtil.logWarnWithTag(
                                    "PreBackPayTypeListObserver",
                                    "supportPayTypeList list is empty"
                                )
                                hideBindMoreQuickPayType()
                                hideSupportPayTypeList()
                            } else {
                                showBindMoreQuickPayType()
                                resetSupportListState(it)
                                val markParam = MarketingMessageParam(
                                    payTypesParam.processToken,
                                    BizHelper.getAppCashierCode(),
                                    BizHelper.getAppPayScene(),
                                    payTypesParam.countryCode
                                )
                                this.getMarketingPayTypeMessage(markParam)
                            }
                        } ?: run {
                            PayLogUtil.logWarnWithTag(
                                "PreBackPayTypeListObserver",
                                "supportPayTypeList list is null"
                            )
                            hideSupportPayTypeList()
                        }
                        // The limit level is written through a cast to MutableLiveData, which
                        // holds only if the view model exposes that type. When it is absent, only
                        // a warning is logged.
                        payTypesInfo.singlePaymentLimitLevel?.let {
                            (viewModel.singlePaymentLimitLevels as MutableLiveData<Any?>).value = it
                        } ?: run {
                            PayLogUtil.logWarnWithTag(
                                "PreBackPayTypeListObserver",
                                "singlePaymentLimitLevel list is null"
                            )
                        }

                    } ?: run {
                        PayLogUtil.logWarnWithTag(
                            "PreBackPayTypeListObserver",
                            "data list is null"
                        )
                        showFreePassNotOpen()
                    }
                }
                // Code "20012" maps to the free-pass-not-open state and any other code to the
                // server error state. The page-show report is sent in both the success and error
                // branches.
                Status.ERROR -> {
                    SolviLinManager.reportPageShow(
                        "PayTypeListActivity",
                        activity.hashCode()
                    )
                    PayLogUtil.logWarnWithTag(
                        "PreBackPayTypeListObserver",
                        "getSupportPayTypesList error:${resource.code} ${resource.message}"
                    )
                    if(resource.code == "20012"){
                        showFreePassNotOpen()
                    }else{
                        showServerError()
                    }
                    viewModel.queryPayTypesForCountry(
                        payTypesParam.processToken,
                        payTypesParam.countryCode
                    )
                    // The marker keeps the scroll view hidden under the error state when the
                    // dismiss runs.
                    scheduleLoadingDismiss("DISSMISS_ERROR_TYPE")
                }
                else -> {}
            }
        }
    }

    /**
     * The sort entry is armed only when the view model is not loading and more than one item
     * exists. A new adapter with a new touch helper is then attached, replacing the previous one.
     */
    private fun showSignedPayTypeList(signedPayTypeList: List<UserBindPayment>) {
        if(viewModel.loading.value != true  && signedPayTypeList.size > 1){
            setPickupMenu()
        }
        // The row click reports the tapped payment code with the business package name and token,
        // empty when absent. It then publishes the item through userBindPayment for whoever
        // observes it.
        signedAdapter = SignedPayTypeAdapter(viewModel) {
         var pkgNameByBusiness =  quickPayShareViewModel.extra.value?.bizExt?.pkgNameByBusiness ?: ""
         viewModel.sendPayTypeCheck(
            pkgNameByBusiness, it?.paymentCode ?: "", quickPayShareViewModel.extra.value?.token ?: ""
        )
            viewModel.userBindPayment.value = it

        }
        val signedRecyclerView = rootView?.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        signedRecyclerView?.let {
            UiHelper.disableScroll(it)
            signedAdapter?.getItemTouchHelper()?.attachToRecyclerView(it)
            it.adapter = signedAdapter
            (it.adapter as SignedPayTypeAdapter).submitList(signedPayTypeList)
        }
    }

    /**
     * Without a network it shows the no-network state and sends no request. When the shared extra
     * or its bizExt is still null it returns without a request or any state change.
     */
    fun loadPayTypes(lifecycleOwner: LifecycleOwner) {
        if (!NetworkUtils.isNetworkConnected(AppContext.appContextHolder.getAppContext())) {
            showNoNetwork()
            return
        }
        quickPayShareViewModel.extra.value?.bizExt?.let {
            val payTypesParam = PayTypesParam(
                it.processToken,
                BizHelper.getAppCashierCode(),
                BizHelper.getAppPayScene(),
                it.countryCode,
                it.currency ?: "",
                BizHelper.getHostPlatform()
            )
            getPayTypeList(lifecycleOwner, payTypesParam)
        }
    }

    /**
     * The order matters: initViews must cache the loading and scroll views before loadPayTypes
     * shows or hides them. setupToolbar needs the shared extra to be present already to load its
     * menu.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupToolbar()
        observeLoading(owner)
        initViews(owner)
        loadPayTypes(owner)
    }

    /**
     * Posts a final dismiss of the loading view 50 ms later and clears the error view's contents.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        scheduleLoadingDismiss()
        val payTypeListLlAbnormal = rootView?.findViewById<AbnormalView>(R.id.opay_paysub_paytypelist_abnormal_view)
        payTypeListLlAbnormal?.hideAllViews()
    }
}
