/*
 * Drives a coin balance and record list screen as a lifecycle observer: onCreate wires the header,
 * list, observers, receiver and pull-to-load layout, then requests the first page. Pages of up to
 * 20 records are fetched using the timestamp of the last loaded record as a cursor, and are
 * appended to coinDetailList, which the adapter shows. A payResult whose first element is true
 * acts as a reload signal: it resets the cursor and list, reloads from the first page and marks
 * the result as OK for when the screen finishes. While nothing is loaded, error and empty states
 * appear either in a standalone abnormal view or in one inside the list header, which is stretched
 * to the content height.
 */
package com.oplus.pay.subscription.observer

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.content.Context
import android.content.Intent
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.broadcast.RechargeBroadCastReceiver
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.CoCoinDetailResponse
import com.oplus.pay.subscription.model.response.CoCoinInfo
import com.oplus.pay.subscription.ui.pullfresh.DefaultFooter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.ui.recharge.CoCoinReChangeBillActivity
import com.oplus.pay.subscription.ui.recharge.RefundProcessViews
import com.oplus.pay.subscription.ui.recharge.adapter.CoinPullDownRefreshAdapter
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import account.CoCoinDetailParam
import solvilin.SolviLinManager
import button.ButtonHelper
import network.NetworkUtils
import app.scroll.BounceCallback
import app.scroll.ScrollBoundaryChecker
import app.widget.DebouncedClickListener
import java.lang.ref.SoftReference

/**
 * Holds the activity only through a SoftReference, so every use goes through activityRef.get() and
 * handles a null activity by skipping its work.
 */
class ReChargeObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: CoCoinDetailViewModel,
    private val viewWrapper: RefundProcessViews,
    private val subscriptionViewModel: SubscriptionViewModel
) : CompatAabLifeLifecycle() {

    companion object {
        private const val TAG = "ReChargeObserver"
    }

    /**
     * Stays null until setupList runs, so the ?. notifications before that do nothing.
     */
    private var adapter: CoinPullDownRefreshAdapter? = null

    /**
     * Holds every record loaded so far, in load order, and is changed in place. While it is
     * non-empty, the error and empty states may not replace the list.
     */
    private val coinDetailList = arrayListOf<CoCoinInfo>()

    /**
     * Paging cursor: null requests the first page; otherwise it holds the recordTimestamp of the
     * last loaded record. A reload through payResult resets it to null.
     */
    private var lastTimestamp: Long? = null


    /**
     * Created once on first use, so registerReceiver and onDestroy pass the same instance to
     * register and unregister. NONE skips synchronization, so it must only be touched from one
     * thread.
     */
    private val rechargeReceiver by lazy(LazyThreadSafetyMode.NONE) { RechargeBroadCastReceiver(viewModel) }

    private fun getRechargeReceiver(): BroadcastReceiver {
        return rechargeReceiver
    }

    /**
     * Built on the first showAbnormalView call and reused after that. hideAbnormalViews detaches
     * it from the header again.
     */
    private var layoutChangeListener: LayoutHeightSync? = null

    /**
     * Inflates the list header without attaching it and stores its balance text, recharge button,
     * refund button and inner abnormal view in viewWrapper. It also wires their clicks, and the
     * header itself becomes viewWrapper.emptyView.
     */
    private fun buildHeadView(viewGroup: ViewGroup, componentActivity: ComponentActivity): View {
        val view = componentActivity.layoutInflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_cocoin_detail_header,
            viewGroup,
            false
        )
        viewWrapper.titleView = view.findViewById(R.id.opay_paysub_recharge_cocoin_balance)
        viewWrapper.actionButton = view.findViewById(R.id.opay_paysub_recharge_start_recharge)
        viewWrapper.footerButton = view.findViewById(R.id.opay_paysub_cocoin_refund)
        viewWrapper.footerButton?.apply {
            ButtonHelper(this, 5)
            val layoutParams = layoutParams
            layoutParams.width = DisplayUtil.dpToPx(componentActivity, 220f)
            this.layoutParams = layoutParams
            // The refund button shows only for the China flavor. The recharge button's bottom
            // margin is then 0dp, and 24dp otherwise; this relies on actionButton having been
            // looked up above.
            setVisibility(if (BizHelper.isFlavorChina()) {
                setButtonBottomMargin(0f)
                View.VISIBLE
            } else {
                setButtonBottomMargin(24f)
                View.GONE
            })
        }
        viewWrapper.alternateAbnormalView = view.findViewById(R.id.opay_paysub_cocoin_abnormal_view)
        viewWrapper.emptyView = view
        viewWrapper.alternateAbnormalView?.setOperateClickListener(
            object : AbnormalView.OperateClickListener {
                // Re-enables load more and triggers a full reload by posting true to payResult.
                // setValue runs the active observer at once, which sets resultOk to true, so the
                // old value is restored right after; a retry therefore does not make the activity
                // finish with RESULT_OK.
                override fun onOperateClick() {
                    viewWrapper.bounceLayout?.supportLoadMore = true
                    val previousResult = resultOk
                    viewModel.payResult.value = Pair(true, "")
                    resultOk = previousResult
                }
            })
        viewWrapper.actionButton?.setOnClickListener(DebouncedClickListener(500L) {
            startRecharge()
        })
        viewWrapper.footerButton?.setOnClickListener(DebouncedClickListener(500L) {
            // Queries the order status first, then opens the bill screen with the biz extension
            // and token, but only if the activity still exists. A missing token is sent as an
            // empty string.
            val packageName = AppContext.getAppContext().packageName
            val token = viewModel.subscriptionExtra.value?.token
            viewModel.queryOrderStatus(packageName, token ?: "")
            val activity = activityRef.get()
            if (activity != null) {
                val subscriptionExtra = viewModel.subscriptionExtra.value
                val extra = RefundExtra(
                    subscriptionExtra?.bizExt,
                    token = viewModel.subscriptionExtra.value?.token
                )
                CoCoinReChangeBillActivity.start(
                    activity,
                    extra,
                    subscriptionViewModel.menuExtra.value
                )
            }
        })
        // Shows lastToken, or "0.00", before any page arrives; a loaded balance later overwrites
        // it.
        updateBalanceText()
        return view
    }

    private fun updateBalanceText() {
        viewWrapper.titleView?.text =
            viewModel.lastToken.value ?: "0.00"
    }

    /**
     * Needs both the activity and viewWrapper.listView; without either, nothing is set up and
     * adapter stays null. The header is added before the adapter is attached, the order ListView
     * requires on older platform levels.
     */
    private fun setupList() {
        val activity = activityRef.get() ?: return
        val list = viewWrapper.listView ?: return
        list.clipToPadding = false
        list.overScrollMode = View.OVER_SCROLL_NEVER
        list.addHeaderView(buildHeadView(list, activity))

        // Given coinDetailList itself, because later code only changes that list and calls
        // notifyDataSetChanged.
        adapter = CoinPullDownRefreshAdapter(
            activity,
            coinDetailList,
            subscriptionViewModel.menuExtra.value,
            viewModel.subscriptionExtra.value
        )
        list.adapter = adapter
        list.setBackgroundResource(R.drawable.coui_list_preference_bg)
        ViewCompat.setNestedScrollingEnabled(list, true)
    }

    /**
     * Sets RESULT_OK only when resultOk is true. With null or false, the activity finishes without
     * setResult, so its caller sees the default result.
     */
    private fun finishActivity() {
        activityRef.get()?.let {
            val intent = Intent()
            if (resultOk == true) {
                it.setResult(Activity.RESULT_OK, intent)
            }
            it.finish()
        }
    }

    private fun initObserver(lifecycleOwner: LifecycleOwner) {
        activityRef.get()?.onBackPressedDispatcher?.addCallback(
            lifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishActivity()
                }
            })
        // A true loading value closes the screen the same way the back button does.
        viewModel.loading.observe(lifecycleOwner) { loading ->
            if (loading == true) {
                finishActivity()
            }
        }
        // A first element of true is a reload request. Both true and false are consumed by writing
        // (null, null) back, so the same value is not acted on again if it is delivered a second
        // time.
        viewModel.payResult.observe(lifecycleOwner) { result ->
            if (result?.first == true) {
                // Resets paging to the first page by clearing the cursor and the list.
                // loadCoCoinByPage then shows the loading layout and sends no timestamp.
                lastTimestamp = null
                viewModel.payResult.value = Pair(null, null)
                resultOk = true
                coinDetailList.clear()
                adapter?.notifyDataSetChanged()
                loadCoCoinByPage(lifecycleOwner)
            } else if (result?.first == false) {
                viewModel.payResult.value = Pair(null, null)
            }
        }
    }

    /**
     * Listens for the "nearme.pay.response" action with the receiver built around viewModel. The
     * variant that takes a flag is used from Android O up.
     */
    private fun registerReceiver() {
        activityRef.get()?.let {
            val intentFilter = IntentFilter()
            intentFilter.addAction("nearme.pay.response")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.registerReceiver(getRechargeReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(getRechargeReceiver(), intentFilter)
            }
        }
    }

    /**
     * Decides whether finishing reports RESULT_OK. Only a reload through the payResult observer
     * sets it to true, and the retry handlers restore their previous value after their own reload.
     */
    private var resultOk: Boolean? = null

    /**
     * Loads one page of up to 20 records after the last loaded one. Each call adds another
     * observer to the LiveData returned by loadCoCoinDetail.
     */
    private fun loadCoCoinByPage(lifecycleOwner: LifecycleOwner) {
        // When offline, it requests nothing. It shows the network issue view only if nothing is
        // loaded yet, shows a toast, and ends the pull gesture 50 ms later.
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            showNetIssueView()
            ToastUtil.showToast(R.string.net_error)
            Handler().postDelayed({ resetBounce() }, 50)
            return
        }
        // Example: with 20 records loaded, the cursor becomes the 20th record's recordTimestamp.
        // With none loaded, the loading layout appears and the cursor is left as is, which is null
        // after a reset or at start.
        if (coinDetailList.size == 0) {
            showLoadingLayout()
        } else lastTimestamp = coinDetailList.last().recordTimestamp
        val detailLiveData = viewModel.loadCoCoinDetail(
            CoCoinDetailParam(
                processToken = viewModel.subscriptionExtra.value?.bizExt?.processToken,
                lastRecordTimeStamp = lastTimestamp,
                loadSize = "20",
                countryCode = viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
            )
        )
        detailLiveData.observe(lifecycleOwner) { response ->
            when (response.status) {
                // Success ends the pull gesture, hides the loading layout after 300 ms and updates
                // the balance. It then either appends the page or, for an empty page, shows the
                // empty state or the end footer.
                Status.SUCCESS -> {
                    SolviLinManager.reportPageShow("RechargeActivity",
                            activityRef.get()?.hashCode() ?: 0)
                    resetBounce()
                    hideRefreshAfterDelay()
                    response.data?.balance?.let {
                        viewWrapper.titleView?.text = it
                    } ?: PayLogUtil.logWarnWithTag(TAG, "balance is null")
                    // An empty page means either no records at all (empty state) or no more
                    // records after the cursor (end footer).
                    if (response.data?.detailList.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "response.data?.detailList.isNullOrEmpty()")
                        loadNextPage()
                    } else {
                        appendDetails(response)
                    }
                }

                // Errors try to show the network exception state in the header, which only happens
                // while the list is empty. A code equal to SubscriptionConstants.sceneCode adds
                // the end footer; any other code shows a toast.
                Status.ERROR -> {
                    SolviLinManager.reportPageShow("RechargeActivity",
                            activityRef.get()?.hashCode() ?: 0)
                    PayLogUtil.logInfoWithTag(TAG, "code:${response.code} msg:${response.message}")
                    hideRefreshAfterDelay()
                    resetBounce()
                    retryLoadFirstPage()
                    if (SubscriptionConstants.sceneCode == response.code) {
                        addFootView(true)
                    } else {
                        ToastUtil.showToast(R.string.net_error)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * The bottom loading view is attached to viewWrapper.container, and each load-more gesture
     * fetches the next page from the current cursor.
     */
    private fun setupBounceLayout(lifecycleOwner: LifecycleOwner) {
        viewWrapper.bounceLayout?.apply {
            setScrollTarget(ScrollBoundaryChecker(), getChildAt(0))
            attachLoadingView(DefaultFooter(AppContext.getAppContext()), viewWrapper.container)
            eventForwardingHelper = ForwardAllEvents()
            bounceCallBack = object : BounceCallback {
                override fun onLoadMore() {
                    PayLogUtil.logInfoWithTag(TAG, "startRefresh")
                    loadCoCoinByPage(lifecycleOwner)
                }
            }
        }
    }

    /**
     * Converts marginInDp to pixels with the button's own context and applies it as the bottom
     * margin of its LinearLayout params.
     */
    private fun setButtonBottomMargin(marginInDp: Float) {
        val targetButton = viewWrapper.actionButton
        targetButton?.let {
            val layoutParams = targetButton.layoutParams as? LinearLayout.LayoutParams
            layoutParams?.bottomMargin = DisplayUtil.dpToPx(targetButton.context, marginInDp)
            targetButton.layoutParams = layoutParams
        }
    }

    /**
     * sceneCode = 0 空数据
     *           = 1 网络异常
     *           = 2 网络错误
     */
    private fun showAbnormalView(sceneCode: Int, content: String, icon: Int) {
        // Skipped once records exist, so an error or empty page never hides loaded data.
        if (coinDetailList.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(TAG, "showAbnormalView coinDetailList.isNotEmpty()")
            return
        }
        // Only the header's abnormal view is used here: the standalone one is hidden, and pulling
        // to load more is turned off.
        viewWrapper.abnormalView?.run {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.bounceLayout?.supportLoadMore = false
        // The content view is set to fill its parent so the header can later copy its height.
        viewWrapper.contentView?.apply {
            val layoutParams = layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.layoutParams = layoutParams
            visibility = View.VISIBLE
        }
        // Created only once. It is attached to the header below on each call, and
        // hideAbnormalViews removes it.
        if (layoutChangeListener == null) {
            layoutChangeListener = LayoutHeightSync(
                activityRef,
                SoftReference(viewWrapper.contentView),
                SoftReference(viewWrapper.alternateAbnormalView)
            )
        }
        viewWrapper.alternateAbnormalView?.showStatus(sceneCode, content, icon)
        // requestLayout forces a layout pass, so LayoutHeightSync resizes the header even when
        // nothing else changed.
        viewWrapper.emptyView?.apply {
            this.addOnLayoutChangeListener(layoutChangeListener)
            requestLayout()
        }
    }

    /**
     * Stretches the header to the content view's height so the abnormal view inside it fills that
     * area. Example: with the content 1600 px tall and the header params at WRAP_CONTENT, the
     * height becomes 1600, is applied 100 ms later, and the abnormal view is made visible. On the
     * next layout the heights match and the callback returns early.
     */
    private class LayoutHeightSync(
        private val activityRef: SoftReference<FragmentActivity>,
        private val contentLayoutRef: SoftReference<View>,
        private val abnormalViewRef: SoftReference<AbnormalView>
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            headerView: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The references are soft, so a cleared content view ends the callback without
            // changes.
            val contentLayout = contentLayoutRef.get() ?: return
            headerView.run {
                if (contentLayout.height == this.layoutParams.height) {
                    return
                }
                PayLogUtil.logInfoWithTag(TAG, "onLayoutChange change layout size")
                val layoutParams = this.layoutParams
                layoutParams.height = contentLayout.height
                // The params are applied 100 ms later rather than inside this layout callback. The
                // change is dropped if the activity is finishing by then.
                Handler().postDelayed({
                    val fragmentActivity = activityRef.get()
                    if (fragmentActivity != null && fragmentActivity.isFinishing) {
                        return@postDelayed
                    }
                    this.layoutParams = layoutParams
                    abnormalViewRef.get()?.visibility = View.VISIBLE
                }, 100L)
            }
        }
    }

    /**
     * A page shorter than 20 records is treated as the last one and adds the end footer. The
     * footer is delayed 300 ms when this was not the first page. Example: pages of 20 and then 7
     * records add the footer on the 7-record page after 300 ms; a first page of 7 adds it with no
     * delay.
     */
    private fun appendDetails(response: Resource<CoCoinDetailResponse>) {
        response.data?.detailList?.apply {
            coinDetailList.addAll(this)
            if (size < 20) {
                addFootView(lastTimestamp != null)
            }
            hideAbnormalViews()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun retryLoadFirstPage() {
        showAbnormalView(1, "", -1)
    }

    private fun showLoadingLayout() {
        viewWrapper.rootLayout?.visibility = View.VISIBLE
    }

    /**
     * Uses the standalone abnormal view with status 2 instead of the header one, and hides the
     * content. Its retry button reloads the same way the header's does and keeps resultOk
     * unchanged, but it does not re-enable load more.
     */
    private fun showNetIssueView() {
        if (coinDetailList.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(TAG, "showNetIssueView coinDetailList.isNotEmpty()")
            return
        }
        viewWrapper.contentView?.visibility = View.GONE
        viewWrapper.frameLayout?.visibility = View.VISIBLE
        viewWrapper.abnormalView?.run {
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

    private fun showNoContentView() {
        val msg = AppContext.getAppContext().getString(R.string.opay_paysub_no_content)
        showAbnormalView(
            0,
            msg,
            R.drawable.opay_ft_pay_subscription_opay_paysub_no_content_detail
        )
    }

    /**
     * Undoes both abnormal states: it hides both views, detaches the height sync, and returns the
     * header and content to WRAP_CONTENT so the list lays out normally. Every page that brings
     * records calls it.
     */
    private fun hideAbnormalViews() {
        viewWrapper.alternateAbnormalView?.run {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.abnormalView?.run {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.emptyView?.apply {
            removeOnLayoutChangeListener(layoutChangeListener)
            val layoutParams = this.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.layoutParams = layoutParams
        }
        viewWrapper.contentView?.apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
            val layoutParams = this.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.layoutParams = layoutParams
        }
    }

    /**
     * Reached on an empty page. With no records, the empty state is shown; otherwise the list has
     * ended and the footer is added with the 300 ms delay.
     */
    private fun loadNextPage() {
        if (coinDetailList.size == 0) {
            PayLogUtil.logWarnWithTag(TAG, "getRemoteCoinList size is 0")
            showNoContentView()
        } else {
            addFootView(true)
        }
    }

    private fun resetBounce() {
        viewWrapper.bounceLayout?.setRefreshCompleted()
    }

    /**
     * Calls cancelAutoRenew whenever subscriptionExtra has a value, with an empty token if none is
     * set.
     */
    private fun cancelAutoRenewIfNeeded() {
        viewModel.subscriptionExtra.value?.let {
            val packageName = AppContext.getAppContext().packageName
            viewModel.cancelAutoRenew(packageName, it.token ?: "")
        }
    }

    /**
     * setupList runs before the observers and the first load, so the header views and adapter
     * exist when results arrive. The bounce layout and list margins are configured after the first
     * request is sent.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerReceiver()
        setupList()
        initObserver(owner)
        loadCoCoinByPage(owner)
        setupBounceLayout(owner)
        configureListLayout()
        cancelAutoRenewIfNeeded()
    }

    /**
     * Clears both abnormal views and removes the layout listener from alternateAbnormalView. It
     * also unregisters the receiver if the activity is still reachable.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        viewWrapper.abnormalView?.hideAllViews()
        viewWrapper.alternateAbnormalView?.hideAllViews()
        layoutChangeListener?.run {
            viewWrapper.alternateAbnormalView?.removeOnLayoutChangeListener(this)
        }
        activityRef.get()?.unregisterReceiver(getRechargeReceiver())
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Runs 300 ms later: it hides the loading layout shown for the first page and shows
     * frameLayout.
     */
    private fun hideRefreshAfterDelay() {
        Handler().postDelayed({
            viewWrapper.rootLayout?.visibility = View.GONE
            viewWrapper.frameLayout?.visibility = View.VISIBLE
        }, 300)
    }

    /**
     * Adds the end-of-records footer only if the list has none yet, checked before the delay, and
     * turns off load more at once. repeat chooses a 300 ms delay over none. Inflating the footer
     * needs the activity.
     */
    private fun addFootView(repeat: Boolean) {
        val fragmentActivity = activityRef.get() ?: return
        val listView = viewWrapper.listView
        if ((listView?.footerViewsCount ?: 0) > 0) {
            return
        }
        PayLogUtil.logInfoWithTag(TAG, "addFootView")
        val delay = (if (repeat) 300L else 0L)
        viewWrapper.bounceLayout?.supportLoadMore = false
        Handler().postDelayed({
            viewWrapper.listView?.apply {
                val footerView = LayoutInflater.from(fragmentActivity)
                    .inflate(
                        R.layout.opay_ft_pay_subscription_opay_paysub_list_common_bottomview,
                        this,
                        false
                    )
                val textView = footerView.findViewById<TextView>(R.id.opay_paysub_list_common_text)
                textView.text = fragmentActivity.getString(R.string.opay_paysub_last_year_kebi_record_tips)
                addFooterView(footerView)
            }
        }, delay)
    }

    /**
     * Asks viewModel whether payment is available, passing country, currency, partner code and
     * token, each defaulting to an empty string.
     */
    private fun startRecharge() {
        activityRef.get()?.apply {
            viewModel.isPayAvailable(
                this,
                viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: "",
                viewModel.subscriptionExtra.value?.bizExt?.currency ?: "",
                viewModel.subscriptionExtra.value?.kbPartnerCode ?: "",
                viewModel.subscriptionExtra.value?.token ?: ""
            )
        }
    }

    /**
     * Pushes the bottom loading area below the screen with a negative margin and sizes the drag
     * thresholds from the same dimensions. Example: loading 60, top 10 and bottom 20 px give a
     * bottom margin of -70 and a threshold of 90. viewWrapper.container must be non-null with
     * FrameLayout params, or the cast throws.
     */
    private fun configureListLayout() {
        viewWrapper.listView?.apply {
            this.clipToPadding = false
            val layoutParams = viewWrapper.container?.layoutParams as FrameLayout.LayoutParams
            val loadingHeight =
                resources.getDimensionPixelSize(R.dimen.opay_ft_pay_subscription_opay_paysub_default_footer_loading_height)
            val topPadding =
                resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_top_padding)
            val bottomPadding =
                resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_bottom_padding)
            val maxDragDistance =
                resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_down_fragment_max_drag_distance)
            layoutParams.bottomMargin = -(loadingHeight + topPadding)
            this.setPadding(0, 0, 0, 0)
            viewWrapper.bounceLayout?.mDragDistanceThreshold = loadingHeight + bottomPadding + topPadding
            viewWrapper.bounceLayout?.mMaxDragDistance = maxDragDistance
            smoothScrollByOffset(0)
        }
    }
}
