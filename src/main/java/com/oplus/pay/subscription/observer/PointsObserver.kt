/*
 * Drives a paged points-history screen tied to an activity lifecycle. On create it sets up the
 * toolbar, a list with an inflated header, retry buttons, and a bounce layout whose load-more
 * requests the next page; then it asks for the first page. Each request returns a LiveData from
 * the view model. A successful page is merged into adapterList by month, so a month split across
 * two pages continues in the last group. Empty or failed results switch to a full-screen or
 * half-screen abnormal view, shown only while adapterList is empty. One shared Handler runs every
 * delayed UI step, and onDestroy cancels them together with the header layout listener.
 */
package com.oplus.pay.subscription.observer

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.model.Points
import com.oplus.pay.subscription.model.response.Credit
import com.oplus.pay.subscription.model.response.Group
import com.oplus.pay.subscription.ui.pullfresh.DefaultFooter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import app.points.ui.GroupAdapter
import java.lang.ref.SoftReference
import java.util.ArrayList
import app.scroll.ScrollBoundaryChecker
import app.scroll.BounceCallback
import app.scroll.GestureCallback
import app.widget.DebouncedClickListener
import solvilin.SolviLinManager
import wrapper.PointsViewWrapper
import network.NetworkUtils

/**
 * The activity is held through a SoftReference and read again on each use; a method that needs it
 * returns without doing anything once the reference is cleared.
 */
class PointsObserver(
    private val activityRef: SoftReference<AppCompatActivity>,
    private val viewWrapper: PointsViewWrapper,
    private val viewModel: SubscriptionViewModel,
) : CompatAabLifeLifecycle() {

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. Every delayed
     * footer, layout switch and header resize is posted here, so onDestroy can cancel them all in
     * one call.
     */
    private val handler = Handler()

    /**
     * This same list instance is handed to GroupAdapter, so changes reach the screen only after
     * notifyDataSetChanged. Whether it is empty decides if a request shows the loading layout,
     * sends a cursor, and may show abnormal views.
     */
    private val adapterList: ArrayList<Group> = ArrayList()

    private var adapter: GroupAdapter? = null

    /**
     * Paging cursor sent with each request. It stays null until a request is made while
     * adapterList already holds groups.
     */
    private var lastRecordTimeStamp: String? = null

    /**
     * Month of the last group in the most recent page. mergeGroups compares the next page against
     * it to find a month that continues across pages.
     */
    private var currentMonth: String? = null

    /**
     * Created once by showHalfAbnormal and reused; hideAbnormalViews detaches it and onDestroy
     * detaches and drops it.
     */
    private var headerLayoutListener: HeaderLayoutListener? = null

    companion object {
        /**
         * Sent as the string "20" with each request. A page with fewer credits than this is
         * treated as the last one.
         */
        private const val PAGE_SIZE = 20
    }

    /**
     * Order matters: setupList inflates the header that fills abnormalFullView in the wrapper, so
     * setupAbnormalViews must run after it or the full view would get no retry listener.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        observeLoadingState(owner)

        setupToolbar()
        setupList()
        setupAbnormalViews()
        setupBounceLayout(owner)
        adjustListLayout()

        loadPoints(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Each cleanup step has its own try, so a failure is logged and the later steps still run.
        try {
            // 清理Handler回调
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PointsObserver", "Error cleaning up handler: ${e.message}")
        }

        try {
            // 清理布局监听器
            headerLayoutListener?.let { listener ->
                viewWrapper.abnormalHalfView?.removeOnLayoutChangeListener(listener)
                headerLayoutListener = null
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PointsObserver", "Error cleaning up layout listener: ${e.message}")
        }

        try {
            // 清理适配器
            adapter = null
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PointsObserver", "Error cleaning up adapter: ${e.message}")
        }

        try {
            // 清理列表数据
            adapterList.clear()
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PointsObserver", "Error cleaning up adapter list: ${e.message}")
        }

        try {
            // 清理视图
            viewWrapper.abnormalFullView?.hideAllViews()
            viewWrapper.abnormalHalfView?.hideAllViews()
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PointsObserver", "Error cleaning up abnormal views: ${e.message}")
        }
    }
    /**
     * @see SubscriptionViewModel.loadingState
     *
     * @param owner LifecycleOwner
     */
    private fun observeLoadingState(owner: LifecycleOwner) {
        val activity = activityRef.get() ?: return

        viewModel.loadingState.observe(activity) {
            if (it == true) {
                adapterList.clear()
                loadPoints(owner)
            }
        }
    }


    private fun setupToolbar() {
        // The navigation click is debounced at 500 ms before it finishes the activity. The menu is
        // built only when menuExtra holds a non-null menus list. The extras read through nullable
        // chains, so missing values are passed on as nulls.
        val activity = activityRef.get() ?: return

        viewWrapper.toolbar?.also {
            it.title = activityRef.get()?.getString(R.string.points)
            it.setIsTitleCenterStyle(false)
            it.navigationIcon = ContextCompat.getDrawable(it.context, R.drawable.coui_back_arrow)
            it.setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    finishActivity()
                },
            )
            viewModel.menuExtra.value?.let { menuExtra ->
                menuExtra.menus?.let { menus ->
                    val menuObserver = MenuObserver()
                    menuObserver.populateToolbarMenu(
                        activity = activity,
                        toolbar = it,
                        menuList = menus.toList(),
                        processToken = viewModel.subscriptionExtra.value?.bizExt?.processToken,
                        countryCode = viewModel.subscriptionExtra.value?.bizExt?.countryCode,
                        merchantNo = viewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                        currencyCode = viewModel.subscriptionExtra.value?.bizExt?.currency,
                        token = viewModel.subscriptionExtra.value?.token,
                        bizExt = viewModel.subscriptionExtra.value?.bizExt,
                        showAsAction = R.drawable.opay_ft_pay_subscription_opay_paysub_menu_icon,
                    )
                }
            }
        }
    }

    private fun finishActivity() {
        // Does nothing if the activity has already been reclaimed.
        val activity = activityRef.get() ?: return
        activity.finish()
    }

    private fun setupList() {
        // The adapter wraps adapterList itself rather than a copy, which is why the merge and
        // clear steps elsewhere work by mutating that list.
        val activity = activityRef.get() ?: return
        viewWrapper.listView?.also {
            it.clipToPadding = false
            adapter = GroupAdapter(activity, adapterList)
            val headerView = createHeaderView(activity, it)
            it.addHeaderView(headerView)
            it.overScrollMode = View.OVER_SCROLL_NEVER
            it.adapter = adapter
            it.setBackgroundResource(R.drawable.coui_list_preference_bg)
            ViewCompat.setNestedScrollingEnabled(it, true)
        }
    }

    private fun createHeaderView(activity: AppCompatActivity, listView: ViewGroup): View {
        // The header is inflated with attachToRoot false so the list can add it as a header
        // itself. Storing its children in the wrapper means allAmountView, abnormalFullView,
        // pointLayout and headerLayout all refer to views inside the list header from here on.
        val headerView = activity.layoutInflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_points_headmview,
            listView,
            false,
        )
        viewWrapper.allAmountView = headerView.findViewById(R.id.opay_paysub_pointslist_all_amount)
        viewWrapper.abnormalFullView = headerView.findViewById(R.id.opay_paysub_points_emptyview)
        viewWrapper.pointLayout = headerView.findViewById(R.id.opay_paysub_points_head_point_layout)
        viewWrapper.headerLayout = headerView

        return headerView
    }

    private fun setupAbnormalViews() {
        // Retry turns load-more back on, since addFootView and showHalfAbnormal switch it off. It
        // then sets loadingState to true, which runs the reload in observeLoadingState.
        viewWrapper.abnormalFullView?.setOperateClickListener(
            object : AbnormalView.OperateClickListener {
                override fun onOperateClick() {
                    viewWrapper.bounceLayout?.supportLoadMore = true
                    viewModel.loadingState.setValue(true)
                }
            },
        )

        viewWrapper.abnormalHalfView?.setOperateClickListener(
            object : AbnormalView.OperateClickListener {
                override fun onOperateClick() {
                    viewWrapper.bounceLayout?.supportLoadMore = true
                    viewModel.loadingState.setValue(true)
                }
            },
        )
    }

    private fun setupBounceLayout(owner: LifecycleOwner) {
        viewWrapper.bounceLayout?.also {
            // The first child of the bounce layout is its scroll target. The default footer is
            // attached into footerLayout, which adjustListLayout positions.
            it.setScrollTarget(ScrollBoundaryChecker(), it.getChildAt(0))
            DefaultFooter(AppRuntime.getAppContext()).also { footer ->
                it.attachLoadingView(footer, viewWrapper.footerLayout)
            }
            it.eventForwardingHelper = EventForwardingFilter()
            it.bounceCallBack = object : BounceCallback {
                // Pulling past the bottom requests the next page, using the owner captured in
                // onCreate to observe the result.
                override fun onLoadMore() {
                    PayLogUtil.logInfoWithTag("PointsObserver", "startRefresh")
                    loadPoints(owner)
                }
            }
        }
    }

    class EventForwardingFilter : GestureCallback {
        /**
         * Returns true for every fling, whatever the velocity.
         */
        override fun onFling(vX: Float, vY: Float, xFine: Float, yFine: Float): Boolean {
            return true
        }
    }

    private fun adjustListLayout() {
        viewWrapper.listView?.also {
            it.clipToPadding = false
            // footerLayout must exist and sit inside a FrameLayout; otherwise this cast throws.
            val footLayout = viewWrapper.footerLayout?.layoutParams as FrameLayout.LayoutParams
            val footLoadingHeight =
                it.resources.getDimensionPixelSize(R.dimen.opay_ft_pay_subscription_opay_paysub_default_footer_loading_height)
            val paddingTop =
                it.resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_top_padding)
            val paddingBottom =
                it.resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_bottom_padding)
            val maxDragDistance =
                it.resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_down_fragment_max_drag_distance)

            // The footer is pushed below the bottom edge by the loading height plus the top
            // padding. With 40 px and 16 px the bottom margin is -56 px. The drag threshold adds
            // the bottom padding too: 40 + 16 + 16 = 72 px.
            footLayout.bottomMargin = -(footLoadingHeight + paddingTop)
            it.setPadding(0, 0, 0, 0)
            viewWrapper.bounceLayout?.mDragDistanceThreshold =
                footLoadingHeight + paddingBottom + paddingTop
            viewWrapper.bounceLayout?.mMaxDragDistance = maxDragDistance
            it.smoothScrollByOffset(0)
        }
    }

    private fun loadPoints(owner: LifecycleOwner) {
        // With no network, the full-screen net error shows only if the list is empty, and a toast
        // always appears. Completing the refresh 50 ms later releases the load-more indicator
        // without any request. If subscriptionExtra is null, nothing is requested.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            showNetError()
            ToastUtil.showToast(R.string.net_error)
            handler.postDelayed({
                viewWrapper.bounceLayout?.setRefreshCompleted()
            }, 50L)
            return
        }
        viewModel.subscriptionExtra.value?.also { subscriptionExtra ->
            requestPoints(owner, subscriptionExtra.bizExt.processToken, subscriptionExtra.bizExt.countryCode.orEmpty())
        }
    }

    private fun requestPoints(owner: LifecycleOwner, processToken: String?, countryCode: String) {
        // The first request shows the loading layout. Later requests use the createTimeTimestamp of
        // the last credit in the last group as the paging cursor. An empty list leaves
        // lastRecordTimeStamp as it was.
        if (adapterList.size == 0) {
            showLoadingLayout()
        } else {
            val credit = adapterList.last().creditsList?.last()
            credit?.also { lastRecordTimeStamp = it.createTimeTimestamp }
        }

        PayLogUtil.logInfoWithTag(
            "PointsObserver",
            "lastRecordTimeStamp:$lastRecordTimeStamp",
        )
        // Each call creates a new result LiveData observed with owner. Statuses other than SUCCESS
        // and ERROR are ignored.
        viewModel.loadPoints(Points(processToken, countryCode, "$PAGE_SIZE", lastRecordTimeStamp))
            .observe(owner) {
                when (it.status) {
                    // Switching away from the loading layout is delayed 300 ms, while the refresh
                    // indicator is completed at once.
                    Status.SUCCESS -> {
                        SolviLinManager.reportPageShow("PointsActivity", activityRef.get()?.hashCode() ?: 0)
                        PayLogUtil.logWarnWithTag("PointsObserver", "getRemotePointsList success")
                        scheduleShowPointLayout()
                        viewWrapper.bounceLayout?.setRefreshCompleted()

                        // With no amount and no groups, the amount text is left untouched and
                        // checkEmptyState decides what to show.
                        if (it.data?.amount == null && it.data?.groups.isNullOrEmpty()) {
                            PayLogUtil.logWarnWithTag("PointsObserver", "data is null")
                            checkEmptyState()
                            return@observe
                        }

                        updateAmount(it.data?.amount)

                        // With an amount but no groups, updateAmount has just made pointLayout
                        // visible. On an empty list, checkEmptyState therefore picks the
                        // half-screen hint below the total.
                        if (it.data?.groups.isNullOrEmpty()) {
                            PayLogUtil.logWarnWithTag("PointsObserver", "it.data.groups.isNullOrEmpty()")
                            checkEmptyState()
                            return@observe
                        }

                        it.data?.groups?.also { g ->
                            handleGroupsWithReset(g)
                        }
                    }

                    // The full error view appears only if the list is empty. When the code equals
                    // SubscriptionConstants.sceneCode the footer is added and load-more stops; any
                    // other code shows a toast.
                    Status.ERROR -> {
                        SolviLinManager.reportPageShow("PointsActivity", activityRef.get()?.hashCode() ?: 0)
                        PayLogUtil.logWarnWithTag("PointsObserver", "getRemotePointsList error code=${it.code} message=${it.message}")
                        scheduleShowPointLayout()
                        viewWrapper.bounceLayout?.setRefreshCompleted()
                        showLoadError()
                        if (SubscriptionConstants.sceneCode == it.code) {
                            addFootView()
                        } else {
                            ToastUtil.showToast(R.string.net_error)
                        }
                    }

                    else -> {}
                }
            }
    }

    private fun handleGroupsWithReset(groups: List<Group>) {
        // Clears abnormal views and restores header sizing before new rows are merged.
        hideAbnormalViews()
        handleGroups(groups)
    }

    private fun handleGroups(groups: List<Group>) {
        mergeGroups(groups)
        // Counts the credits in this page only, not in the merged list. A first page of 7 credits
        // has a null cursor, so the footer is added with no delay. A later short page adds it
        // after 300 ms. If the last page is exactly full, the next request returns no groups and
        // checkEmptyState adds the footer.
        val groupSize = groups.sumOf { it.creditsList?.size ?: 0 }
        if (groupSize < PAGE_SIZE) {
            PayLogUtil.logInfoWithTag("PointsObserver", "$groupSize < PAGE_SIZE")
            addFootView(lastRecordTimeStamp != null)
        }
        adapter?.notifyDataSetChanged()
    }

    private fun mergeGroups(groups: List<Group>) {
        // Works on a copy of the page's groups, so the caller's list is not mutated.
        val newAdapterList = mutableListOf<Group>()
        newAdapterList.addAll(groups)
        val tmpCredits = mutableListOf<Credit>()

        var index = 0
        // Every group in the page whose month equals currentMonth and has credits adds them to
        // tmpCredits, and index ends at the last such group. With no match, index stays 0 and
        // tmpCredits stays empty.
        currentMonth?.also { curMonth ->
            var foundIndex = 0
            newAdapterList.forEachIndexed { groupIndex,  group ->
                if (group.month == curMonth) {
                    group.creditsList?.also { credits ->
                        tmpCredits.addAll(credits)
                        foundIndex = groupIndex
                    }
                }
            }
            index = foundIndex
        }
        val group = groups.lastOrNull()
        // currentMonth is updated before merging, so the next page is compared with the last month
        // of this page.
        currentMonth = group?.month

        // With nothing to join, every group of the page is appended unchanged.
        if (tmpCredits.size == 0) {
            adapterList.addAll(newAdapterList)
            return
        }

        // Example: the list ends with month A holding 20 credits, and the page is [A with 5, B
        // with 15]. The 5 credits are appended to the existing A group, B is appended after it,
        // and currentMonth becomes B. Groups up to and including index are not added as separate
        // groups.
        adapterList.lastOrNull()?.creditsList?.also {
            it.addAll(tmpCredits)
        }
        if (index + 1 < newAdapterList.size) {
            adapterList.addAll(newAdapterList.subList(index + 1, newAdapterList.size))
        }
    }


    private fun updateAmount(amount: Int?) {
        hideAbnormalViews()
        viewWrapper.allAmountView?.also {
            // A null amount is shown as "0".
            it.text = amount?.toString() ?: "0"
        }
    }

    private fun hideAbnormalViews() {
        viewWrapper.abnormalFullView?.also {
            it.hideAllViews()
            it.visibility = View.GONE
        }

        viewWrapper.abnormalHalfView?.also {
            it.hideAllViews()
            it.visibility = View.GONE
        }

        // Undoes showHalfAbnormal: the resize listener is detached and the header returns to
        // WRAP_CONTENT height.
        viewWrapper.headerLayout?.also {
            it.removeOnLayoutChangeListener(headerLayoutListener)
            val layoutParams = it.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = layoutParams
        }

        // The content layout becomes visible again at WRAP_CONTENT height, after showHalfAbnormal
        // had set it to MATCH_PARENT and showFullAbnormal had hidden it.
        viewWrapper.contentLayout?.also {
            it.visibility = View.VISIBLE
            val layoutParams = it.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = layoutParams
        }

        viewWrapper.pointLayout?.also {
            it.visibility = View.VISIBLE
        }
    }

    private fun showLoadError() {
        showFullAbnormal(1)
    }

    private fun showNoPoints() {
        // Full-screen empty state, used when there is no list data and the points header is not
        // visible.
        val hint = AppRuntime.getAppContext().getString(R.string.opay_paysub_points_none)
        showFullAbnormal(0, hint, R.drawable.opay_ft_pay_subscription_opay_paysub_points_no_content)
    }

    private fun showNetError() {
        showFullAbnormal(2)
    }

    private fun showNoContent() {
        // Half-screen empty state, used when the points header is already visible, so the total
        // stays on screen above the hint.
        val hint = AppRuntime.getAppContext().getString(R.string.opay_paysub_no_content)
        showHalfAbnormal(
            0,
            hint, R.drawable.opay_ft_pay_subscription_opay_paysub_no_content_detail,
        )
    }

    /**
     * 添加底部视图to 列表
     */
    private fun addFootView(needDelay : Boolean = true) {
        // Does nothing once the activity is gone, so load-more stays enabled in that case.
        val activity = activityRef.get() ?: return

        val listView = viewWrapper.listView
        // At most one footer: any footer already present ends the call. A null list counts as zero
        // footers, and the posted block then does nothing.
        if (listView?.footerViewsCount ?: 0 > 0) {
            return
        }

        PayLogUtil.logInfoWithTag("PointsObserver", "addFootView")


        val time: Long = if (needDelay) 300 else 0
        // Load-more is turned off at once, while the footer view itself appears after 300 ms, or
        // immediately when needDelay is false.
        viewWrapper.bounceLayout?.supportLoadMore = false
        handler.postDelayed({
            viewWrapper.listView?.also {
                it.addFooterView(
                    LayoutInflater.from(activity).inflate(
                        R.layout.opay_ft_pay_subscription_opay_paysub_points_bottomview,
                        it,
                        false,
                    ),
                )
            }
        }, time)
    }

    private fun showHalfAbnormal(status: Int, hint: String, drawableRes: Int) {
        // Both abnormal views are suppressed while rows exist, so a failed or empty later page
        // leaves the loaded list on screen.
        if (adapterList.isNotEmpty()) {
            PayLogUtil.logInfoWithTag("PointsObserver", "showHalfAbnormalView adapterList.isNotEmpty()")
            // 列表有值，不显示无内容和错误视图
            return
        }

        viewWrapper.pointLayout?.also {
            it.visibility = View.VISIBLE
        }

        viewWrapper.abnormalFullView?.also {
            it.hideAllViews()
            it.visibility = View.GONE
        }

        // Load-more is turned off while the empty hint is shown. The retry button turns it back
        // on.
        viewWrapper.bounceLayout?.supportLoadMore = false
        adapter?.notifyDataSetChanged()

        // Stretching the content layout to MATCH_PARENT gives the listener a full-height target to
        // copy onto the header.
        viewWrapper.contentLayout?.also {
            val mlParams = it.layoutParams
            mlParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.layoutParams = mlParams
            it.visibility = View.VISIBLE
        }

        // Captures the views through SoftReferences and shares this observer's Handler, so
        // onDestroy's cleanup also cancels its delayed restores.
        if (headerLayoutListener == null) {
            headerLayoutListener = HeaderLayoutListener(activityRef, SoftReference(viewWrapper.contentLayout), SoftReference(viewWrapper.abnormalHalfView), handler)
        }

        viewWrapper.abnormalHalfView?.also {
            it.showStatus(status, hint, drawableRes)
        }

        // Attaching the listener and then requesting layout makes onLayoutChange run, which sizes
        // the header and later reveals the half view.
        viewWrapper.headerLayout?.also { header ->
            header.addOnLayoutChangeListener(headerLayoutListener)
            header.requestLayout()
        }
    }

    private fun showFullAbnormal(status: Int, hint: String = "", drawableRes: Int = -1) {
        if (adapterList.isNotEmpty()) {
            PayLogUtil.logInfoWithTag("PointsObserver", "showFullAbnormalView adapterList.isNotEmpty()")
            // 列表有值，不显示无内容和错误视图
            return
        }

        // The header content is hidden and the list root shown, so the full abnormal view inside
        // the header is what remains visible.
        viewWrapper.contentLayout?.visibility = View.GONE
        viewWrapper.listRootLayout?.visibility = View.VISIBLE

        viewWrapper.abnormalFullView?.also {
            it.visibility = View.VISIBLE
            it.showStatus(status, hint, drawableRes)
        }
    }

    private fun scheduleShowPointLayout() {
        // Cancelled by onDestroy if still pending.
        handler.postDelayed({
            switchToPointLayout()
        }, 300)
    }

    private fun switchToPointLayout() {
        viewWrapper.loadingLayout?.visibility = View.GONE
        viewWrapper.listRootLayout?.visibility = View.VISIBLE
    }

    private fun checkEmptyState() {
        // An empty list picks the half or full empty state by whether pointLayout is visible. A
        // non-empty list means paging reached the end, so the footer is added with the default
        // delay.
        if (adapterList.size == 0) {
            PayLogUtil.logInfoWithTag("PointsObserver", "viewWrapper.pointLayout?.visibility:${viewWrapper.pointLayout?.visibility}")
            if (viewWrapper.pointLayout?.visibility == View.VISIBLE) {
                showNoContent()
            } else {
                showNoPoints()
            }
        } else {
            PayLogUtil.logInfoWithTag("PointsObserver", "addFootView")
            addFootView()
        }
    }

    private fun showLoadingLayout() {
        // Only shows the loading layout; switchToPointLayout hides it again.
        viewWrapper.loadingLayout?.visibility = View.VISIBLE
    }


    /**
     * A nested class rather than an inner one, so it holds no reference to the observer.
     * Everything it needs comes in through SoftReferences and the shared Handler.
     */
    private class HeaderLayoutListener(private val activityRef: SoftReference<AppCompatActivity>, private val contentLayoutRef: SoftReference<View>, private val halfAbnormalViewRef: SoftReference<AbnormalView>, private val handler: Handler) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(headerView: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Sizes the header to the content layout's current height. Example: content is 1200 px
            // and header params are WRAP_CONTENT. The height differs, so 1200 is written into the
            // params object and applied 100 ms later. That triggers a new layout, and the next
            // call finds 1200 equal to 1200 and stops the loop.
            val contentLayout = contentLayoutRef.get() ?: return
            if (contentLayout.height == headerView.layoutParams.height) {
                return
            }
            PayLogUtil.logInfoWithTag("PointsObserver", "onLayoutChange change layout size")
            val layoutParams = headerView.layoutParams
            layoutParams.height = contentLayout.height
            handler.postDelayed({
                restoreLayout(headerView, layoutParams)
            }, 100)
        }

        private fun restoreLayout(headerView: View, layoutParams: ViewGroup.LayoutParams) {
            // Only a finishing activity stops the restore; a cleared activity reference does not.
            // Setting the params triggers a new layout, and the half view becomes visible only
            // once the header has been sized.
            if (activityRef.get()?.isFinishing == true) {
                return
            }
            headerView.layoutParams = layoutParams
            halfAbnormalViewRef.get()?.visibility = View.VISIBLE
        }
    }
}
