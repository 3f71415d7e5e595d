/*
 * Shows a list of payment types from which the user turns on quick (password-free) pay, launched
 * through the companion launch method. The caller's callback is kept in SoftRefRegistry under an
 * integer key passed in the Intent, and onCreate looks it up again. bindExtraData writes the
 * Intent values into the shared OutPayViewModel and, 200 ms later, asks
 * PreBackQuickPayExtendedViewModel for the payment types. A non-empty list is shown at once and
 * then redrawn with marketing text once that second request succeeds. A tap hands the chosen
 * payment to processObserver, and success is reported through the callback or setResult.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackQuickPayProcessObserver
import com.oplus.pay.subscription.ui.out.usecase.SoftRefRegistry
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackQuickPayExtendedViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.adapter.SimplePayTypeAdapter as BindPayTypeAdapter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import callback.QuickPayResultCallback
import java.lang.ref.SoftReference
import json.GsonHolder as JsonSerializer
import app.widget.DebouncedClickListener

/**
 * 功能描述: 推荐快捷支付的支付方式列表页
 */
class PreBackQuickPayRecommendPayTypeListActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: BindPayTypeAdapter? = null
    private var abnormalView: AbnormalView? = null
    private var scrollView: NestedScrollView? = null
    private var loadingView: RelativeLayout? = null
    private var toolbar: COUIToolbar? = null
    private var quickPayLayout: COUIPercentWidthLinearLayout? = null

    // openQuickPay相关业务参数
    private var extra: QuickPaySubscriptionExtra? = null
    private var menuExtra: MenuExtra? = null
    private var sceneType: String? = null
    /**
     * Key returned by SoftRefRegistry.register in launch, read back from the Intent; it is -1 when
     * the extra is missing and stays null if there is no Intent.
     */
    private var requestCode: Int? = null
    /**
     * Looked up from SoftRefRegistry by requestCode; when it is null, success is reported with
     * setResult(Activity.RESULT_OK) instead.
     */
    private var resultCallback: QuickPayResultCallback? = null
    // 订阅分享ViewModel
    private val quickPayShareViewModel: OutPayViewModel by lazy { ViewModelProvider(this).get(OutPayViewModel::class.java) }

    /**
     * Performs the payment-type and marketing queries and the tracking calls; lazily created,
     * scoped to this activity.
     */
    private val viewModel: PreBackQuickPayExtendedViewModel by lazy {
        ViewModelProvider(this).get(PreBackQuickPayExtendedViewModel::class.java)
    }
    // 快捷支付ViewModel
    private val quickPayViewModel: QuickPayViewModel by lazy { ViewModelProvider(this).get(QuickPayViewModel::class.java) }
    /**
     * Built on first use with no locking, so it must only be touched from the main thread; it
     * receives both view models so the quick-pay flow it runs shares their state with this screen.
     */
    private val processObserver: PreBackQuickPayProcessObserver by lazy(mode = LazyThreadSafetyMode.NONE) {
        PreBackQuickPayProcessObserver(
            SoftReference(this),
            this,
            quickPayShareViewModel,
            quickPayViewModel
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_bind_quick_pay_activity)
        // 获取intent参数
        intent?.apply {
            extra = getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
            menuExtra = getSerializableExtra("extra_menu") as? MenuExtra
            sceneType = getStringExtra("extra_quick_pay_scene_type_params")
            requestCode = getIntExtra("extra_request_code_start_activity_for_result", -1)
        }
        // Done after reading the extras because the key comes from them; a recreated instance
        // finds the same callback because onDestroy only unregisters it when finishing.
        resultCallback = SoftRefRegistry.getById(requestCode)

        // 初始化view
        initViews()
        // 绑定openQuickPay参数数据
        bindExtraData(extra)
        // 绑定指纹会员结果监听
        observeBindFingerResult(extra)

        // 绑定生命周期
        processObserver.let {
            // Registered after the views and observers are set up; processObserver is also used
            // later by the list's click handler.
            lifecycle.addObserver(it)
        }
        RefreshHomeDataInfoObserver.sendRefreshBroadcast(this)
    }

    /**
     * 初始化View
     */
    private fun initViews() {
        loadingView = findViewById(R.id.opay_paysub_subscription_loading_view)
        abnormalView = findViewById(R.id.opay_paysub_paytypelist_abnormal_view)
        scrollView = findViewById(R.id.opay_paysub_paytypelist_scroll)
        quickPayLayout = findViewById(R.id.opay_paysub_bind_quick_linear_layout)
        // 补充层级
        quickPayLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))

        toolbar = findViewById(R.id.opay_libui_toolbar)
        recyclerView = findViewById(R.id.opay_paysub_bind_support_list)
        toolbar?.apply {
            title = context.getString(R.string.opay_paysub_bind_quick_pay_paytype)
            // appbar的标题需要居左，不需要居中效果
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // Back navigation only finishes this screen, with clicks wrapped in
            // DebouncedClickListener(500L); no result is set on this path.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finish()
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only when finishing keeps the registry entry alive across configuration
        // recreation, where onCreate looks it up again with the same key.
        if (isFinishing) {
            SoftRefRegistry.unregister(requestCode)
        }
    }

    /**
     * 展示异常状态的View （如会员未开通或者请求失败）
     * @param code 异常类型
     * @param desc 描述文字
     */
    private fun showAbnormalView(code: Int, desc: String) {
        // The scroll container and list are hidden so that only the abnormal view, showing the
        // given code and text, is visible.
        scrollView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(code, desc)
        }
    }

    /**
     * 展示主体内容的View
     */
    private fun showContentView() {
        loadingView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
    }

    /**
     * 展示loadingView
     */
    private fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * 展示会员未开通的View
     */
    private fun showManagerNotOpenError() {
        val desc = getString(R.string.setting_manager_not_open_free_pass)
        // Code 0 is paired with the "manager not open" string; showErrorState uses code 1 with
        // empty text, leaving AbnormalView to choose what to display.
        showAbnormalView(0, desc)
    }

    /**
     * 展示异常
     */
    private fun showErrorState() {
        showAbnormalView(1, "")
    }

    /**
     * 隐藏recyclerView
     */
    private fun hideRecyclerView() {
        recyclerView?.visibility = View.GONE
    }

    /**
     * 展示支付类型列表
     */
    private fun showSupportPayTypeList(
        list: List<SupportPayment>?,
        response: PayTypeMarketingResponse?,
        message: String?
    ) {
        // A new adapter is built on every call, so the marketing response replaces the previous
        // adapter along with its list. A null payment is sent on as an empty code and empty JSON.
        adapter = BindPayTypeAdapter(response, message) { payment ->
            PayLogUtil.logI(TAG, "select paytype ${payment?.paymentName}")
            // 点击打点
            viewModel.trackPayTypeFrontName(payment?.paymentCode ?: "", payment?.paymentName ?: "")
            // 开通免密支付
            processObserver.startOpenQuickPay(
                activity = this
            ,   payType = payment?.paymentCode ?: ""
            ,   payTypeJson = payment?.let { JsonSerializer.toJson(it) } ?: ""
            ,   quickPayScene = QuickPayScene.QUICK_PAY_RECOMMEND_SCENE
            ,   onSignSuccess = {
                    PayLogUtil.logI(TAG, "signResultCallbackFun")
                    resultCallback?.callback() ?: setResult(Activity.RESULT_OK)
                    //通知首页刷新
                    RefreshHomeDataInfoObserver.sendRefreshBroadcast(this)
                }
            )
        }
        recyclerView?.apply {
            // Scrolling is turned off on the list itself, which leaves scrolling to the enclosing
            // NestedScrollView.
            UiHelper.disableScroll(this)
            UiHelper.setupRecyclerView(this)
            adapter = this@PreBackQuickPayRecommendPayTypeListActivity.adapter
            (adapter as BindPayTypeAdapter).submitList(list)
        }
    }

    /**
     * 绑定openQuickPay的参数
     * @param params QuickPaySubscriptionExtra? openQuickPay的参数对象
     */
    private fun bindExtraData(params: QuickPaySubscriptionExtra?) {
        // 存储openQuickPay参数到viewModel
        quickPayShareViewModel.extra.value = params
        // 将场景值存入viewModel
        quickPayShareViewModel.subscriptionId.value = sceneType
        // 绑定biz动态信息
        params?.bizExt?.let {
            // The payment-type request runs 200 ms after onCreate. With no bizExt, no request is
            // made and the loading view is never shown.
            window?.decorView?.postDelayed({
                applyBizExt(it)
            }, 200)
        }
    }

    /**
     * 绑定biz传递的动态参数
     * @param bizExt BizExt 动态参数
     */
    private fun applyBizExt(bizExt: BizExt) {
        // 请求支付方式列表请求
        requestPayTypeList(
            PayTypesParam(
                processToken = bizExt.processToken,
                countryCode = bizExt.countryCode,
                currencyCode = bizExt.currency ?: "",
                paymentProductCode = BizHelper.getAppCashierCode(),
                paymentScene = BizHelper.getAppPayScene(),
                platform = BizHelper.getHostPlatform()
            )
        )
    }

    /**
     * Shows loading, then observes a fresh LiveData from queryPayTypes. Only SUCCESS and ERROR are
     * handled, and any other status leaves the loading view up.
     */
    private fun requestPayTypeList(param: PayTypesParam) {
        showLoadingView()
        val data: LiveData<Resource<PayTypesInfo>> = viewModel.queryPayTypes(param)
        data.observe(this) { response: Resource<PayTypesInfo> ->
            when (response.status) {
                Status.SUCCESS -> {
                    // The loading view is hidden before the data is examined, so every SUCCESS
                    // outcome (list, empty, null list, null data) ends with loading gone.
                    showContentView()
                    val payTypesInfo = response.data
                    if (payTypesInfo != null) {
                        val supportPayTypes: List<SupportPayment>? = payTypesInfo.supportPayments
                        if (supportPayTypes != null) {
                            // An empty list is only logged: no adapter is set and the marketing
                            // request is skipped.
                            if (supportPayTypes.isEmpty()) {
                                PayLogUtil.logW(
                                    TAG,
                                    "supportPayTypeList list is empty"
                                )
                            } else {
                                // Tracks the offered codes joined by semicolons; for codes "A" and
                                // "B" the value is "A;B".
                                viewModel.trackRecommendList(param.processToken, supportPayTypes.map { it.paymentCode }.joinToString(";"))
                                // The plain list appears immediately with no marketing data; the
                                // marketing request below may redraw it.
                                showSupportPayTypeList(supportPayTypes, null, null)
                                // 请求营销支付方式推荐
                                getMarketingPayTypeMessage(
                                    MarketingMessageParam(
                                        processToken = param.processToken,
                                        paymentProductCode = BizHelper.getAppCashierCode(),
                                        paymentScene = BizHelper.getAppPayScene(),
                                        countryCode = param.countryCode
                                    )
                                )

                            }
                        } else {
                            PayLogUtil.logW(
                                TAG,
                                "supportPayTypeList list is null"
                            )
                            // 支付方式列表为空时隐藏recyclerView
                            hideRecyclerView()
                        }
                    } else {
                        PayLogUtil.logW(TAG, "data list is null")
                        // 没有数据时提示开通会员
                        showManagerNotOpenError()
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logW(
                        TAG,
                        "getSupportPayTypesList error:${response.code} ${response.message}"
                    )
                    // The abnormal view is shown first; showContentView afterwards is what removes
                    // the loading view on this path.
                    showErrorState()
                    showContentView()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Runs only after a non-empty list was shown, so adapter is normally set here. On success it
     * rebuilds the list from the adapter's currentList, adding the marketing response and the
     * process token as the message. A null body or an error is only logged, and the plain list
     * stays.
     */
    private fun getMarketingPayTypeMessage(param: MarketingMessageParam) {
        val data: LiveData<Resource<PayTypeMarketingResponse>> = viewModel.queryMarketingText(param)
        data.observe(this) { response: Resource<PayTypeMarketingResponse> ->
            when (response.status) {
                Status.SUCCESS -> response.data?.let { marketingResponse ->
                    adapter?.let {
                        showSupportPayTypeList(it.currentList, marketingResponse, param.processToken)
                    }
                } ?: PayLogUtil.logW(TAG, "getMarketingPayTypeMessage is null")
                Status.ERROR -> {
                    PayLogUtil.logW(
                        TAG,
                        "getMarketingPayTypeMessage error:${response.code} ${response.message}"
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * 观察绑定指纹会员结果
     * @param params QuickPaySubscriptionExtra? openQuickPay的参数对象
     */
    private fun observeBindFingerResult(params: QuickPaySubscriptionExtra?) {
        // flag belongs to the same OutPayViewModel given to processObserver; only a true value
        // acts, while false or null values are ignored.
        quickPayShareViewModel.flag.apply {
            observe(this@PreBackQuickPayRecommendPayTypeListActivity) {
                if (it == true) {
                    PayLogUtil.logInfo("gotoBindFinger")
                    // 进入新的绑定页
                    PreBackQuickPayPayTypeListActivity.launch(this@PreBackQuickPayRecommendPayTypeListActivity, params, menuExtra, true, sceneType)
                    // 通知外部接口成功
                    resultCallback?.callback() ?: setResult(Activity.RESULT_OK)
                    // finish is deferred by 50 ms instead of being called directly after the
                    // launch.
                    window?.decorView?.postDelayed({
                        finish()
                    }, 50)
                }
            }
        }
    }

    companion object {
        private const val TAG = "PreBackQuickPayRecommendPayTypeListActivity"

        /**
         * Registers the callback first to get the key that travels in the Intent. The scene type
         * is stored as "" when null.
         */
        fun launch(
            context: Activity,
            extra: QuickPaySubscriptionExtra?,
            menuExtra: MenuExtra?,
            sceneType: String?,
            launcher: ActivityResultLauncher<Intent>?,
            callback: QuickPayResultCallback?
        ) {
            val requestCode = SoftRefRegistry.register(callback)
            val intent = Intent(context, PreBackQuickPayRecommendPayTypeListActivity::class.java)
            intent.putExtra("extra_quick_pay_params", extra)
            intent.putExtra("extra_menu", menuExtra)
            intent.putExtra("extra_quick_pay_scene_type_params", sceneType ?: "")
            intent.putExtra("extra_request_code_start_activity_for_result", requestCode)
            // launch returns Unit, so the registry entry is removed only when no launcher was
            // given, because in that case nothing is started to use the key.
            launcher?.launch(intent) ?: SoftRefRegistry.unregister(requestCode)
        }
    }
}
