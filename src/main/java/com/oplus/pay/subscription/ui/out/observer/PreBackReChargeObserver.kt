/*
 * Drives a paged list of coin records tied to an activity's lifecycle. onCreate registers a
 * broadcast receiver, builds the list header and adapter, wires the LiveData observers, requests
 * the first page, hooks up pull-to-load-more and asks the view model to cancel auto-renew. Pages
 * of up to 20 records from viewModel.loadCoCoinDetail are appended to coinDetailList, which the
 * adapter shares, and a footer tip is added once a page comes back short. A payResult of true
 * clears the list and paging state and reloads from the first page, and the retry buttons on the
 * error views reuse that path. The activity is held only through a SoftReference, so steps that
 * need it fetch it and skip their work when it is gone.
 */
package com.oplus.pay.subscription.ui.out.observer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.coui.appcompat.button.COUIButton
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.response.CoCoinDetailResponse
import com.oplus.pay.subscription.model.response.CoCoinInfo
import com.oplus.pay.subscription.broadcast.RechargeBroadCastReceiver
import com.oplus.pay.subscription.ui.pullfresh.DefaultFooter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.ui.recharge.CoCoinReChangeBillActivity
import com.oplus.pay.subscription.ui.recharge.RefundProcessViews
import com.oplus.pay.subscription.ui.recharge.adapter.CoinPullDownRefreshAdapter
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import app.scroll.BounceCallback
import app.scroll.GestureCallback
import app.scroll.ScrollBoundaryChecker
import app.widget.DebouncedClickListener
import account.CoCoinDetailParam
import solvilin.SolviLinManager
import button.ButtonHelper
import network.NetworkUtils
import java.lang.ref.SoftReference

/**
 * @description: pre back recharge observer
 */
class PreBackReChargeObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: CoCoinDetailViewModel,
    private val viewWrapper: RefundProcessViews,
    private val subscriptionViewModel: SubscriptionViewModel
) : CompatAabLifeLifecycle() {

    companion object {
        private const val TAG = "ReChargeObserver"
    }

    /**
     * The adapter receives this same list instance in initListView, so every change here must be
     * followed by notifyDataSetChanged. Its last element also supplies the paging timestamp.
     */
    private val coinDetailList: ArrayList<CoCoinInfo> = ArrayList<CoCoinInfo>()
    /**
     * Created on first access without synchronization, which relies on main-thread use.
     * Registration and unregistration both go through getRechargeReceiver, so they act on the same
     * instance.
     */
    private val rechargeBroadCastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        RechargeBroadCastReceiver(viewModel)
    }
    /**
     * Created once, on the first showAbnormalView, and then reused so that hideAbnormalViews and
     * onDestroy remove the same instance that was added.
     */
    private var layoutChangeListener: HeaderLayoutChangeListener? = null
    private var adapter: CoinPullDownRefreshAdapter? = null
    /**
     * Set to true only after a successful payment. finishActivity reports RESULT_OK only in that
     * case; null or false leave the result unset.
     */
    private var resultOk: Boolean? = null
    /**
     * Null requests the first page. It is set from the last record before each later request and
     * reset to null when a payment succeeds.
     */
    private var pageTimestamp: Long? = null

    /**
     * initListView must run before the observers and the first load, because buildHeadView fills
     * in viewWrapper.titleView, emptyView and alternateAbnormalView, which the load callbacks and
     * abnormal views write to.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerRechargeReceiver()
        initListView()
        initObservers(owner)
        loadCoCoinByPage(owner)
        initPullRefresh(owner)
        initListLayout()
        cancelAutoRenewIfNeeded()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Undoes what onCreate and showAbnormalView set up. If the activity has already been cleared
     * from the SoftReference, the unregister step is skipped.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        viewWrapper.abnormalView?.hideAllViews()
        viewWrapper.alternateAbnormalView?.hideAllViews()
        layoutChangeListener?.let {
            viewWrapper.emptyView?.removeOnLayoutChangeListener(it)
        }
        activityRef.get()?.unregisterReceiver(getRechargeReceiver())
    }

    /**
     * onFling returns true for every input. An instance is set as the bounce layout's
     * eventForwardingHelper in initPullRefresh.
     */
    class AlwaysForwardTouchHelper : GestureCallback {
        override fun onFling(
            duration: Float,
            velocityX: Float,
            velocityY: Float,
            accelerationY : Float
        ): Boolean {
            return true
        }
    }

    /**
     * Attached to the header view (emptyView) while an abnormal state is shown, and stretches that
     * header to the content view's height. It holds its targets through SoftReferences, so it
     * keeps none of them strongly reachable.
     */
    private class HeaderLayoutChangeListener(
        private val activityRef: SoftReference<FragmentActivity>,
        private val contentLayoutRef: SoftReference<View>,
        private val abnormalViewRef: SoftReference<AbnormalView>,
    ) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Nothing is done once the content view has been collected.
            val contentLayout = contentLayoutRef.get() ?: return
            // Example: content is 1200 px tall and the header's params height is WRAP_CONTENT
            // (-2), so the height is set to 1200 and applied 100 ms later. Because emptyLp is the
            // view's own params object, the new height is visible at once, and later layout passes
            // find the heights equal and post nothing more.
            if (contentLayout.height != view.layoutParams.height) {
                PayLogUtil.logInfoWithTag(TAG, "onLayoutChange change layout size")
                val emptyLp: ViewGroup.LayoutParams = view.layoutParams
                emptyLp.height = contentLayout.height
                // Handler() binds to the calling thread's looper, here the main thread. Posting
                // moves the params reassignment out of the current layout callback.
                Handler().postDelayed({
                    applyLayoutParams(view, emptyLp)
                }, 100)
            }
        }

        private fun applyLayoutParams(
            view: View,
            viewParams: ViewGroup.LayoutParams
        ) {
            val activity = activityRef.get()
            // The new params are applied, and the header's alternate abnormal view shown, when the
            // reference is empty or the activity is not finishing.
            if (activity == null || !activity.isFinishing) {
                view.layoutParams = viewParams
                abnormalViewRef.get()?.visibility = View.VISIBLE
            }
        }
    }

    private fun finishActivity() {
        val activity = activityRef.get()
        activity?.apply {
            val intent = Intent()
            if (resultOk == true) {
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * Both observers are registered with the activity's owner, so they only receive updates while
     * it is active.
     */
    private fun initObservers(owner: LifecycleOwner) {
        // A loading value of true closes the screen through finishActivity.
        viewModel.loading.observe(owner, {
            if (it == true) {
                finishActivity()
            }
        })

        // A payResult of true resets paging and the list and reloads the first page. Both true and
        // false are consumed by writing Pair(null, null), which this observer then meets in the
        // else branch, so one result is handled only once.
        viewModel.payResult.observe(owner, {
            when (it?.first) {
                true -> {
                    pageTimestamp = null
                    viewModel.payResult.value = Pair(null, null)
                    viewModel.completed.value = true
                    resultOk = true
                    coinDetailList.clear()
                    adapter?.notifyDataSetChanged()
                    loadCoCoinByPage(owner)
                }
                false -> {
                    viewModel.payResult.value = Pair(null, null)
                }
                else -> {
                    // do nothing
                }
            }
        })
    }

    private fun getRechargeReceiver() :BroadcastReceiver{
        return rechargeBroadCastReceiver
    }

    /**
     * Listens only for the response action string. The newer-SDK branch passes
     * RECEIVER_NOT_EXPORTED.
     */
    private fun registerRechargeReceiver() {
        val activity = activityRef.get()
        activity?.apply {
            val filter = IntentFilter()
            filter.addAction("nearme.pay.response")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(getRechargeReceiver(), filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(getRechargeReceiver(), filter)
            }
        }
    }

    /**
     * Serves both the first load and load-more. When offline, it shows the network view (only
     * while the list is empty), shows a toast, stops the refresh spinner 50 ms later and returns
     * without touching pageTimestamp.
     */
    private fun loadCoCoinByPage(owner: LifecycleOwner) {
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            showNetIssueView()
            ToastUtil.showToast(com.oplus.pay.R.string.net_error)
            Handler().postDelayed({
                stopRefresh()
            }, 50)
            return
        }

        // With nothing loaded yet, rootLayout is shown; scheduleVisibilityUpdate hides it again
        // 300 ms after the response arrives.
        if (coinDetailList.size == 0) {
            showEmptyLayout()
        } else {
            // The next page is keyed on the last item's recordTimestamp. An empty list leaves
            // pageTimestamp as it is, which is null after a reset, so the first page is requested.
            pageTimestamp = coinDetailList.last().recordTimestamp
        }
        // loadSize "20" pairs with the size < 20 check in onCoinDetailLoaded, so the two must
        // change together. A missing countryCode is sent as an empty string.
        val param = CoCoinDetailParam(
            processToken = viewModel.subscriptionExtra.value?.bizExt?.processToken,
            lastRecordTimeStamp = pageTimestamp,
            loadSize = "20",
            countryCode = viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
        )
        // Each call observes a fresh LiveData, and only SUCCESS and ERROR are acted on.
        viewModel.loadCoCoinDetail(param).observe(owner, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    SolviLinManager.reportPageShow("RechargeActivity", activityRef.get()?.hashCode()?: 0)
                    stopRefresh()
                    scheduleVisibilityUpdate()
                    // The balance text is replaced only by a non-null value; otherwise the text
                    // from updateBalanceText or an earlier page stays.
                    if (it.data?.balance != null) {
                        viewWrapper.titleView?.text = it.data?.balance
                    } else {
                        PayLogUtil.logWarnWithTag(TAG, "balance is null")
                    }
                    // An empty page ends paging: refreshCoinList either shows the no-content view
                    // or adds the end-of-list footer.
                    if (it.data?.detailList.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "response.data?.detailList.isNullOrEmpty()")
                        refreshCoinList()
                    } else {
                        onCoinDetailLoaded(it)
                    }
                }

                Status.ERROR -> {
                    SolviLinManager.reportPageShow("RechargeActivity", activityRef.get()?.hashCode()?: 0)
                    PayLogUtil.logInfoWithTag(TAG, "code:${it.code} msg:${it.message}")
                    scheduleVisibilityUpdate()
                    stopRefresh()
                    // This has no effect once records are listed, so a failed load-more leaves the
                    // existing list in place.
                    showErrorAbnormalView()
                    // When the error code equals PaymentResultCode.code, the footer tip is added
                    // instead of showing the network-error toast.
                    if (PaymentResultCode.code == it.code) {
                        addFooterViewDelayed(true)
                    } else {
                        ToastUtil.showToast(com.oplus.pay.R.string.net_error)
                    }
                }
                else -> {
                    // do nothing
                }
            }
        })
    }

    /**
     * Inflates the list header and stores its title, buttons and alternate abnormal view in
     * viewWrapper; the header itself becomes emptyView. It seeds the balance text through
     * updateBalanceText before returning.
     */
    private fun buildHeadView(parent: ViewGroup, activity: ComponentActivity): View {
        val headerView = activity.layoutInflater.inflate(
            com.oplus.pay.R.layout.opay_ft_pay_subscription_opay_paysub_cocoin_detail_header,
            parent,
            false
        )
        with(headerView) {
            viewWrapper.titleView =
                this.findViewById<TextView>(com.oplus.pay.R.id.opay_paysub_recharge_cocoin_balance)
            viewWrapper.actionButton =
                this.findViewById<COUIButton>(com.oplus.pay.R.id.opay_paysub_recharge_start_recharge)
            viewWrapper.footerButton =
                this.findViewById<COUIButton>(com.oplus.pay.R.id.opay_paysub_cocoin_refund)
            viewWrapper.footerButton?.apply {
                ButtonHelper(this, 5)
                val sameWidthLayoutParams = this.layoutParams
                // The footer button gets a fixed width of 220 dp, converted to pixels for this
                // activity.
                sameWidthLayoutParams.width =
                    DisplayUtil.dpToPx(activity, 220f)
                this.layoutParams = sameWidthLayoutParams
                // The China flavor shows the footer button and gives the action button no bottom
                // margin; other flavors hide it and give the action button 24 dp instead.
                if (BizHelper.isFlavorChina()) {
                    visibility = View.VISIBLE
                    setButtonBottomMargin(0F)
                } else {
                    visibility = View.GONE
                    setButtonBottomMargin(24F)
                }
            }
            viewWrapper.alternateAbnormalView =
                this.findViewById(com.oplus.pay.R.id.opay_paysub_cocoin_abnormal_view)
            viewWrapper.emptyView = this
            viewWrapper.alternateAbnormalView?.setOperateClickListener(object :
                AbnormalView.OperateClickListener {
                override fun onOperateClick() {
                    // showAbnormalView turned load-more off, so the retry turns it back on before
                    // reloading.
                    viewWrapper.bounceLayout?.supportLoadMore = true
                    // Retrying reuses the successful-payment path, which clears and reloads the
                    // list; resultOk is kept as it was, since nothing was paid.
                    val previousResult = resultOk
                    viewModel.payResult.value = Pair(true, "")
                    resultOk = previousResult
                }
            })
            // Clicks are debounced to 500 ms, so a quick double tap starts only one availability
            // check.
            viewWrapper.actionButton?.setOnClickListener(DebouncedClickListener(500L) {
                startRecharge()
            })
            // Queries the order status and then opens the bill screen with a RefundExtra. A
            // missing token is sent as an empty string.
            viewWrapper.footerButton?.setOnClickListener(DebouncedClickListener(500L) {
                val appCode = AppRuntime.getAppContext().packageName
                val token = viewModel.subscriptionExtra.value?.token ?: ""
                viewModel.queryOrderStatus(appCode, token)
                val activity = activityRef.get()
                activity?.let {
                    val extra = RefundExtra(
                        viewModel.subscriptionExtra.value?.bizExt,
                        viewModel.subscriptionExtra.value?.token
                    )
                    CoCoinReChangeBillActivity.start(it, extra, subscriptionViewModel.menuExtra.value)
                }
            })

            updateBalanceText()
            return this
        }
    }

    /**
     * The header is added before the adapter is set, which older ListView versions require.
     */
    private fun initListView() {
        activityRef.get()?.let { activity ->
            viewWrapper.listView?.apply {
                clipToPadding = false
                overScrollMode = View.OVER_SCROLL_NEVER
                addHeaderView(buildHeadView(this, activity))
                // The adapter receives coinDetailList itself rather than a copy, which is why
                // later code only mutates the list and notifies.
                this@PreBackReChargeObserver.adapter = CoinPullDownRefreshAdapter(
                    activity,
                    coinDetailList,
                    subscriptionViewModel.menuExtra.value,
                    viewModel.subscriptionExtra.value
                )
                adapter = this@PreBackReChargeObserver.adapter
                setBackgroundResource(com.oplus.pay.R.drawable.coui_list_preference_bg)
                ViewCompat.setNestedScrollingEnabled(this, true)
            }
        }
    }

    /**
     * Hides the loading footer under the list by pulling the container up with a negative bottom
     * margin. Example: loading height 60, top padding 12, bottom padding 12 gives a margin of -72
     * and a drag threshold of 84. The cast requires container to be non-null with FrameLayout
     * params.
     */
    private fun initListLayout() {
        with(viewWrapper) {
            listView?.apply {
                clipToPadding = false
                val dragFooterParams =
                    container?.layoutParams as FrameLayout.LayoutParams
                val viewPagerHeight =
                    this.resources.getDimensionPixelSize(com.oplus.pay.R.dimen.opay_ft_pay_subscription_opay_paysub_default_footer_loading_height)
                val viewPagerTopMargin =
                    this.resources.getDimensionPixelOffset(com.oplus.pay.R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_top_padding)
                val viewPagerBottomMargin =
                    this.resources.getDimensionPixelOffset(com.oplus.pay.R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_bottom_padding)
                val footerMaxDrag =
                    this.resources.getDimensionPixelOffset(com.oplus.pay.R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_down_fragment_max_drag_distance)
                dragFooterParams.bottomMargin = -(viewPagerHeight + viewPagerTopMargin)
                setPadding(0, 0, 0, 0)
                bounceLayout?.mDragDistanceThreshold =
                    viewPagerHeight + viewPagerBottomMargin + viewPagerTopMargin
                bounceLayout?.mMaxDragDistance = footerMaxDrag
                smoothScrollByOffset(0)
            }
        }
    }

    /**
     * Passes the current subscription fields to isPayAvailable, using empty strings for any
     * missing value.
     */
    private fun startRecharge() {
        activityRef.get()?.let { activity ->
            viewModel.isPayAvailable(
                activity,
                viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                viewModel.subscriptionExtra.value?.bizExt?.currency ?: "",
                viewModel.subscriptionExtra.value?.kbPartnerCode ?: "",
                viewModel.subscriptionExtra.value?.token ?: ""
            )
        }
    }

    /**
     * Acts only while the list has no footer. Load-more is switched off at once, and the tip is
     * added after 300 ms, or immediately when withDelay is false.
     */
    private fun addFooterViewDelayed(withDelay: Boolean = true) {
        val activity = activityRef.get() ?: return
        if ((viewWrapper.listView?.footerViewsCount ?: 0) <= 0) {
            PayLogUtil.logInfoWithTag(TAG, "addFootView")
            val delayTime = if (withDelay) 300L else 0L
            viewWrapper.bounceLayout?.supportLoadMore = false
            Handler().postDelayed({
                addFooterTipView(activity)
            }, delayTime)
        }
    }

    /**
     * Inflates the bottom tip row, sets its text and appends it as a ListView footer.
     */
    private fun addFooterTipView(activity: FragmentActivity) {
        viewWrapper.listView?.apply {
            val footerView =
                LayoutInflater.from(activity).inflate(
                    com.oplus.pay.R.layout.opay_ft_pay_subscription_opay_paysub_list_common_bottomview,
                    this, false
                )
            val footerTv = footerView.findViewById<TextView>(com.oplus.pay.R.id.opay_paysub_list_common_text)
            footerTv.text = activity.getString(com.oplus.pay.R.string.opay_paysub_last_year_kebi_record_tips)
            addFooterView(footerView)
        }
    }

    /**
     * Converts the dp value to pixels and writes it as the action button's bottom margin.
     */
    private fun setButtonBottomMargin(marginBottom: Float) {
        val actionButton = viewWrapper.actionButton
        actionButton?.let {
            val params = it.layoutParams as? LinearLayout.LayoutParams
            params?.apply {
                this.bottomMargin = DisplayUtil.dpToPx(it.context, marginBottom)
            }
            it.layoutParams = params
        }
    }

    /**
     * Returns early whenever records are listed, so an empty or error state never replaces loaded
     * data. Otherwise it hides the full-screen abnormal view, stretches the content view, shows
     * the status on the header's own abnormal view, and attaches the height listener to emptyView.
     * Callers pass 1 for errors and 0 for no content.
     */
    private fun showAbnormalView(status: Int, errorMessage: String = "", rcmdImgRes: Int = -1) {
        if (coinDetailList.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(TAG, "showAbnormalView coinDetailList.isNotEmpty()")
            return
        }
        viewWrapper.abnormalView?.apply {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.bounceLayout?.supportLoadMore = false
        viewWrapper.contentView?.apply {
            val lp = this.layoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.layoutParams = lp
            visibility = View.VISIBLE
        }
        if (layoutChangeListener == null) {
            layoutChangeListener = HeaderLayoutChangeListener(
                activityRef,
                SoftReference(viewWrapper.contentView),
                SoftReference(viewWrapper.alternateAbnormalView)
            )
        }
        viewWrapper.alternateAbnormalView?.showStatus(status, errorMessage, rcmdImgRes)
        // requestLayout forces a layout pass, so the listener runs at least once and sizes the
        // header.
        viewWrapper.emptyView?.apply {
            addOnLayoutChangeListener(layoutChangeListener)
            this.requestLayout()
        }
    }

    private fun showErrorAbnormalView() {
        showAbnormalView(1)
    }

    /**
     * Appends the page and adds the footer when fewer than 20 records come back. The footer is
     * added without delay on the first page, where pageTimestamp is still null: a first page of 7
     * gets an immediate footer, while a full page of 20 gets none.
     */
    private fun onCoinDetailLoaded(resource: Resource<CoCoinDetailResponse>) {
        resource.data?.detailList?.let {
            coinDetailList.addAll(it)
            if (it.size < 20) {
                // No More Data
                addFooterViewDelayed(pageTimestamp != null)
            }
            hideAbnormalViews()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows status 0 with the no-content text and image on the header's abnormal view.
     */
    private fun showNoContentView() {
        val emptyView = AppRuntime.getAppContext().getString(com.oplus.pay.R.string.opay_paysub_no_content)
        showAbnormalView(0, emptyView, com.oplus.pay.R.drawable.opay_ft_pay_subscription_opay_paysub_no_content_detail)
    }

    /**
     * Unlike showAbnormalView, this uses the full-screen abnormal view with status 2 and hides the
     * content view, again only while the list is empty. Its retry keeps resultOk unchanged, as the
     * header retry does.
     */
    private fun showNetIssueView() {
        if (coinDetailList.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(TAG, "showNetIssueView coinDetailList.isNotEmpty()")
            return
        }
        viewWrapper.contentView?.visibility = View.GONE
        viewWrapper.frameLayout?.visibility = View.VISIBLE
        viewWrapper.abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(2)
            setOperateClickListener(object : AbnormalView.OperateClickListener {
                override fun onOperateClick() {
                    val previousResult = resultOk
                    viewModel.payResult.value = Pair(true, "")
                    resultOk = previousResult
                }
            })
        }
    }

    /**
     * Reverses showAbnormalView: it hides both abnormal views, detaches the height listener, and
     * returns the header and content view to WRAP_CONTENT so the list lays out by its rows.
     */
    private fun hideAbnormalViews() {
        viewWrapper.alternateAbnormalView?.apply {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.abnormalView?.apply {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.emptyView?.apply {
            removeOnLayoutChangeListener(layoutChangeListener)
            val emptyLp: ViewGroup.LayoutParams = this.layoutParams
            emptyLp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.layoutParams = emptyLp
        }
        viewWrapper.contentView?.apply {
            if (!isVisible) {
                visibility = View.VISIBLE
            }
            val lp: ViewGroup.LayoutParams = this.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.layoutParams = lp
        }
    }

    private fun stopRefresh() {
        viewWrapper.bounceLayout?.setRefreshCompleted()
    }

    /**
     * Called when a page comes back empty. With no records at all, the no-content view is shown;
     * otherwise the end of the data was reached and the footer tip is added.
     */
    private fun refreshCoinList() {
        if (coinDetailList.size == 0) {
            PayLogUtil.logWarnWithTag(TAG, "getRemoteCoinList size is 0")
            showNoContentView()
        } else {
            addFooterViewDelayed(true)
        }
    }

    /**
     * 300 ms after a response, hides rootLayout (shown by showEmptyLayout) and shows frameLayout.
     */
    private fun scheduleVisibilityUpdate() {
        Handler().postDelayed({
            updateLayoutVisibility()
        }, 300)
    }

    private fun updateLayoutVisibility() {
        viewWrapper.rootLayout?.visibility = View.GONE
        viewWrapper.frameLayout?.visibility = View.VISIBLE
    }

    private fun showEmptyLayout() {
        viewWrapper.rootLayout?.visibility = View.VISIBLE
    }

    /**
     * Uses the bounce layout's first child as the scroll target and attaches a DefaultFooter to
     * the container. Each load-more gesture calls loadCoCoinByPage, which pages from the last
     * record.
     */
    private fun initPullRefresh(owner: LifecycleOwner) {
        viewWrapper.bounceLayout?.let {
            it.setScrollTarget(ScrollBoundaryChecker(), it.getChildAt(0))
            it.attachLoadingView(
                DefaultFooter(AppRuntime.getAppContext()),
                viewWrapper.container
            )
            it.eventForwardingHelper = AlwaysForwardTouchHelper()
            it.bounceCallBack = object : BounceCallback {
                override fun onLoadMore() {
                    PayLogUtil.logInfoWithTag(TAG, "startRefresh")
                    loadCoCoinByPage(owner)
                }
            }
        }
    }

    /**
     * Shows lastToken, or "0.00" when it has no value, until a response supplies the balance.
     */
    private fun updateBalanceText() {
        viewWrapper.titleView?.text = viewModel.lastToken.value ?: "0.00"
    }

    /**
     * Runs on every onCreate, but only when subscriptionExtra has a value; a missing token is sent
     * as an empty string.
     */
    private fun cancelAutoRenewIfNeeded() {
        viewModel.subscriptionExtra.value?.let {
            val appCode = AppRuntime.getAppContext().packageName
            val token = it.token
            viewModel.cancelAutoRenew(appCode, token ?: "")
        }
    }
}
