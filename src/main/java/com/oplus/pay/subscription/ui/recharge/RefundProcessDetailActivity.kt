/*
 * Shows the progress of one coin-recharge refund. The screen is launched with serialized extras
 * and copies them into a RefundViewModel. It then builds the toolbar and views, asks for the
 * refund progress and shows the result. Data moves from the Intent into the view model's live
 * values, then into a RefundProcessParam for processRefund, and the observed Resource fills either
 * the content layout or the abnormal view. A loading overlay appears before each request and is
 * hidden either at once or after 300 ms by a Runnable on a main-thread Handler, which onDestroy
 * cancels.
 */
package com.oplus.pay.subscription.ui.recharge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RefundStatus
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.RefundProcessParam
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.subscription.model.response.RefundProcessResponse
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import java.util.ArrayList
import button.ButtonHelper
import app.widget.DebouncedClickListener
import theme.DarkModeHelper
import network.NetworkUtils

/**
 * Refund Progress Detail Page
 */
class RefundProcessDetailActivity : BaseActivity() {

    companion object {
        /**
         * 启动退款进度详情页
         *
         * @param context 上下文
         * @param refundAmountParams 退款金额参数
         * @param refundExtra 退款参数
         * @param menuExtra 菜单参数
         * @param coCoinRechargeDetail 充值详情
         * @param rechargeInfos 充值信息列表
         */
        fun start(
            context: Context,
            refundAmountParams: String?,
            refundExtra: RefundExtra?,
            menuExtra: MenuExtra?,
            coCoinRechargeDetail: CoCoinRechargeDetail?,
            rechargeInfos: ArrayList<CoCoinRechargeInfo>?
        ) {
            // These keys must match the ones readIntentExtras reads; a null argument is stored as
            // a null extra, and the screen then reads it back as null.
            val bundle = Bundle().apply {
                putString("extra_cocoin_refund_amount_params", refundAmountParams)
                putSerializable("extra_cocoin_refund_params", refundExtra)
                putSerializable("extra_menu", menuExtra)
                putSerializable("cocoin_recharge_detail", coCoinRechargeDetail)
                putSerializable("cocoin_recharge_info", rechargeInfos)
            }
            val intent = Intent(context, RefundProcessDetailActivity::class.java)
            // Starting an activity from a non-Activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK; this assignment replaces any other flags on the
            // intent.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * 工具栏
     */
    private var toolbar: COUIToolbar? = null

    /**
     * 状态图标动画
     */
    private var animationView: LottieAnimationView? = null

    /**
     * 退款状态标题
     */
    private var titleView: TextView? = null

    /**
     * 退款状态描述
     */
    private var descView: TextView? = null

    /**
     * 退款金额
     */
    private var amountView: TextView? = null

    /**
     * 支付渠道
     */
    private var channelView: TextView? = null

    /**
     * 订单号
     */
    private var orderView: TextView? = null

    /**
     * 发起退款时间
     */
    private var initiationTimeView: TextView? = null

    /**
     * 完成按钮
     */
    private var doneButton: COUIButton? = null

    /**
     * 加载视图
     */
    private var loadingView: RelativeLayout? = null

    /**
     * 异常视图
     */
    private var abnormalView: AbnormalView? = null

    /**
     * 内容布局
     */
    private var contentLayout: LinearLayout? = null

    /**
     * 平板适配的百分比宽度布局
     */
    private var percentWidthLayout: COUIPercentWidthLinearLayout? = null

    /**
     * 延迟隐藏加载 Runnable
     */
    private var hideLoadingTask: Runnable? = null

    /**
     * 主线程 Handler
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Refund Status Code
     * 1: 退款中
     * 2: 全额退款成功
     * 3: 部分退款成功
     * 4: 退款失败
     * 5: 线下退款
     */
    private var refundStatusCode = ""

    /**
     * Created lazily, so the view model first exists when readIntentExtras runs inside onCreate,
     * after the activity is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(RefundViewModel::class.java)
    }

    private fun getCoCoinRefundViewModel(): RefundViewModel {
        return viewModel
    }

    /**
     * 取消隐藏加载 Runnable
     */
    private fun cancelHideLoadingTask() {
        // Removes a pending delayed hide, so a hide left over from an earlier request cannot hide
        // the loading view of a newer request.
        hideLoadingTask?.let {
            handler.removeCallbacks(it)
        }
        hideLoadingTask = null
    }

    /**
     * 安排隐藏加载
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    private fun scheduleHideLoading(startTime: Long, endTime: Long) {
        // The gap must be strictly greater than 100 ms: a 150 ms response keeps the loading view
        // for another 300 ms, while a 100 ms or 80 ms response hides it at once.
        if (endTime - startTime > 100) {
            hideLoadingTask = Runnable { hideLoading() }
            // The task is kept in a field so that cancelHideLoadingTask, called from a new
            // request, hideLoading or onDestroy, can remove it.
            handler.postDelayed(hideLoadingTask!!, 300)
        } else {
            hideLoading()
        }
    }

    /**
     * 请求退款进度
     */
    private fun requestRefundProcess() {
        // When offline, no request is made and the loading view is left as it is; abnormal type 2
        // is used here, while type 1 is used for a server error.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            dispatchAbnormal(2)
            return
        }
        // Cancelling before showing the loading view keeps a delayed hide from an earlier request
        // from hiding this one.
        cancelHideLoadingTask()
        loadingView?.visibility = View.VISIBLE
        // Clears the abnormal view so that a retry starts from a plain loading state.
        abnormalView?.apply {
            hideAllViews()
            visibility = View.GONE
        }

        // Taken before the request, so scheduleHideLoading can measure how long the request took.
        val startTime = System.currentTimeMillis()
        // Missing values become empty strings, so the request parameters are never null.
        val processToken = getCoCoinRefundViewModel().refundExtra.value?.bizExt?.processToken ?: ""
        val payReqId = getCoCoinRefundViewModel().rechargeDetail.value?.payReqId ?: ""
        val refundOrder = getCoCoinRefundViewModel().refundText.value ?: ""
        var countryCode = ""
        getCoCoinRefundViewModel().refundExtra.value?.bizExt?.countryCode?.let { countryCode = it }
        // Each call gets a new LiveData and observes it with this activity as lifecycle owner, so
        // every retry adds its own observer.
        val refundRecordsLiveData = getCoCoinRefundViewModel().processRefund(
            RefundProcessParam(
                processToken,
                payReqId,
                refundOrder,
                countryCode
            )
        )
        refundRecordsLiveData.observe(this) {
            dispatchResource(it, startTime)
        }
    }

    /**
     * 派发资源处理
     *
     * @param resource 资源
     * @param startTime 开始时间
     */
    private fun dispatchResource(resource: Resource<RefundProcessResponse>, startTime: Long) {
        // Only SUCCESS and ERROR act; any other status leaves the loading view as it is.
        when (resource.status) {
            Status.SUCCESS -> {
                val endTime = System.currentTimeMillis()
                scheduleHideLoading(startTime, endTime)

                // 下发进度刷新通知
                LocalBroadcastManager.getInstance(AppRuntime.getAppContext()).sendBroadcast(Intent().apply {
                    action = "cocoin.refund.detail.refresh.action"
                })

                // The data may be null; updateRefundView then only switches back to the content
                // layout without filling any fields.
                updateRefundView(resource.data)
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(
                    "RefundProcessDetailActivity",
                    "getRemoteRefundProcess error code=${resource.code} message=${resource.message}"
                )
                val endTime = System.currentTimeMillis()
                scheduleHideLoading(startTime, endTime)
                // Shown after the hide is scheduled; the loading view may stay on top for up to
                // 300 ms more.
                dispatchAbnormal(1)
            }

            else -> {}
        }
    }

    /**
     * 播放状态动画
     *
     * @param resDay 日间动画
     * @param resNight 夜间动画
     */
    private fun playStatusAnimation(resDay: String, resNight: String) {
        // Chooses the night or day asset by the night mode of the animation view's context.
        if (DarkModeHelper.isNightMode(animationView?.context)) {
            animationView?.setAnimation(resNight)
        } else {
            animationView?.setAnimation(resDay)
        }
        // Plays once and stops on the last frame instead of repeating.
        animationView?.loop(false)
        animationView?.playAnimation()
    }

    /**
     * 读取 Intent 参数
     */
    private fun readIntentExtras() {
        val intent = intent ?: return
        // The safe cast gives null when the extra is missing or of another type.
        val menuExtra = intent.getSerializableExtra("extra_menu") as? MenuExtra
        // Only the CUSTOMER_CONSULT entries are kept, and the toolbar menu is later built from
        // this filtered list; a null menu list stays null.
        menuExtra?.menus = menuExtra?.menus?.filter { it.menuCode == "CUSTOMER_CONSULT" } as MutableList<ChildrenMenuItem>?

        getCoCoinRefundViewModel().refundText.value = intent.getStringExtra("extra_cocoin_refund_amount_params")
        getCoCoinRefundViewModel().menuExtra.value = menuExtra
        getCoCoinRefundViewModel().refundExtra.value =
            intent.getSerializableExtra("extra_cocoin_refund_params") as? RefundExtra
        getCoCoinRefundViewModel().rechargeDetail.value =
            intent.getSerializableExtra("cocoin_recharge_detail") as? CoCoinRechargeDetail
        getCoCoinRefundViewModel().rechargeInfoList.value =
            intent.getSerializableExtra("cocoin_recharge_info") as? ArrayList<CoCoinRechargeInfo>
    }

    /**
     * 跳转到账单详情页
     */
    private fun openBillDetail() {
        // Uses the same values read from the Intent, so the bill detail screen gets the extras
        // this screen was started with.
        val refundExtra = getCoCoinRefundViewModel().refundExtra.value
        val menuExtra = getCoCoinRefundViewModel().menuExtra.value
        val coCoinRechargeDetail = getCoCoinRefundViewModel().rechargeDetail.value
        val rechargeInfo = getCoCoinRefundViewModel().rechargeInfoList.value
        // The safe cast passes null when the stored list is not an ArrayList.
        CoCoinBillDetailActivity.start(
            this,
            refundExtra,
            menuExtra,
            coCoinRechargeDetail,
            rechargeInfo as? ArrayList<CoCoinRechargeInfo>,
        )
    }

    /**
     * 显示异常状态
     *
     * @param errorCode 异常类型
     * @param message 异常信息
     * @param code 错误码
     */
    private fun dispatchAbnormal(errorCode: Int, message: String = "", code: Int = -1) {
        // Hides the content so only the abnormal view is shown; the loading view is handled
        // elsewhere.
        contentLayout?.visibility = View.GONE
        abnormalView?.let {
            it.visibility = View.VISIBLE
            it.showStatus(
                errorCode,
                message,
                code
            )
        }
    }

    /**
     * 设置异常视图点击监听
     */
    private fun setAbnormalClickListener() {
        // The abnormal view's action button repeats the whole request, including the network
        // check.
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                requestRefundProcess()
            }
        })
    }

    /**
     * 更新退款视图
     *
     * @param response 退款进度响应
     */
    private fun updateRefundView(response: RefundProcessResponse?) {
        // Undoes dispatchAbnormal, so a successful retry after an error shows the content again.
        abnormalView?.hideAllViews()
        abnormalView?.visibility = View.GONE
        contentLayout?.visibility = View.VISIBLE

        response?.let {
            // A null refund amount shows just the ¥ sign.
            amountView?.text = SpanUtils().append("¥").append(it.refundAmount ?: "").create().toString()
            channelView?.text = it.payType ?: ""
            initiationTimeView?.text = it.refundRequestTime ?: ""
            // The order view shows refundText, the value passed to start as refundAmountParams,
            // and gets a copy link.
            getCoCoinRefundViewModel().bindCopyLink(
                this,
                orderView,
                getCoCoinRefundViewModel().refundText.value
            )

            // A status that matches no case leaves the title, description and animation unchanged
            // and keeps the earlier refundStatusCode, which starts empty, for the tracking call
            // below.
            when (it.refundStatus) {
                RefundStatus.APPROVING.status -> {
                    titleView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_under_review)
                    descView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_approving_desc)
                    playStatusAnimation("anim/refund_loading.json", "anim/refund_loading_night.json")
                    refundStatusCode = "1"
                }

                RefundStatus.OFFLINE.status -> {
                    titleView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_manual_refund)
                    descView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_success_desc)
                    playStatusAnimation("anim/refund_success.json", "anim/refund_success_night.json")
                    refundStatusCode = "5"
                }

                RefundStatus.FAIL.status -> {
                    titleView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_failed)
                    descView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_failed_desc)
                    playStatusAnimation("anim/refund_fail.json", "anim/refund_fail_night.json")
                    refundStatusCode = "4"
                }

                // A success hides the description; the title then tells a full refund from a
                // partial one.
                RefundStatus.OK.status -> {
                    descView?.visibility = View.GONE
                    playStatusAnimation("anim/refund_success.json", "anim/refund_success_night.json")
                    // For example, a refund amount of 10.00 against a recharge amount of 10.00
                    // gives the fully refunded title and code 2; 5.00 gives the partial title with
                    // 5.00 and code 3, as does a missing recharge detail when the refund amount is
                    // not null.
                    if (it.refundAmount == getCoCoinRefundViewModel().rechargeDetail.value?.amount) {
                        titleView?.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_fully_refunded)
                        refundStatusCode = "2"
                    } else {
                        titleView?.text =
                            AppRuntime.getAppContext().getString(R.string.opay_paysub_partial_refund, it.refundAmount)
                        refundStatusCode = "3"
                    }
                }
            }

            // Sent for every non-null response, with the code set by the branch above.
            getCoCoinRefundViewModel().trackRefundResult(
                AppRuntime.getAppContext().packageName,
                getCoCoinRefundViewModel().refundExtra.value?.token ?: "",
                getCoCoinRefundViewModel().rechargeDetail.value?.partnerOrder ?: "",
                getCoCoinRefundViewModel().refundText.value ?: "",
                refundStatusCode
            )
        }
    }

    /**
     * 隐藏加载视图
     */
    private fun hideLoading() {
        // Clearing the task here makes a later cancel a no-op once the delayed hide has run.
        cancelHideLoadingTask()
        loadingView?.visibility = View.GONE
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // 查找视图
        toolbar = findViewById(R.id.toolbar)
        // The ids come from the layout set in onCreate, so initView must run after setContentView.
        animationView = findViewById(R.id.icon)
        titleView = findViewById(R.id.refund_status)
        descView = findViewById(R.id.refund_status_desc)
        amountView = findViewById(R.id.refund_amount)
        channelView = findViewById(R.id.refund_channel)
        orderView = findViewById(R.id.refund_order)
        initiationTimeView = findViewById(R.id.refund_initiation_time)
        doneButton = findViewById(R.id.done_btn)
        loadingView = findViewById(R.id.refund_process_detail_loading_view)
        abnormalView = findViewById(R.id.refund_process_detail_abnormal_view)
        contentLayout = findViewById(R.id.refund_process_detail_layout)
        percentWidthLayout = findViewById(R.id.opay_paysub_refund_process_detail_linear_layout)

        // 平板适配
        percentWidthLayout?.setIsParentChildHierarchy(
            UiHelper.isLargeScreenActivity(this)
        )

        // 按钮样式
        doneButton?.let { ButtonHelper(it, 6) }

        // 工具栏初始化
        toolbar?.apply {
            // Any menu already on the toolbar is cleared before MenuObserver adds the filtered
            // entries.
            title = context.getString(R.string.opay_paysub_refund_progress)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // Back navigation opens the bill detail screen instead of only finishing; a 500 ms
            // debounce stops repeated taps from starting it twice.
            setNavigationOnClickListener(
                DebouncedClickListener(500) { openBillDetail() }
            )

            // Reads menu and token values from the view model, so readIntentExtras must have run
            // first.
            val observer = MenuObserver()
            observer.bindToolbarMenu(
                this@RefundProcessDetailActivity,
                this,
                getCoCoinRefundViewModel().menuExtra.value?.menus?.toList(),
                getCoCoinRefundViewModel().refundExtra.value?.bizExt?.processToken,
                getCoCoinRefundViewModel().refundExtra.value?.token,
                enterType = "",
                countryCode = getCoCoinRefundViewModel().refundExtra.value?.bizExt?.countryCode,
                merchantNo = getCoCoinRefundViewModel().refundExtra.value?.bizExt?.partnerCode,
                currencyCode = getCoCoinRefundViewModel().refundExtra.value?.bizExt?.currency,
            )
        }

        // 数据绑定
        getCoCoinRefundViewModel().applyLayoutDirection(amountView!!)
        // The non-null assertions need these four views to exist in the layout; a missing id
        // throws here.
        getCoCoinRefundViewModel().applyLayoutDirection(channelView!!)
        getCoCoinRefundViewModel().applyLayoutDirection(orderView!!)
        getCoCoinRefundViewModel().applyLayoutDirection(initiationTimeView!!)

        // 完成按钮点击
        doneButton?.setOnClickListener(DebouncedClickListener(500) { openBillDetail() })
    }

    /**
     * Activity 生命周期 onCreate，初始化视图、参数及数据请求
     *
     * @param savedInstanceState 保存实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView looks up views.
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_refund_process_detail_activity)
        // The extras are read before initView and requestRefundProcess, because both use the view
        // model values stored here.
        readIntentExtras()
        initView()
        // The retry listener is set before the first request, so an error on the first load can
        // already be retried.
        setAbnormalClickListener()
        requestRefundProcess()
    }

    /**
     * Activity 生命周期 onDestroy，清理 Runnable 和异常视图
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending delayed hide so it cannot run against a destroyed activity.
        cancelHideLoadingTask()
        abnormalView?.hideAllViews()
    }
}
