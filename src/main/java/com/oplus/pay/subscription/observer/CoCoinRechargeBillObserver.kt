/*
 * Drives a CoCoin recharge bill screen: it fills a grouped bill list page by page from a
 * view-model request, merges each page into the groups already shown, and switches between a
 * loading header, the list, an empty or error view and a "last year" footer. Lifecycle callbacks
 * set up the views, register a local refresh broadcast, show any bill list the view-model already
 * holds, and then fetch. Loading more uses the last shown entry's timestamp as the cursor. Delayed
 * UI updates all go through one main-thread handler, which onDestroy clears.
 */
package com.oplus.pay.subscription.observer

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.broadcast.CoCoinRefundStatusRefreshReceiver
import com.oplus.pay.subscription.model.CoCoinRechargeOrderParam
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.subscription.ui.pullfresh.DefaultFooter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.ui.recharge.CoCoinBillDetailActivity
import com.oplus.pay.subscription.ui.recharge.adapter.CoCoinRechargeAdapter
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import pay.ui.subscription.SubscriptionViews
import app.scroll.BounceCallback
import app.scroll.GestureCallback
import app.scroll.ScrollBoundaryChecker
import app.widget.DebouncedClickListener
import solvilin.SolviLinManager
import network.NetworkUtils

import java.lang.ref.SoftReference

import kotlin.LazyThreadSafetyMode

/**
 * des CoCoin充值账单观察者，负责处理列表展示、网络请求及刷新等逻辑
 */
class CoCoinRechargeBillObserver(
    private val activityRef: SoftReference<AppCompatActivity>,
    private val viewWrapper: SubscriptionViews,
    private val viewModel: RefundViewModel
) : CompatAabLifeLifecycle() {

    /**
     * TAG tags every log line written here.
     */
    companion object {
        const val TAG = "CoCoinRechargeBillObserver"
    }

    /** 数据适配器 */
    private var adapter: CoCoinRechargeAdapter? = null

    /** 账单列表 */
    private val billList: ArrayList<CoCoinRechargeInfo> = arrayListOf()

    /** 当前月份缓存 */
    private var currentMonth: String? = null

    /** 上一页最后一条时间戳 */
    private var lastRecordTimeStamp: Long? = null

    /** 主线程 Handler */
    private val handler = Handler(Looper.getMainLooper())

    /** 待执行的状态更新任务，可在销毁时取消 */
    private var pendingRunnable: Runnable? = null

    /** 刷新回调，由观察者强引用持有 */
    private val refreshCallback = ::refreshList

    /** 刷新列表广播接收器 */
    private val refundListRefreshReceiver by lazy(LazyThreadSafetyMode.NONE) {
        // The receiver holds only a soft reference to the callback, so the refreshCallback field
        // is what keeps the callback alive while this observer lives.
        CoCoinRefundStatusRefreshReceiver(SoftReference(refreshCallback))
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The adapter must exist before onBillListLoaded calls notifyDataSetChanged, so
        // setupListView runs before the cached list is shown.
        setupToolbar()
        registerRefundReceiver()
        observeClearEvent(owner)
        setupListView()
        // 首次展示已有账单
        viewModel.rechargeInfoList.value?.let {
            setListVisibility(View.VISIBLE)
            // Bills already in the view-model are shown with mark=false, so no footer is scheduled
            // for them. They also make billList non-empty, so the fetch below takes the load-more
            // branch and uses the last cached entry's timestamp as its cursor.
            onBillListLoaded(it, false)
        }

        fetchRemoteBills()

        setupPullRefresh(owner)
        setupFooterLayout()
        setupAbnormalView()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Removes the pending visibility switch and any posted footer inflation, so neither
        // touches views after destroy.
        cancelPendingRunnable()
        handler.removeCallbacksAndMessages(null)
        viewWrapper.abnormalView?.hideAllViews()
        // Unregisters the same lazily created receiver instance that registerRefundReceiver
        // registered.
        LocalBroadcastManager.getInstance(AppRuntime.getAppContext())
            .unregisterReceiver(getRefundListReceiver())
    }

    /**
     * 合并服务端返回的账单到本地列表，跨页同一月份的明细接续到最后一组
     */
    private fun mergeBills(list: List<CoCoinRechargeInfo>) {
        // Copy of the page, used when no month continues across pages.
        val newList = mutableListOf<CoCoinRechargeInfo>().apply { addAll(list) }
        val detailList = mutableListOf<CoCoinRechargeDetail>()
        // Index of the last page group whose month equals currentMonth and has details. Only the
        // groups after it are appended.
        var markIndex = 0
        currentMonth?.let {
            list.forEachIndexed { index, rechargeInfo ->
                if (rechargeInfo.month == it) {
                    rechargeInfo.detailList?.let { details ->
                        detailList.addAll(details)
                        markIndex = index
                    }
                }
            }
        }

        val lastMonth = list.lastOrNull()?.month
        // Remembers the page's last month, so the next page can be matched against it.
        currentMonth = lastMonth
        // 没有跨页的同一月份，直接追加
        if (detailList.size == 0) {
            billList.addAll(newList)
            return
        }
        // Worked example: billList ends with month M holding d1 and d2, and the page is [M(d3,d4),
        // N(d5)]. d3 and d4 are appended to the existing M group, and subList(1,2) adds N, so M is
        // never shown twice.
        billList.lastOrNull()?.detailList?.addAll(detailList)
        // 添加非重复月份
        val c = markIndex + 1
        if (c < list.size) billList.addAll(list.subList(c, list.size))
    }

    /**
     * 追加“去年账单”底部提示
     * needNoEmptyShow 是否延迟 300ms 后再追加提示
     */
    private fun scheduleLastYearFooter(needNoEmptyShow: Boolean = true) {
        val activity = activityRef.get() ?: return
        // A footer that is already attached stops a second one from being added.
        if ((viewWrapper.listView?.footerViewsCount ?: 0) > 0) return
        val delay = if (needNoEmptyShow) 300L else 0L
        // Load-more is turned off once the footer is scheduled, so no further pages are requested.
        viewWrapper.bounceLayout?.supportLoadMore = false
        // Posts on the cancellable handler, so onDestroy removes it.
        handler.postDelayed({ addLastYearFooterView(activity) }, delay)
    }

    /**
     * 取消可能残留的延时任务
     */
    private fun cancelPendingRunnable() {
        // Removes only the runnable created by scheduleStateDisplay. The footer posts are cleared
        // by removeCallbacksAndMessages in onDestroy.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }

    /**
     * 结束下拉刷新的加载状态
     */
    private fun finishRefresh() {
        viewWrapper.bounceLayout?.setRefreshCompleted()
    }

    /**
     * 接口返回空数据时的处理
     */
    private fun reloadBills() {
        // Reached when a page comes back with no groups. If nothing was ever loaded it shows the
        // empty view; otherwise it shows the end-of-list footer.
        if (billList.size == 0) {
            PayLogUtil.logWarnWithTag(TAG, "getRemoteBillList size is 0")
            showEmptyState()
        } else {
            scheduleLastYearFooter()
        }
    }

    /**
     * 切换加载态，请求耗时超过阈值时延迟切换
     */
    private fun scheduleStateDisplay(loadingTime: Long, finishTime: Long, visibility: Int) {
        val limit = 100
        // Example: start 1000 and finish 1250 differ by 250, which is over 100, so the switch runs
        // 300 ms later. For load-more calls startTime is 0, so the difference is the current clock
        // and always takes the delayed path.
        if (finishTime - loadingTime > limit) {
            pendingRunnable = Runnable { setListVisibility(visibility) }
            handler.postDelayed(pendingRunnable!!, 300)
        } else {
            setListVisibility(visibility)
        }
    }

    /**
     * 隐藏加载布局并切换列表区域可见性
     */
    private fun setListVisibility(visibility: Int) {
        // Any queued switch is dropped first. When the queued runnable runs this method itself,
        // this also clears pendingRunnable.
        cancelPendingRunnable()
        viewWrapper.headerLayout?.visibility = View.GONE
        viewWrapper.contentFrame?.visibility = visibility
    }

    /**
     * 触发远程请求并根据网络状态决定展示内容
     */
    private fun fetchRemoteBills() {
        // 无网时直接展示异常页并停止下拉刷新
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            // Posts on a new Handler rather than the field handler, so onDestroy's cleanup does
            // not cover it.
            Handler().postDelayed({ finishRefresh() }, 50)
            showNetworkError()
            return
        }
        // Without refundExtra no request is made and the view is left unchanged.
        viewModel.refundExtra.value?.let {
            val processToken = it.bizExt?.processToken.orEmpty()
            val countryCode = it.bizExt?.countryCode.orEmpty()
            fetchBills(processToken, countryCode)
        }
    }

    /**
     * 实际触发接口调用，处理不同返回态
     */
    private fun fetchBills(processToken: String, countryCode: String) {
        val startTime: Long
        // An empty list means a first page: it gets timing and a loading header. Otherwise the
        // last entry of the last group gives the cursor for the next page.
        if (billList.size == 0) {
            startTime = System.currentTimeMillis()
            showLoadingLayout()
            viewWrapper.abnormalView?.run {
                hideAllViews()
                visibility = View.GONE
            }
        } else {
            startTime = 0
            billList.last().detailList?.last()?.let {
                lastRecordTimeStamp = it.recordTimeStamp
            }
        }
        PayLogUtil.logInfoWithTag(TAG, "lastRecordTimeStamp:" + lastRecordTimeStamp)
        // The LiveData is observed with the activity as owner, so if the activity is gone no
        // request is sent.
        val activity = activityRef.get() ?: return
        viewModel.createRechargeOrder(
            CoCoinRechargeOrderParam(
                processToken,
                lastRecordTimeStamp,
                "20",
                countryCode
            )
        ).observe(activity) {
            when (it.status) {
                Status.SUCCESS -> {
                    val endTime = System.currentTimeMillis()
                    scheduleStateDisplay(startTime, endTime, View.VISIBLE)
                    SolviLinManager.reportPageShow(
                        "BillActivity",
                        activityRef.get()?.hashCode() ?: 0
                    )
                    PayLogUtil.logInfoWithTag(TAG, "getRemoteCoCoinRechargeOrderList success")
                    finishRefresh()
                    if (it.data?.groups.isNullOrEmpty()) {
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "it.data?.groups.isNullOrEmpty()"
                        )
                        // An empty page either ends the list with the footer or shows the empty
                        // view, depending on whether bills were loaded before.
                        reloadBills()
                        return@observe
                    }
                    it.data?.groups?.let { groups -> onBillListLoaded(groups, true) }
                }
                Status.ERROR -> {
                    val endTime = System.currentTimeMillis()
                    // The list stays visible after a failed load-more and is hidden only when
                    // nothing has loaded.
                    scheduleStateDisplay(startTime, endTime, if (billList.isEmpty()) View.GONE else View.VISIBLE)
                    SolviLinManager.reportPageShow(
                        "CoCoinRechargeBillObserver",
                        activityRef.get()?.hashCode() ?: 0
                    )
                    PayLogUtil.logErrorWithTag(TAG, "getRemoteCoCoinRechargeOrderList error " +
                            "code=${it.code} message=${it.message}")
                    finishRefresh()
                    // Shows the failure view only if billList is empty, because showAbnormalState
                    // returns early otherwise.
                    showLoadingState()
                    // When the error code equals SubscriptionConstants.sceneCode, the list is
                    // ended with the footer instead of showing a toast.
                    if (SubscriptionConstants.sceneCode == it.code) {
                        scheduleLastYearFooter()
                    } else {
                        ToastUtil.showToast(R.string.net_error)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 初始化标题栏样式与返回按钮行为
     */
    private fun setupToolbar() {
        viewWrapper.run {
            toolbar?.run {
                title = activityRef.get()?.getString(R.string.opay_paysub_cocoin_recharge_bill)
                setIsTitleCenterStyle(false)
                menu.clear()
                navigationIcon = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.coui_back_arrow)
                // Taps on the back arrow within 500 ms of each other are handled once.
                setNavigationOnClickListener(DebouncedClickListener(500L, {
                    activityRef.get()?.finish()
                }))
            }
        }
    }

    /**
     * 初始化账单列表，配置点击跳转等交互
     */
    private fun setupListView() {
        val activity = activityRef.get() ?: return
        with(viewWrapper.listView) {
            this?.run {
                clipToPadding = false
                this@CoCoinRechargeBillObserver.adapter = CoCoinRechargeAdapter(
                    activity,
                    billList
                ) {
                    // The clicked detail and the whole list are stored in the view-model first.
                    // onCreate reads rechargeInfoList back to show bills at once when this screen
                    // is created again.
                    viewModel.rechargeDetail.value = it
                    viewModel.rechargeInfoList.value = billList
                    viewModel.trackBillStatus(
                        AppRuntime.getAppContext().packageName,
                        viewModel.refundExtra.value?.token ?: "",
                        viewModel.convertRefundStatus(it.refundStatus, it.refundAmount, it.amount),
                    )
                    CoCoinBillDetailActivity.start(
                        activity,
                        viewModel.refundExtra.value,
                        viewModel.menuExtra.value,
                        it, viewModel.rechargeInfoList.value as ArrayList<CoCoinRechargeInfo>
                    )
                }
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = this@CoCoinRechargeBillObserver.adapter
                setBackgroundResource(R.drawable.coui_list_preference_bg)
                ViewCompat.setNestedScrollingEnabled(this, true)
            }
        }
    }

    /**
     * 绑定异常视图的操作按钮行为
     */
    private fun setupAbnormalView() {
        viewWrapper.abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                // Load-more is turned back on, since the abnormal paths disabled it. The reload
                // itself goes through loading.
                viewWrapper.bounceLayout?.supportLoadMore = true
                // Setting loading to true starts observeClearEvent's observer, which clears the
                // list and fetches again.
                viewModel.loading.value = true
            }
        })
    }

    /**
     * 监听清空事件，必要时重新拉取数据
     */
    private fun observeClearEvent(owner: LifecycleOwner) {
        viewModel.loading.observe(owner) {
            if (it) {
                // Clearing billList makes fetchBills treat the request as a first page with a
                // loading header.
                billList.clear()
                fetchRemoteBills()
                // Resetting to false fires the observer again, but the false branch does nothing,
                // so there is no loop.
                viewModel.loading.value = false
            }
        }
    }

    /**
     * 注册本地广播以感知退款状态刷新回调
     */
    private fun registerRefundReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("cocoin.refund.list.refresh.action")
        LocalBroadcastManager.getInstance(AppRuntime.getAppContext())
            .registerReceiver(getRefundListReceiver(), intentFilter)
    }

    /**
     * 提供懒加载的广播接收器实例
     */
    private fun getRefundListReceiver(): BroadcastReceiver = refundListRefreshReceiver

    /**
     * 初始化下拉刷新与底部悬浮布局，并配置触发逻辑
     */
    private fun setupPullRefresh(owner: LifecycleOwner) {
        viewWrapper.bounceLayout?.apply {
            // The bounce layout's first child is used as its scroll target.
            setScrollTarget(ScrollBoundaryChecker(), getChildAt(0))
            attachLoadingView(DefaultFooter(AppRuntime.getAppContext()), viewWrapper.loadingFrame)
            eventForwardingHelper = FlingInterceptor()
            bounceCallBack = object : BounceCallback {
                override fun onLoadMore() {
                    PayLogUtil.logInfoWithTag(TAG, "startRefresh")
                    // Runs as a load-more, because billList is non-empty by the time the user can
                    // pull up.
                    fetchRemoteBills()
                }
            }
        }
    }

    /**
     * 将新的账单数据写入列表并通知适配器刷新
     */
    private fun refreshList(billList: ArrayList<CoCoinRechargeInfo>?) {
        // A null list from the broadcast is ignored. Otherwise the content is replaced in place,
        // so the adapter keeps its reference to the same billList.
        billList?.run {
            this@CoCoinRechargeBillObserver.billList.clear()
            this@CoCoinRechargeBillObserver.billList.addAll(this)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 列表为空时根据异常类型展示异常视图
     */
    private fun showAbnormalState(status: Int, desc: String = "", iconId: Int = -1) {
        // Error and empty views appear only when no bills are shown, so a failed later page never
        // hides loaded data.
        if (billList.isNotEmpty()) {
            return
        }
        // The toolbar is set up again before the list area is hidden.
        setupToolbar()
        viewWrapper.contentFrame?.visibility = View.GONE
        viewWrapper.bounceLayout?.supportLoadMore = false
        viewWrapper.abnormalView?.run {
            visibility = View.VISIBLE
            showStatus(status, desc, iconId)
        }
    }

    /**
     * 合并账单数据并刷新列表
     */
    private fun showBillList(result: List<CoCoinRechargeInfo>, mark: Boolean) {
        // Merging goes first so billList is current before the adapter is notified.
        mergeBills(result)
        var totalCount = 0
        for (item in result) {
            // Only the new page is counted. Example: groups with 8 and 5 details total 13, which
            // is under 20, so the footer is scheduled when mark is true.
            totalCount += item.detailList?.size ?: 0
        }
        if (totalCount < 20 && mark) {
            // The first page has no cursor timestamp, so its footer is added with no delay; later
            // pages wait 300 ms.
            scheduleLastYearFooter(lastRecordTimeStamp != null)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 隐藏异常视图并展示账单数据
     */
    private fun onBillListLoaded(result: List<CoCoinRechargeInfo>, mark: Boolean) {
        viewWrapper.abnormalView?.run {
            hideAllViews()
            visibility = View.GONE
        }
        showBillList(result, mark)
    }

    /**
     * 展示加载布局
     */
    private fun showLoadingLayout() {
        viewWrapper.headerLayout?.visibility = View.VISIBLE
    }

    /**
     * 展示无网络异常
     */
    private fun showNetworkError() {
        showAbnormalState(2)
    }

    /**
     * 展示无账单空态
     */
    private fun showEmptyState() {
        val desc = AppRuntime.getAppContext().getString(R.string.opay_paysub_last_year_bill_info_desc)
        showAbnormalState(0, desc, R.drawable.opay_ft_pay_subscription_opay_paysub_no_bill)
    }

    /**
     * 请求失败时展示异常视图
     */
    private fun showLoadingState() {
        showAbnormalState(1)
    }

    /**
     * 配置底部加载布局的位置与拖拽阈值
     */
    private fun setupFooterLayout() {
        viewWrapper.listView?.apply {
            clipToPadding = false
            val loading = viewWrapper.loadingFrame?.layoutParams
                    as FrameLayout.LayoutParams
            val loadingHeight = resources.getDimensionPixelSize(R.dimen.opay_ft_pay_subscription_opay_paysub_default_footer_loading_height)
            val topMargin = resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_top_padding)
            val bottomPadding = resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_head_bottom_padding)
            val maxDrag = resources.getDimensionPixelOffset(R.dimen.opay_ft_pay_subscription_opay_paysub_pull_refresh_down_fragment_max_drag_distance)
            // Example: loading height 60 and top margin 10 give a bottom margin of -70, which
            // keeps the loading frame out of view. With bottom padding 10, the drag threshold is
            // 80.
            loading.bottomMargin = -(loadingHeight + topMargin)
            setPadding(0, 0, 0, 0)
            viewWrapper.bounceLayout?.mDragDistanceThreshold =
                loadingHeight + bottomPadding + topMargin
            viewWrapper.bounceLayout?.mMaxDragDistance = maxDrag
            smoothScrollByOffset(0)
        }
    }

    /**
     * 插入“去年账单”提示项
     */
    private fun addLastYearFooterView(activity: AppCompatActivity) {
        val listView = viewWrapper.listView ?: return
        // Inflating with the list as parent but without attaching gives the footer the list's
        // layout params; addFooterView then attaches it.
        val footerView = LayoutInflater.from(activity)
            .inflate(
                R.layout.opay_ft_pay_subscription_opay_paysub_list_common_bottomview,
                listView,
                false
            )
        footerView
            .findViewById<TextView>(R.id.opay_paysub_list_common_text)
            .text = activity.getString(R.string.opay_paysub_last_year_bill_info_desc)
        listView.addFooterView(footerView)
    }

    /**
     * 下拉刷新的事件转发判断，始终返回 true
     */
    class FlingInterceptor : GestureCallback {
        /**
         * Every fling returns true, whatever its distance or speed.
         */
        override fun onFling(distX: Float, distY: Float, accelX: Float, accelY: Float): Boolean {
            return true
        }
    }
}
