/*
 * Shows the detail page for one coin recharge bill and keeps its refund state in step with the
 * server and with the bill list. start packs the refund params, menu, recharge detail and recharge
 * list into the intent; onCreate copies them into RefundViewModel, registers a local refresh
 * receiver, binds the static fields and then fetches the order detail. Each successful fetch goes
 * through updateView, which shows or hides the apply-refund entry, maps the refund status to a
 * label and a tracking code, writes that status into the shared recharge list and broadcasts the
 * list. A loading overlay covers the first fetch, and an abnormal view replaces the content when
 * offline or on error.
 */
package com.oplus.pay.subscription.ui.recharge

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RefundStatus
import com.oplus.pay.subscription.RefundType
import com.oplus.pay.subscription.broadcast.CoCoinRefundStatusRefreshReceiver
import com.oplus.pay.subscription.model.CoCoinRechargeOrderDetailParam
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderDetailResponse
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import network.NetworkUtils
import java.lang.ref.SoftReference
import java.math.BigDecimal
import kotlin.LazyThreadSafetyMode

class CoCoinBillDetailActivity : BaseActivity() {
    companion object {
        /**
         * Builds the launch intent; the four extra keys here must match the ones parseIntentExtras
         * reads, or the view model gets null for that value.
         */
        fun start(
            context: Context,
            refundParam: RefundExtra?,
            menuExtra: MenuExtra?,
            detail: CoCoinRechargeDetail?,
            rechargeList: ArrayList<CoCoinRechargeInfo>?,
        ) {
            val bundle = Bundle().apply {
                putSerializable("extra_cocoin_refund_params", refundParam)
                putSerializable("extra_menu", menuExtra)
                putSerializable("cocoin_recharge_detail", detail)
                putSerializable("cocoin_recharge_info", rechargeList)
            }
            val intent = Intent(context, CoCoinBillDetailActivity::class.java).apply {
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                // non-Activity context such as the application context; an Activity context starts
                // it in the caller's task.
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    private var contentLayout: COUIPercentWidthLinearLayout? = null
    private var toolbar: COUIToolbar? = null
    private var icon: ImageView? = null
    private var rechargeAmount: TextView? = null
    private var appName: TextView? = null
    private var refundOrder: TextView? = null
    private var paymentMethod: TextView? = null
    private var tradeTime: TextView? = null
    private var refundProgressLayout: LinearLayout? = null
    private var applyRefundLayout: LinearLayout? = null
    private var refundProgress: TextView? = null
    private var loadingView: RelativeLayout? = null
    private var abnormalView: AbnormalView? = null
    /**
     * Tracking code for the current refund status, set by updateRefundStatus and read when a
     * refund-progress click is tracked; it stays empty while the status is INIT or unknown.
     */
    private var refundStatusCode: String = ""
    /**
     * ViewModelProvider scoped to this activity keeps the same RefundViewModel across
     * configuration changes, so cached detail survives recreation and initView can render it
     * straight away.
     */
    private val refundViewModel: RefundViewModel by lazy {
        ViewModelProvider(this)[RefundViewModel::class.java]
    }

    /**
     * The single delayed hide posted by scheduleHideLoading; it is kept so cancelPendingHide and
     * onDestroy can remove it from mainHandler.
     */
    private var pendingHideTask: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onOrderDetailLoaded(response: CoCoinRechargeOrderDetailResponse?) {
        // 数据加载成功，刷新UI
        updateView(response)
    }

    /**
     * Removes the posted hide, if any, and forgets it; hideLoading calls this first, so a hide
     * that runs early also drops any later one still queued.
     */
    private fun cancelPendingHide() {
        pendingHideTask?.let { mainHandler.removeCallbacks(it) }
        pendingHideTask = null
    }

    /**
     * Hides the loading overlay after the request. If the request took more than 100 ms the hide
     * is posted 300 ms later, otherwise it happens at once. Example: start 1000, end 1250 gives
     * 250 > 100, so the overlay goes away 300 ms after the result; start 1000, end 1080 gives 80,
     * so it hides immediately.
     */
    private fun scheduleHideLoading(startMs: Long, endMs: Long) {
        val duration = endMs - startMs
        if (duration > 100L) {
            // 超过阈值才延迟隐藏
            pendingHideTask = Runnable {
                hideLoading()
            }
            mainHandler.postDelayed(pendingHideTask!!, 300)
        } else {
            // 否则立即隐藏
            hideLoading()
        }
    }

    /** The refresh callback, held strongly here so the receiver's SoftReference keeps it. */
    private val refreshCallback = ::getRemoteCoCoinRechargeOrderDetail

    /**
     * The receiver gets the refresh callback through a SoftReference. It is created lazily on first
     * registration, and onDestroy unregisters the same instance.
     */
    private val refundRefreshReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        // The LocalBroadcastManager registration in registerRefreshReceiver and the unregistration
        // in onDestroy both go through this lazy property, so they act on one instance.
        // LazyThreadSafetyMode.NONE relies on it being touched only from the main thread.
        CoCoinRefundStatusRefreshReceiver(
            SoftReference(refreshCallback)
        )
    }

    /**
     * Fetches the order detail and renders the result; onCreate, the abnormal view's retry button
     * and refresh broadcasts all call it. When offline it shows a toast and abnormal type 2 and
     * sends no request.
     */
    private fun getRemoteCoCoinRechargeOrderDetail(list: ArrayList<CoCoinRechargeInfo>?) {
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            showAbnormalView(2)
            return
        }

        // 缓存数据为空时显示loading
        if (refundViewModel.rechargeOrderDetail.value == null) {
            loadingView?.let { loadingView ->
                loadingView.visibility = View.VISIBLE
            }
            abnormalView?.let { abnormalView ->
                abnormalView.hideAllViews()
                abnormalView.visibility = View.GONE
            }
        }
        // 记录网络请求的开始时间
        val startTime = System.currentTimeMillis()
        // 再去请求接口更新数据
        val params = CoCoinRechargeOrderDetailParam(
            refundViewModel.refundExtra.value?.bizExt?.processToken ?: "",
            refundViewModel.rechargeDetail.value?.payReqId ?: "",
            refundViewModel.rechargeDetail.value?.amount.orEmpty(),
            refundViewModel.refundExtra.value?.bizExt?.countryCode ?: ""
        )
        // Request params come from the intent-derived view model values, with an empty string in
        // place of any missing token, order id, amount or country code.
        val result = refundViewModel.queryRechargeOrderDetail(params)
        // 监听网络请求结果
        result.observe(this) { response ->
            when (response.status) {
                // Loading is hidden before the content is drawn, and updateView also clears any
                // abnormal view left over from an earlier error.
                Status.SUCCESS -> {
                    val endTime = System.currentTimeMillis()
                    scheduleHideLoading(startTime, endTime)
                    onOrderDetailLoaded(response.data)
                }

                // Errors are logged with their code and message and shown as abnormal type 1,
                // which replaces the content until a retry succeeds.
                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        "CoCoinBillDetailActivity",
                        "getRemoteCoCoinRechargeOrderDetail error code=${response.code} message=${response.message}"
                    )
                    val endTime = System.currentTimeMillis()
                    scheduleHideLoading(startTime, endTime)
                    showAbnormalView(1)
                }

                else -> {
                    // 不处理
                }
            }
        }
    }

    /**
     * The retry button reruns the same fetch; the loading overlay only appears if no detail is
     * cached yet.
     */
    private fun initAbnormalViewAction() {
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                getRemoteCoCoinRechargeOrderDetail(null)
            }
        })
    }

    /**
     * Copies each intent extra into the view model, storing null when an extra is missing or of an
     * unexpected type. It must run before initView and the first fetch, because both read these
     * values.
     */
    private fun parseIntentExtras() {
        intent?.run {
            getSerializableExtra("extra_menu").let {
                if (it is MenuExtra) {
                    it.apply {
                        // Keeps only the menu entries whose menuCode is CUSTOMER_CONSULT, so the
                        // toolbar bound in initView offers only that entry.
                        menus = menus?.filter { item -> "CUSTOMER_CONSULT" == item.menuCode } as MutableList<ChildrenMenuItem>?
                    }
                } else {
                    null
                }
            }.run {
                refundViewModel.menuExtra.value = this
            }
            getSerializableExtra("extra_cocoin_refund_params").let {
                if (it is RefundExtra) {
                    it
                } else {
                    null
                }
            }.run {
                refundViewModel.refundExtra.value = this
            }
            getSerializableExtra("cocoin_recharge_detail").let {
                if (it is CoCoinRechargeDetail) {
                    it
                } else {
                    null
                }
            }.run {
                refundViewModel.rechargeDetail.value = this
            }
            getSerializableExtra("cocoin_recharge_info").let {
                if (it is ArrayList<*>) {
                    it as ArrayList<CoCoinRechargeInfo>
                } else {
                    null
                }
            }.run {
                refundViewModel.rechargeInfoList.value = this
            }
        }
    }

    /**
     * 注册刷新广播
     */
    private fun registerRefreshReceiver() {
        // Registers on the local broadcast manager of the application context, so only broadcasts
        // sent inside this app process with this action reach the receiver.
        val appContext = AppRuntime.getAppContext()
        val suffixAction = "cocoin.refund.detail.refresh.action"
        val intentFilter = IntentFilter().apply {
            addAction(suffixAction)
        }
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refundRefreshReceiver, intentFilter)
    }

    /**
     * The order matters: extras must be in the view model before the receiver, views and fetch use
     * them, and the views must be found before the fetch result can update them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_cocoin_bill_detail_activity)
        parseIntentExtras()
        registerRefreshReceiver()
        initView()
        initAbnormalViewAction()
        getRemoteCoCoinRechargeOrderDetail(null)
    }

    /**
     * Writes the server's refunded amount and status into the cached recharge detail, pushes them
     * into the list and broadcasts it, then sets the progress label and tracking code. Codes:
     * APPROVING 1, FULL refund 2, partial refund 3, FAIL 4, OFFLINE 5. A status matching no branch
     * changes neither the layout nor the code.
     */
    private fun updateRefundStatus(response: CoCoinRechargeOrderDetailResponse) {
        // 更新本地数据
        refundViewModel.rechargeDetail.value?.refundAmount = response.refundedAmount
        refundViewModel.rechargeDetail.value?.refundStatus = response.refundStatus
        sendListRefreshBroadcast()
        when (response.refundStatus) {
            RefundStatus.INIT.status -> refundProgressLayout?.visibility = View.GONE
            RefundStatus.APPROVING.status -> {
                refundProgressLayout?.visibility = View.VISIBLE
                refundProgress?.text =
                    AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_under_review)
                refundStatusCode = "1"
            }

            RefundStatus.OFFLINE.status -> {
                refundProgressLayout?.visibility = View.VISIBLE
                refundProgress?.text =
                    AppRuntime.getAppContext().getString(R.string.opay_paysub_manual_refund)
                refundStatusCode = "5"
            }

            RefundStatus.FAIL.status -> {
                refundProgressLayout?.visibility = View.VISIBLE
                refundProgress?.text =
                    AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_failed)
                refundStatusCode = "4"
            }

            // OK counts as a full refund only when the stored refund amount equals the recharge
            // amount; any other value shows the partial label with the refunded amount.
            RefundStatus.OK.status -> {
                refundProgressLayout?.visibility = View.VISIBLE
                if (refundViewModel.rechargeDetail.value?.refundAmount ==
                    refundViewModel.rechargeDetail.value?.amount
                ) {
                    // 全部退款
                    refundProgress?.text =
                        AppRuntime.getAppContext().getString(R.string.opay_paysub_fully_refunded)
                    refundStatusCode = "2"
                } else {
                    // 部分退款
                    refundProgress?.text =
                        AppRuntime.getAppContext().getString(
                            R.string.opay_paysub_partial_refund,
                            refundViewModel.rechargeDetail.value?.refundAmount.orEmpty()
                        )
                    refundStatusCode = "3"
                }
            }
        }
    }

    /**
     * Hides the content and shows the abnormal view in the given type; this class uses type 1 for
     * a failed request and type 2 for no network, leaving title and status at their defaults.
     */
    private fun showAbnormalView(abnormalType: Int, title: String = "", status: Int = -1) {
        contentLayout?.visibility = View.GONE
        abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(abnormalType, title, status)
        }
    }

    /**
     * For each recharge group with a detail list, finds the first entry whose partnerOrder matches
     * this bill and copies the refund status and amount into it, then stops searching that group.
     * The whole list is then broadcast under the same extra key start uses, so the list screen
     * receives the changed entries.
     */
    private fun sendListRefreshBroadcast() {
        val rechargeInfo =
            refundViewModel.rechargeInfoList.value
        rechargeInfo?.forEach {
            val detailList = it.detailList ?: return@forEach
            for (detail in detailList) {
                if (detail.partnerOrder == refundViewModel.rechargeDetail.value?.partnerOrder) {
                    detail.refundStatus = refundViewModel.rechargeDetail.value?.refundStatus
                    detail.refundAmount = refundViewModel.rechargeDetail.value?.refundAmount
                    break
                }
            }
        }

        val localBroadcastManager =
            LocalBroadcastManager.getInstance(AppRuntime.getAppContext())
        val intent = Intent().apply {
            action = "cocoin.refund.list.refresh.action"
            val bundle = Bundle()
            bundle.putSerializable(
                "cocoin_recharge_info",
                refundViewModel.rechargeInfoList.value.let {
                    // Only an ArrayList can go into the bundle as this extra; any other list type
                    // is sent as null.
                    if (it is ArrayList<*>) it as ArrayList<CoCoinRechargeInfo> else null
                }
            )
            putExtras(bundle)
        }
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Renders a fetched detail: it restores the content over the abnormal view, caches the
     * response so later fetches skip the loading overlay, and sets the apply-refund entry and
     * refund-progress click target.
     */
    private fun updateView(response: CoCoinRechargeOrderDetailResponse?) {

        abnormalView?.apply {
            hideAllViews()
            visibility = View.GONE
        }
        contentLayout?.visibility = View.VISIBLE

        response?.let {
            // 初始化refundViewModel
            refundViewModel.rechargeAmount.value = it.refundableAmount
            refundViewModel.rechargeOrderDetail.value = it
            // compareTo below 1 means the refundable amount is at most zero. Example: "0.00" hides
            // the apply-refund entry, while "5.00" shows it.
            if (BigDecimal(it.refundableAmount)
                .compareTo(BigDecimal.ZERO) < 1
            ) {
                // 可退金额不大于0时隐藏申请退款入口
                applyRefundLayout?.visibility = View.GONE
            } else {
                applyRefundLayout?.visibility = View.VISIBLE
            }
            // Runs before the click listeners are set, so refundStatusCode already holds this
            // response's code when a progress click is tracked.
            updateRefundStatus(it)
            // A null or empty refund list sets no progress click; more than one refund opens the
            // list screen, and exactly one opens that refund's detail screen.
            it.refundItems?.apply {
                if (isEmpty()) {
                    // 没有退款记录时不设置跳转
                    return@apply
                }
                if (size > 1) {
                    // 大于1跳转到退款进度列表
                    refundProgressLayout?.setOnClickListener(DebouncedClickListener(500L) {
                        refundViewModel.trackRefundButtonClick(
                            AppRuntime.getAppContext().packageName,
                            refundViewModel.refundExtra.value?.token.orEmpty(),
                            refundViewModel.rechargeDetail.value?.partnerOrder.orEmpty(),
                            RefundType.REFUND_PROGRESS.type,
                            refundStatusCode
                        )
                        RefundProcessListActivity.start(
                            this@CoCoinBillDetailActivity,
                            response,
                            refundViewModel.refundExtra.value,
                            refundViewModel.menuExtra.value,
                            refundViewModel.rechargeDetail.value,
                            refundViewModel.rechargeInfoList.value as ArrayList<CoCoinRechargeInfo>?
                        )
                    })
                } else {
                    // 等于1跳转到退款进度详情页面
                    refundViewModel.refundText.value = this[0].refundId
                    refundProgressLayout?.setOnClickListener(
                        DebouncedClickListener(500L) {
                            refundViewModel.trackRefundButtonClick(
                                AppRuntime.getAppContext().packageName,
                                refundViewModel.refundExtra.value?.token.orEmpty(),
                                refundViewModel.rechargeDetail.value?.partnerOrder.orEmpty(),
                                RefundType.REFUND_PROGRESS.type,
                                refundStatusCode
                            )
                            RefundProcessDetailActivity.start(
                                this@CoCoinBillDetailActivity,
                                refundViewModel.refundText.value,
                                refundViewModel.refundExtra.value,
                                refundViewModel.menuExtra.value,
                                refundViewModel.rechargeDetail.value,
                                refundViewModel.rechargeInfoList.value as ArrayList<CoCoinRechargeInfo>?
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Called both directly and from the posted task, so it first drops any pending hide before
     * hiding the overlay.
     */
    private fun hideLoading() {
        cancelPendingHide()
        loadingView?.visibility = View.GONE
    }

    /**
     * Finds the views, configures the toolbar and menu, fills the static bill fields from the
     * intent's recharge detail and sets up the apply-refund click. Fields whose source value is
     * null are left as the layout defines them.
     */
    private fun initView() {
        toolbar = findViewById(R.id.toolbar)
        icon = findViewById(R.id.icon)
        rechargeAmount = findViewById(R.id.cocoin_recharge_amount)
        appName = findViewById(R.id.app_name)
        refundOrder = findViewById(R.id.refund_order)
        paymentMethod = findViewById(R.id.payment_method)
        tradeTime = findViewById(R.id.trade_time)
        refundProgressLayout = findViewById(R.id.refund_progress_layout)
        applyRefundLayout = findViewById(R.id.apply_refund_layout)
        refundProgress = findViewById(R.id.refund_progress)
        loadingView = findViewById(R.id.coin_bill_detail_loading_view)
        abnormalView = findViewById(R.id.coin_bill_detail_abnormal_view)
        // On large-screen layouts the percent-width container is told it sits in a parent-child
        // hierarchy.
        contentLayout = findViewById<COUIPercentWidthLinearLayout?>(R.id.coin_bill_detail_layout)?.apply {
            setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this@CoCoinBillDetailActivity))}
        toolbar?.apply {
            title = context.getString(R.string.opay_paysub_bill_detail)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finish()
            })

            // The toolbar menu uses the filtered menu list and the refund params copied in
            // parseIntentExtras, so it reflects the intent as read before this call.
            val menuObserver = MenuObserver()
            menuObserver.bindToolbarMenu(
                this@CoCoinBillDetailActivity,
                this,
                refundViewModel.menuExtra.value?.menus?.toList(),
                refundViewModel.refundExtra.value?.bizExt?.processToken,
                refundViewModel.refundExtra.value?.token,
                "",
                refundViewModel.refundExtra.value?.bizExt?.countryCode,
                refundViewModel.refundExtra.value?.bizExt?.partnerCode,
                refundViewModel.refundExtra.value?.bizExt?.currency
            )
        }

        refundViewModel.rechargeDetail.value?.apply {
            this@CoCoinBillDetailActivity.icon?.let {
                detailIcon?.let { iconUrl ->
                    ImageLoader
                        .loadRoundedImage(
                            it,
                            iconUrl,
                            5,
                            R.drawable.opay_ft_pay_subscription_opay_paysub_bill_parnter_icon
                        )
                }
            }
            rechargeAmount?.let {
                amount?.apply {
                    it.text = this
                }
            }
            this@CoCoinBillDetailActivity.appName?.let {
                this@apply.appName?.apply {
                    it.text = this
                    refundViewModel.applyLayoutDirection(it)
                }
            }
            refundOrder?.let {
                // The order number is bound through bindCopyLink rather than set as plain text.
                refundViewModel.bindCopyLink(this@CoCoinBillDetailActivity, it, this@apply.partnerOrder)
                refundViewModel.applyLayoutDirection(it)
            }
            paymentMethod?.let {
                payType?.apply {
                    it.text = this
                    refundViewModel.applyLayoutDirection(it)
                }
            }
            tradeTime?.let {
                transactionTime?.apply {
                    it.text = this
                    refundViewModel.applyLayoutDirection(it)
                }
            }
            refundViewModel.applyLayoutDirection(refundProgress!!)
        }

        // Opens the apply-refund screen with rechargeAmount, which updateView sets to the
        // refundable amount of the last fetched detail; its tracking event passes an empty status
        // code.
        applyRefundLayout?.setOnClickListener(
            DebouncedClickListener(500L) {
                refundViewModel.trackRefundButtonClick(
                    AppRuntime.getAppContext().packageName,
                    refundViewModel.refundExtra.value?.token.orEmpty(),
                    refundViewModel.rechargeDetail.value?.partnerOrder.orEmpty(),
                    RefundType.APPLY_REFUND.type,
                    ""
                )
                ApplyRefundActivity.start(
                    this@CoCoinBillDetailActivity,
                    refundViewModel.rechargeAmount.value,
                    refundViewModel.refundExtra.value,
                    refundViewModel.menuExtra.value,
                    refundViewModel.rechargeDetail.value,
                    refundViewModel.rechargeInfoList.value as ArrayList<CoCoinRechargeInfo>?
                )
            }
        )

        // 如果缓存数据不为空，则更新UI
        refundViewModel.rechargeOrderDetail.value?.let {
            updateView(it)
        }
    }

    /**
     * Removes the delayed hide so it cannot touch views after destruction, and unregisters the
     * same receiver instance registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelPendingHide()
        abnormalView?.hideAllViews()
        val appContext = AppRuntime.getAppContext()
        val lbm = LocalBroadcastManager.getInstance(appContext)
        lbm.unregisterReceiver(getRefundRefreshReceiver())
    }

    /**
     * Returns the lazily created receiver, so onDestroy unregisters the instance that
     * registerRefreshReceiver registered.
     */
    @JvmName("refundReceiver")
    private fun getRefundRefreshReceiver(): BroadcastReceiver = refundRefreshReceiver
}
