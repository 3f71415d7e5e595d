/*
 * Runs a paged bill list screen. On creation it wires a list adapter, a bounce layout that loads
 * more on pull, and page tabs, then loads the first page of month groups from the view model. Each
 * later load sends the timestamp of the last shown order as a cursor, merges the returned groups
 * into mBillList, which the adapter also reads, and adds an end-of-list footer once a page comes
 * back short. The month picker dialog instead replaces the whole list with the chosen month and
 * paging goes on from there. Empty, error and offline states show the abnormal view only while no
 * groups are shown, and a sticky header follows the month of the first visible row.
 */
package com.oplus.pay.subscription.observer

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.coui.appcompat.picker.COUIDatePicker
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.subscription.BillInfoExtra
import com.oplus.pay.subscription.QueryType
import com.oplus.pay.subscription.model.response.BillDetail
import com.oplus.pay.subscription.model.response.BillInfo
import com.oplus.pay.subscription.ui.bill.BillDetailActivity
import com.oplus.pay.subscription.ui.bill.adapter.BillInfoListAdapter
import com.oplus.pay.subscription.ui.pullfresh.DefaultFooter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import dateutil.YearMonthParser
import solvilin.SolviLinManager
import network.NetworkUtils
import app.scroll.BounceCallback
import app.scroll.GestureCallback
import app.scroll.ScrollBoundaryChecker
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import pay.ui.subscription.SubscriptionViews
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference
import java.util.Calendar

/**
 * Holds the activity only through a soft reference; each callback that needs it calls
 * activityRef.get() again and does nothing when it returns null.
 */
class BillObserver(
    private val activityRef: SoftReference<AppCompatActivity>,
    private val viewWrapper: SubscriptionViews,
    private val viewModel: SubscriptionViewModel,
    private val status: String
) : CompatAabLifeLifecycle() {

    companion object {
        private const val TAG = "BillObserver"
    }

    /**
     * At most one picker dialog is kept: showDatePickerDialog dismisses the old one before
     * building a new one.
     */
    private var dateDialog: AlertDialog? = null

    /**
     * Month groups in display order. The adapter is given this list when it is created, so each
     * change here is followed by notifyDataSetChanged, and list positions from scroll callbacks
     * are used directly as indices into it.
     */
    private val mBillList = ArrayList<BillInfo>()

    private var mAdapter: BillInfoListAdapter? = null

    private var mLoadMoreView: View? = null

    /**
     * Paging cursor, passed as the last argument of each load. getRemoteBillList sets it from the
     * last order of the last shown group before every load that is not a first load, so it stays
     * null until a second page is asked for.
     */
    private var mLastTransactionTime: Long? = null

    /**
     * Month of the last group in the most recent page; mergeBillList compares the next page
     * against it to join a month split across two pages.
     */
    private var mCurMonth: String? = null

    /**
     * Filter type sent with every load. It starts from status and changes when a page tab is
     * selected.
     */
    private var mQueryType: String? = null

    /**
     * Set by initDatePicker when the dialog is built. getMonthBillList reads its spinners after
     * the dialog is dismissed, which works because dismissDatePicker leaves this field set.
     */
    private var mDatePicker: COUIDatePicker? = null

    /**
     * Order matters: mQueryType must be set before the first load, and the adapter must exist
     * before any result calls notifyDataSetChanged. The refresh layout setup runs after the bounce
     * layout has been given its loading footer.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        initState()
        initObserver(owner)
        initListView()
        refreshBillList(owner)
        initBounceLayout(owner)
        initRefreshLayout()
        initViewListeners()
    }

    /**
     * Dismisses any open picker so it does not outlive the screen, then drops the picker
     * reference.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        viewWrapper.abnormalView?.hideAllViews()
        dismissDatePicker()
        mDatePicker = null
    }

    private fun initState() {
        mQueryType = status
    }

    private fun initObserver(owner: LifecycleOwner) {
        viewModel.apply {
            // A true value means a full reload. Clearing the list first sends getRemoteBillList
            // into its first-load branch, which shows the loading header.
            loadingState.observe(owner) { isRefresh ->
                if (isRefresh == true) {
                    mBillList.clear()
                    refreshBillList(owner)
                }
            }
        }
    }

    private fun initListView() {
        val activity = activityRef.get() ?: return
        viewWrapper.apply {
            listView?.apply {
                setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    }

                    override fun onScroll(
                        view: AbsListView,
                        firstVisibleItem: Int,
                        visibleItemCount: Int,
                        totalItemCount: Int
                    ) {
                        // firstVisibleItem can point past the groups, for example at the end
                        // footer row, so those positions are ignored.
                        if (firstVisibleItem >= mBillList.size) {
                            return
                        }
                        // onScroll fires on every scroll step, so the header text is only set when
                        // the month actually changes.
                        if (titleText?.text.toString() == mBillList[firstVisibleItem].month) {
                            return
                        }
                        titleText?.text = mBillList[firstVisibleItem].month
                    }
                })

                clipToPadding = false
                // The first callback opens the month picker for the tapped month label; the second
                // opens the detail screen for a single order.
                mAdapter = BillInfoListAdapter(activity, mBillList, { billDate ->
                    activityRef.get()?.let {
                        showDatePickerDialog(it, billDate)
                    }
                }) { billDetail: BillDetail ->
                    activityRef.get()?.let {
                        // Copies each shown field of the order into a BillInfoExtra and passes it
                        // with the current subscription and menu extras. Nothing is started when
                        // the activity is gone.
                        BillDetailActivity.start(
                            it, viewModel.subscriptionExtra.value,
                            BillInfoExtra(
                                billDetail.merchantName,
                                billDetail.icon,
                                billDetail.detailIcon,
                                billDetail.payReqId,
                                billDetail.transactionStatus,
                                billDetail.amount,
                                billDetail.originalAmount,
                                billDetail.channelRefundAmount,
                                billDetail.offlineRefundAmount,
                                billDetail.appName,
                                billDetail.paymentCode,
                                billDetail.paymentName,
                                billDetail.transactionTime,
                                billDetail.transactionDateTime,
                                billDetail.transactionTimestamp,
                                billDetail.transactionStatusDesc,
                                billDetail.productsName,
                                billDetail.orderAmount,
                                billDetail.promotionDiscountAmount,
                                billDetail.kebiDeductAmount,
                                billDetail.voucherDeductAmount,
                                billDetail.creditDeductAmount,
                                billDetail.kebiRefundAmount,
                                billDetail.voucherRefundAmount,
                                billDetail.creditRefundAmount
                            ), viewModel.menuExtra.value
                        )
                    }
                    // Runs after every detail tap, even when the activity is gone, with an empty
                    // token when there is no subscription extra.
                    viewModel.onPayResult(
                        AppRuntime.getAppContext().packageName,
                        viewModel.subscriptionExtra.value?.token ?: ""
                    )
                }
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = mAdapter
                setBackgroundResource(R.drawable.coui_list_preference_bg)
                // Lets the list take part in nested scrolling with the bounce layout around it.
                ViewCompat.setNestedScrollingEnabled(this, true)
            }

        }
    }

    private fun initBounceLayout(owner: LifecycleOwner) {
        viewWrapper.apply {
            bounceLayout?.apply {
                // The first child of the bounce layout is the view whose scroll boundary is
                // checked.
                setScrollTarget(ScrollBoundaryChecker(), getChildAt(0))
                // The footer shown while more is loading is placed inside loadingFrame.
                attachLoadingView(
                    DefaultFooter(AppRuntime.getAppContext()),
                    loadingFrame
                )
                // Returns true for every fling it is handed.
                eventForwardingHelper = object : GestureCallback {
                    override fun onFling(x1: Float, y1: Float, x2: Float, y2: Float): Boolean {
                        return true
                    }
                }
                bounceCallBack = object : BounceCallback {
                    // Pulling past the end loads the next page. Because the list is not empty at
                    // that point, refreshBillList pages from mLastTransactionTime.
                    override fun onLoadMore() {
                        PayLogUtil.logInfoWithTag(TAG, "startRefresh")
                        refreshBillList(owner)
                    }
                }
            }
        }
    }

    /**
     * Hides the loading frame below the list with a negative bottom margin until the user drags.
     * Example: a top padding of 20 px, a footer of 40 px and a bottom padding of 10 px give
     * topHeight 60, a bottom margin of -60 and a drag threshold of 70.
     */
    private fun initRefreshLayout() {
        val listView = viewWrapper.listView ?: return
        listView.apply {
            clipToPadding = false
            // The cast requires loadingFrame to exist and to sit in a FrameLayout.
            val layoutParams =
                viewWrapper.loadingFrame?.layoutParams as FrameLayout.LayoutParams
            val footerHeight =
                listView.resources.getDimensionPixelSize(R.dimen.opay_ft_pay_subscription_opay_paysub_default_footer_loading_height)
            val topHeight = listView.resources.getDimensionPixelOffset(
                R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_top_padding
            ) + footerHeight
            val paddingBottom =
                listView.resources.getDimensionPixelOffset(
                    R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_bottom_padding
                )
            val maxDragDistance =
                listView.resources.getDimensionPixelOffset(
                    R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_down_fragment_max_drag_distance
                )
            // The margin equals top padding plus footer height, so the whole footer is out of view
            // at rest.
            layoutParams.bottomMargin = -topHeight

            listView.setPadding(0, 0, 0, 0)
            // Loading only triggers after the hidden part plus the bottom padding has been dragged
            // into view.
            viewWrapper.bounceLayout?.mDragDistanceThreshold = topHeight + paddingBottom
            viewWrapper.bounceLayout?.mMaxDragDistance = maxDragDistance
            smoothScrollByOffset(0)
        }
    }

    private fun initViewListeners() {
        viewWrapper.apply {
            // Retry turns load more back on, since showAbnormalView turned it off, and fires
            // loadingState, which the observer turns into a cleared reload.
            abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
                override fun onOperateClick() {
                    bounceLayout?.supportLoadMore = true
                    viewModel.loadingState.value = true
                }
            })
            viewPager?.k(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the selected tab to a query type; positions outside 0 to 4 keep the
                    // previous one. Only the filter changes here, and it takes effect on the next
                    // load.
                    when (position) {
                        0 -> {
                            mQueryType = QueryType.ALL.type
                        }
                        1 -> {
                            mQueryType = QueryType.PAYMENT_SUCCESS.type
                        }
                        2 -> {
                            mQueryType = QueryType.PAYMENT_FAILURE.type
                        }
                        3 -> {
                            mQueryType = QueryType.REFUND_SUCCESS.type
                        }
                        4 -> {
                            mQueryType = QueryType.REFUND_FAILURE.type
                        }
                    }
                }
            })
        }
    }

    /**
     * Ends the bounce layout's loading state. It is called after every finished load and, in the
     * offline case, after a 50 ms delay.
     */
    private fun stopRefresh() {
        viewWrapper.bounceLayout?.setRefreshCompleted()
    }

    private fun refreshBillList(owner: LifecycleOwner) {
        // Offline: a toast, the refresh indicator stopped 50 ms later, and the network error view,
        // which only appears while the list is empty.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            Handler().postDelayed({
                stopRefresh()
            }, 50)
            showNetworkError()
            return
        }
        // Nothing is loaded while there is no subscription extra; the process token and country
        // code come from it.
        viewModel.subscriptionExtra.value?.let {
            getRemoteBillList(owner, it.bizExt.processToken, it.bizExt.countryCode)
        }
    }

    /**
     * 300 ms after any load result, the loading header is hidden and percentFrame is shown.
     */
    private fun scheduleLoadingSwitch() {
        Handler().postDelayed(
            {
                viewWrapper.headerLayout?.visibility = View.GONE
                viewWrapper.percentFrame?.visibility = View.VISIBLE
            }, 300
        )
    }

    /**
     * get bill list
     */
    private fun getRemoteBillList(
        owner: LifecycleOwner,
        processToken: String,
        countryCode: String
    ) {
        // A first or cleared load shows the loading header. Later loads page from the timestamp of
        // the last order in the last shown group.
        if (mBillList.size == 0) {
            showLoadingLayout()
        } else {
            mBillList.last().orderInfoList?.lastOrNull()?.let {
                mLastTransactionTime = it.transactionTimestamp
            }
        }
        PayLogUtil.logInfoWithTag(TAG, "lastRecordTimeStamp:$mLastTransactionTime")
        // Asks for 20 records with the current filter, no month, and the cursor as the last
        // argument. Every call observes a new LiveData on the given owner.
        viewModel.loadBillList(
            processToken, countryCode, 20, mQueryType, null, mLastTransactionTime
        ).observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    scheduleLoadingSwitch()
                    SolviLinManager.reportPageShow(
                        "BillActivity",
                        activityRef.get()?.hashCode() ?: 0
                    )
                    PayLogUtil.logWarnWithTag(TAG, "getRemoteBillList success")
                    stopRefresh()
                    val monthlyGroups = resource.data?.monthlyGroups
                    // An empty page either shows the no-order view, when nothing is shown yet, or
                    // ends paging with the footer.
                    if (monthlyGroups.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "getRemoteBillList isNullOrEmpty()")
                        updateBillListState()
                        return@observe
                    }
                    resource.data?.monthlyGroups?.let {
                        handleBillListResult(it)
                    }
                }
                Status.ERROR -> {
                    scheduleLoadingSwitch()
                    SolviLinManager.reportPageShow(
                        "BillActivity",
                        activityRef.get()?.hashCode() ?: 0
                    )
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "getRemoteBillList error code=${resource.code} message=${resource.message}"
                    )
                    stopRefresh()
                    // showErrorView only has an effect on an empty list, so a failed later page
                    // keeps the shown groups.
                    showErrorView()
                    // A code equal to sceneCode ends paging with the footer after 300 ms; any
                    // other code gives the network error toast.
                    if (SubscriptionConstants.sceneCode == resource.code) {
                        scheduleLoadMore(true)
                    } else {
                        ToastUtil.showToast(R.string.net_error)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun showLoadingLayout() {
        viewWrapper.headerLayout?.visibility = View.VISIBLE
    }

    /**
     * With nothing shown this is the no-order view; otherwise the end has been reached and the
     * footer is added after 300 ms.
     */
    private fun updateBillListState() {
        if (mBillList.size == 0) {
            PayLogUtil.logWarnWithTag(TAG, "getRemoteBillList size is 0")
            showNoOrderView()
        } else {
            scheduleLoadMore(true)
        }
    }

    private fun showNetworkError() {
        showAbnormalView(2, "")
    }

    private fun showNoOrderView() {
        showAbnormalView(
            0,
            AppRuntime.getAppContext()
                .getString(R.string.opay_paysub_subscribed_no_order),
            R.drawable.opay_ft_pay_subscription_opay_paysub_no_subscribe
        )
    }

    private fun showErrorView() {
        showAbnormalView(1, "")
    }

    /**
     * Each caller passes its own type code and text for AbnormalView.showStatus, with -1 as the
     * image id when none is given.
     */
    private fun showAbnormalView(
        errorType: Int,
        content: String,
        errorImgResId: Int = -1
    ) {
        // Once groups are shown this does nothing, so errors during paging never hide the list.
        if (mBillList.isNotEmpty()) {
            return
        }
        viewWrapper.contentFrame?.visibility = View.GONE
        // Load more stays off until retry or removeFooterView turns it back on.
        viewWrapper.bounceLayout?.supportLoadMore = false
        viewWrapper.percentFrame?.visibility = View.VISIBLE
        viewWrapper.abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(errorType, content, errorImgResId)
        }
    }

    private fun handleBillList(billList: List<BillInfo>) {
        // The page is merged before counting, and the count covers only this page, not the whole
        // list.
        mergeBillList(billList)
        var orderCount = 0
        billList.forEach {
            orderCount += it.orderInfoList?.size ?: 0
        }
        // A page with fewer orders than the 20 requested is taken as the last one. Example: groups
        // of 12 and 5 orders give 17, so the footer is added; it is delayed 300 ms only when a
        // cursor has been set.
        if (orderCount < 20) {
            scheduleLoadMore(mLastTransactionTime != null)
        }
        mAdapter?.notifyDataSetChanged()
        viewWrapper.listView?.let {
            // Refreshes the sticky header for whatever row is now first.
            updateStickyView(it.firstVisiblePosition)
        }
    }

    /**
     * Appends a page of month groups; orders of the month that continues from the
     * previous page are merged into the last shown group.
     */
    private fun mergeBillList(remoteBillList: List<BillInfo>) {
        // Example: the previous page ended with month A, and the new page is [A with 5 orders, B,
        // C]. The 5 orders are added to the last shown group and B and C are appended. A page
        // without month A is appended whole.
        val tmpRemoteList = ArrayList(remoteBillList)
        val lastBillDetailList = ArrayList<BillDetail>()
        var position = 0
        mCurMonth?.let {
            // When several groups match, all their orders are gathered and position keeps the
            // index of the last match.
            tmpRemoteList.forEachIndexed { index, billInfo ->
                if (billInfo.month == it) {
                    billInfo.orderInfoList?.let { billDetailList ->
                        lastBillDetailList.addAll(billDetailList)
                        position = index
                    }
                }
            }
        }
        // Updated before merging so the next page is compared with the last month of this one.
        mCurMonth = remoteBillList.lastOrNull()?.month
        if (lastBillDetailList.size == 0) {
            mBillList.addAll(tmpRemoteList)
            return
        }
        // The last shown group is the month recorded in mCurMonth, so the joined orders land in
        // the right group; its order list is extended in place.
        mBillList.lastOrNull()?.orderInfoList?.addAll(lastBillDetailList)
        // Groups up to and including the matched index are not appended again.
        if (position + 1 < tmpRemoteList.size) {
            val mergeList = tmpRemoteList.subList(position + 1, tmpRemoteList.size)
            mBillList.addAll(mergeList)
        }
    }

    private fun handleBillListResult(remoteBillList: List<BillInfo>) {
        // The abnormal view is cleared and the content shown before the data is merged and the
        // adapter notified.
        viewWrapper.abnormalView?.apply {
            hideAllViews()
            visibility = View.GONE
        }
        viewWrapper.contentFrame?.visibility = View.VISIBLE
        handleBillList(remoteBillList)
    }

    /**
     * With no groups the sticky footer is hidden. Otherwise it shows the month of the first
     * visible group, and tapping it opens the picker for that month, debounced to 500 ms. The
     * listener is bound again on every call.
     */
    private fun updateStickyView(firstVisibleItemPosition: Int) {
        if (mBillList.size == 0) {
            viewWrapper.footerLayout?.visibility = View.GONE
        } else {
            viewWrapper.listView?.let {
                viewWrapper.footerLayout?.visibility = View.VISIBLE
                // Positions past the groups, such as the end footer row, leave the title and the
                // click listener as they were.
                if (firstVisibleItemPosition >= mBillList.size) {
                    return
                }
                viewWrapper.titleText?.text = mBillList[firstVisibleItemPosition].month
                viewWrapper.footerLayout?.setOnClickListener(
                    DebouncedClickListener(500) {
                        activityRef.get()?.let { activity ->
                            showDatePickerDialog(activity, viewWrapper.titleText?.text.toString())
                        }
                    }
                )
            }
        }
    }

    private fun showDatePickerDialog(context: Context, billDate: String) {
        // Turns the label into the form YearMonthParser reads: 年 becomes a dash and 月 is removed.
        val date = billDate.replace("年", "-").replace("月", "")
        // Any open picker is closed first, so only one dialog exists at a time.
        if (dateDialog?.isShowing == true) {
            dismissDatePicker()
        }
        dateDialog = createDatePickerDialog(context, date)
        dateDialog?.run {
            show()
        }
    }

    private fun dismissDatePicker() {
        dateDialog?.dismiss()
        dateDialog = null
    }

    /**
     * Builds the picker content and the two buttons. The dialog style depends on whether marketing
     * is enabled for the subscription's bizExt.
     */
    private fun createDatePickerDialog(context: Context, date: String): AlertDialog {
        val contentView = View.inflate(
            context,
            R.layout.opay_ft_pay_subscription_date_picker_layout,
            null
        )
        // Also stores the picker in mDatePicker, which the confirm button later reads.
        initDatePicker(contentView, date)
        val subscriptionExtra = viewModel.subscriptionExtra.value
        val builder =
            COUIAlertDialogBuilder(
                context, UiHelper.getWarningDialogStyle(
                    context,
                    MarketingManager.isMarketingEnabled(subscriptionExtra?.bizExt)
                )
            ).apply {
                setTitle(context.resources.getString(R.string.opay_paysub_subscribed_select_time))
                setView(contentView)
                // The dialog is dismissed before loading; mDatePicker still holds the chosen year
                // and month.
                setPositiveButton(R.string.dialog_button_confirm) { _, _ ->
                    dismissDatePicker()
                    getMonthBillList()
                }
                setNegativeButton(R.string.cancel) { _, _ ->
                    dismissDatePicker()
                }
            }
        return builder.create()
    }

    /**
     * get bill list
     */
    private fun getMonthBillList() {
        // Offline: only a toast is shown and the current list stays as it is.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            return
        }
        // Without a subscription extra or a live activity nothing happens and the list is kept.
        val subscriptionExtra = viewModel.subscriptionExtra.value ?: return
        val activity = activityRef.get() ?: return
        val year = mDatePicker?.yearSpinner?.value
        // The month spinner is zero-based, so index 4 becomes 5 and the string reads year-05.
        val month = (mDatePicker?.monthSpinner?.value)?.plus(1)
        val yearMonth = String.format("%d-%02d", year, month)
        showLoadingLayout()
        // Asks for 20 records of the chosen month with no cursor, observed on the activity.
        viewModel.loadBillList(
            subscriptionExtra.bizExt.processToken, subscriptionExtra.bizExt.countryCode,
            20, mQueryType, yearMonth, null
        ).observe(activity) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    scheduleLoadingSwitch()
                    SolviLinManager.reportPageShow("BillActivity", activity.hashCode())
                    PayLogUtil.logWarnWithTag(TAG, "getMonthBillList success")
                    stopRefresh()
                    val monthlyGroups = resource.data?.monthlyGroups
                    // An empty month only shows a toast; the list and the footer are left as they
                    // were.
                    if (monthlyGroups.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "getMonthBillList isNullOrEmpty()")
                        ToastUtil.showToast(R.string.opay_paysub_subscribed_no_order)
                        return@observe
                    }
                    resource.data?.monthlyGroups?.let { billList ->
                        removeFooterView()
                        // The whole list is replaced, and mCurMonth is reset so the next page
                        // merges against the new last group.
                        mBillList.clear()
                        mBillList.addAll(billList)
                        mCurMonth = billList.lastOrNull()?.month
                        mAdapter?.notifyDataSetChanged()
                        // Scrolling to the top is posted so that it runs after the new data has
                        // been laid out.
                        viewWrapper.listView?.post {
                            viewWrapper.listView!!.setSelectionFromTop(0, 0)
                        }
                        // Asks whether anything exists past the chosen month, so the end footer
                        // can be shown at once.
                        checkOrderCount(billList)
                        updateStickyView(0)
                    }
                }
                Status.ERROR -> {
                    scheduleLoadingSwitch()
                    SolviLinManager.reportPageShow("BillActivity", activity.hashCode())
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "getMonthBillList error code=${resource.code} message=${resource.message}"
                    )
                    stopRefresh()
                    ErrorMessageHelper.showErrorToast(resource.code, resource.message)
                }
                else -> {
                }
            }
        }
    }

    /**
     * The caller only passes a non-empty list, so first() has a group to read.
     */
    private fun checkOrderCount(billList: List<BillInfo>) {
        val subscriptionExtra = viewModel.subscriptionExtra.value ?: return
        val activity = activityRef.get() ?: return
        // The first order of the first group becomes the cursor for a single follow-up request
        // with no month.
        val timeStamp = billList.first().orderInfoList?.first()?.transactionTimestamp
        viewModel.loadBillList(
            subscriptionExtra.bizExt.processToken, subscriptionExtra.bizExt.countryCode,
            20, mQueryType, null, timeStamp
        ).observe(activity) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    val monthlyGroups = resource.data?.monthlyGroups
                    // An empty answer adds the footer without delay and turns load more off;
                    // errors are only logged.
                    if (monthlyGroups.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "checkOrderCount isNullOrEmpty()")
                        scheduleLoadMore(false)
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "checkOrderCount error code=${resource.code} message=${resource.message}"
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Acts only once a footer has been created, and turns load more back on after removing it.
     */
    private fun removeFooterView() {
        viewWrapper.listView?.let {
            mLoadMoreView?.let { view ->
                it.removeFooterView(view)
                viewWrapper.bounceLayout?.supportLoadMore = true
            }
        }
    }

    /**
     * Adds the end-of-list footer and turns off load more.
     *
     * @param delay post the footer after 300 ms instead of at once
     */
    private fun scheduleLoadMore(delay: Boolean) {
        val activity = activityRef.get() ?: return
        // Allows at most one footer: returns when the list already has one.
        if ((viewWrapper.listView?.footerViewsCount ?: 0) > 0) {
            return
        }
        val time = if (delay) 300 else 0
        // Load more is turned off at once, even though the footer itself may be added 300 ms
        // later.
        viewWrapper.bounceLayout?.supportLoadMore = false
        Handler().postDelayed({
            viewWrapper.listView?.let { listView ->
                val loadView = LayoutInflater.from(activity).inflate(
                    R.layout.opay_ft_pay_subscription_opay_paysub_list_common_bottomview,
                    listView, false
                )
                val textView = loadView.findViewById<TextView>(
                    R.id.opay_paysub_list_common_text
                )
                textView.text =
                    activity.getString(R.string.opay_paysub_subscribed_show_one_year_order)
                listView.addFooterView(loadView)
                // Kept so removeFooterView can take this view off again.
                mLoadMoreView = loadView
            }
        }, time.toLong())
    }

    private fun initDatePicker(view: View, date: String) {
        mDatePicker = view.findViewById(R.id.date_picker)
        // Only year and month can be picked; the day spinner is hidden.
        mDatePicker?.let { picker ->
            picker.daySpinner?.visibility = View.GONE

            // The pair is read as year first and month second, with the month counted from 1,
            // while the month spinner counts from 0.
            val birthValues = YearMonthParser.parse(date)
            picker.yearSpinner?.value = birthValues.first
            picker.monthSpinner?.value = birthValues.second - 1

            val dateList = buildYearMonthMap()

            // Ranges are set only when the parsed year lies within the last 13 months. Keys go
            // newest first, so the first key is the highest year and the last key the lowest.
            if (dateList.containsKey(birthValues.first)) {
                val maxYear = dateList.keys.firstOrNull() ?: 0
                val minYear = dateList.keys.lastOrNull() ?: 0

                picker.yearSpinner?.maxValue = maxYear
                picker.yearSpinner?.minValue = minYear
                picker.yearSpinner?.wrapSelectorWheel = false

                // Each year's months are stored in descending order, so the first is the highest.
                // Example: a year holding [12, 11, ..., 3] gives spinner values 2 to 11.
                val maxMonth = dateList[birthValues.first]?.firstOrNull() ?: 0
                val minMonth = dateList[birthValues.first]?.lastOrNull() ?: 0
                picker.monthSpinner?.maxValue = maxMonth - 1
                picker.monthSpinner?.minValue = minMonth - 1
                picker.monthSpinner?.wrapSelectorWheel = false
            }

            // Keeps the month range in step with the year the user scrolls to; years missing from
            // the map leave the range unchanged.
            picker.yearSpinner?.setOnValueChangedListener { _, _, newVal ->
                run {
                    if (dateList.containsKey(newVal)) {
                        val maxMonthVal = dateList[newVal]?.firstOrNull() ?: 0
                        val minMonthVal = dateList[newVal]?.lastOrNull() ?: 0
                        picker.monthSpinner?.maxValue = maxMonthVal - 1
                        picker.monthSpinner?.minValue = minMonthVal - 1
                    }
                }
            }

            picker.monthSpinner?.setOnValueChangedListener { _, _, _ -> }
        }
    }

    /**
     * Builds the 13 months ending with the current one, newest first and grouped by year in
     * insertion order. Example: in March the current year maps to [3, 2, 1] and the previous year
     * to [12, 11, ..., 3], 13 months in all.
     */
    private fun buildYearMonthMap(): Map<Int, MutableList<Int>> {
        val map = LinkedHashMap<Int, MutableList<Int>>()
        val calendar = Calendar.getInstance()

        // Moves to the first of the month with the time zeroed; only year and month are read
        // below.
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        for (i in 0 until 13) {
            val year = calendar[Calendar.YEAR]
            // Calendar months start at 0, so 1 is added to get months 1 to 12.
            val month = calendar[Calendar.MONTH] + 1

            if (!map.containsKey(year)) {
                map[year] = ArrayList()
            }
            map[year]?.add(month)
            // Stepping back one month at a time carries into the previous year after January.
            calendar.add(Calendar.MONTH, -1)
        }
        return map
    }

}
