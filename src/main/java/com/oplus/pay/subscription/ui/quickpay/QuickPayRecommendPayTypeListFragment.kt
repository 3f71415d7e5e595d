/*
 * Shows a list of recommended payment types for a quick-pay subscription flow and starts opening
 * quick pay for the one the user taps. Once the fragment is created, it posts a delayed request
 * for the pay-type list, built from the navigation arguments. It switches between loading, content
 * and abnormal views based on the result, then asks for marketing text and rebuilds the list
 * adapter with it. A subscription view model shared with the activity drives navigation to the
 * pay-type list page when its flag becomes true, while a lifecycle-bound process observer carries
 * out the opening. Views are looked up in onViewCreated, which runs before onActivityCreated wires
 * up the requests and observers.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.ui.quickpay.adapter.SimplePayTypeAdapter as BindPayTypeAdapter
import com.oplus.pay.subscription.ui.quickpay.observer.QuickPayProcessObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.PayTypeTrackViewModel
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import app.widget.DebouncedClickListener
import json.toJson

/**
 * 推荐支付方式列表页
 */
class QuickPayRecommendPayTypeListFragment : Fragment() {

    /**
     * Replaced by a new instance on every showSupportPayTypeList call, so the list and its
     * marketing data are always bound together; cleared in onDestroy.
     */
    private var adapter: BindPayTypeAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var abnormalView: AbnormalView? = null
    private var scrollView: NestedScrollView? = null
    private var toolbar: COUIToolbar? = null
    private var loadingView: RelativeLayout? = null
    private var bindLinearLayout: COUIPercentWidthLinearLayout? = null
    /**
     * payTypeViewModel and quickPayViewModel are scoped to this fragment, while
     * subscriptionViewModel is shared with the host activity so its flag can be set from elsewhere
     * in the flow.
     */
    private val payTypeViewModel: PayTypeTrackViewModel by viewModels()
    private val quickPayViewModel: QuickPayViewModel by viewModels()
    private val subscriptionViewModel: QuickPaySubscriptionViewModel by activityViewModels()

    /**
     * Built on first access, which must come after the view exists because it reads
     * viewLifecycleOwner; onActivityCreated is the first caller. NONE mode skips locking, so it is
     * only touched from the main thread. The activity is held through a SoftReference.
     */
    private val quickPayProcessObserver by lazy(LazyThreadSafetyMode.NONE) {
        QuickPayProcessObserver(
            SoftReference(activity),
            viewLifecycleOwner,
            subscriptionViewModel,
            quickPayViewModel,
        )
    }

    /**
     * Slide animations used only when the flag observer navigates to the pay-type list page.
     */
    private val fullNavOptions = navOptions {
        anim {
            enter = com.oplus.pay.R.anim.coui_open_slide_enter
            exit = com.oplus.pay.R.anim.coui_open_slide_exit
            popEnter = com.oplus.pay.R.anim.coui_close_slide_enter
            popExit = com.oplus.pay.R.anim.coui_close_slide_exit
        }
    }

    companion object {
        private const val TAG = "QuickPayRecommendPayTypeListFragment"
    }

    /**
     * Hides both the scroll container and the list before showing the abnormal view, so the error
     * is never drawn over stale content. The code and message go unchanged to showStatus; msg
     * defaults to empty.
     */
    private fun showAbnormalView(errorCode: Int, msg: String = "") {
        scrollView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(errorCode, msg)
        }
    }

    /**
     * Only shows the loading view. showContentView hides it on success, and the error branch of
     * getRemotePayTypeList hides it on failure.
     */
    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    private fun showContentView() {
        loadingView?.visibility = View.GONE
        scrollView?.visibility = View.VISIBLE
    }

    /**
     * Used when the pay-type query succeeds with no data at all. It passes code 0 with a localized
     * message, unlike showDefaultError, which passes code 1 and no message.
     */
    private fun showNotOpenFreePass() {
        showAbnormalView(
            0,
            getString(com.oplus.pay.R.string.setting_manager_not_open_free_pass)
        )
    }

    private fun showDefaultError() {
        showAbnormalView(1)
    }

    /**
     * Called once with only the payments, then again with the same list plus marketing data and
     * the process token. Each call builds a fresh adapter and reattaches it.
     */
    private fun showSupportPayTypeList(
        supportPayments: List<SupportPayment>,
        data: PayTypeMarketingResponse? = null,
        processToken: String? = null
    ) {
        // The click lambda receives a nullable payment. A null one is still tracked and opened,
        // with empty code and JSON strings, rather than skipped.
        adapter = BindPayTypeAdapter(data, processToken) {
            PayLogUtil.logInfoWithTag(
                TAG,
                "select paytype ${it?.paymentName}"
            )
            
            // 追踪支付类型选择
            payTypeViewModel.trackPayTypeFrontName(it?.paymentCode ?: "", it?.paymentName ?: "")
            
            // Does nothing if the fragment is detached at click time. The sign result callback
            // looks up the activity again when it runs and marks the result OK.
            activity?.let { activity ->
                quickPayProcessObserver.startOpenQuickPay(
                    activity,
                    it?.paymentCode ?: "",
                    it?.toJson() ?: "",
                    QuickPayScene.QUICK_PAY_RECOMMEND_SCENE,
                    signResultCallbackFunc = {
                        this@QuickPayRecommendPayTypeListFragment.activity?.setResult(Activity.RESULT_OK)
                    }
                )
            }
        }
        recyclerView?.apply {
            UiHelper.setupRecyclerView(this)
            UiHelper.disableScroll(this)
            // Inside apply, the bare name adapter is the RecyclerView property, so the fragment
            // field must be qualified on the right-hand side. The cast below reads back the
            // adapter just set.
            adapter = this@QuickPayRecommendPayTypeListFragment.adapter
            (adapter as BindPayTypeAdapter).submitList(supportPayments)
        }
    }

    /**
     * view is nullable, so the first lookups use safe calls, and the toolbar and list are only
     * looked up when it is present.
     */
    private fun initViews(view: View?) {
        loadingView = view?.findViewById(com.oplus.pay.R.id.opay_paysub_subscription_loading_view)
        abnormalView = view?.findViewById(com.oplus.pay.R.id.opay_paysub_paytypelist_abnormal_view)
        scrollView =  view?.findViewById(com.oplus.pay.R.id.opay_paysub_paytypelist_scroll)
        bindLinearLayout = view?.findViewById(com.oplus.pay.R.id.opay_paysub_bind_quick_linear_layout)
        // Tells the percent-width layout whether the host is a large-screen activity;
        // requireActivity throws if the fragment is detached.
        bindLinearLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))

        if (view != null) {
            toolbar = view.findViewById(com.oplus.pay.R.id.opay_libui_toolbar)
            recyclerView = view.findViewById(com.oplus.pay.R.id.opay_paysub_bind_support_list)

            toolbar?.apply {
                title = context.getString(com.oplus.pay.R.string.opay_paysub_bind_quick_pay_paytype)
                setIsTitleCenterStyle(false)
                menu.clear()
                navigationIcon = ContextCompat.getDrawable(context, com.oplus.pay.R.drawable.coui_back_arrow)
                // Debounced by 500 ms, so rapid repeated taps cause only one navigate-up per
                // window.
                setNavigationOnClickListener(DebouncedClickListener(500L) {
                    Navigation.findNavController(this).navigateUp()
                })
            }
        }

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is at least started and is dropped when it is destroyed. System back then
        // navigates up within the graph.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            }
        )
    }

    /**
     * Observed with viewLifecycleOwner, so the observer goes away with the view. Only true
     * navigates; false and null are ignored. Example: if the flag is later set to true, the user
     * is routed to the pay-type list page with the same extra.
     */
    private fun bindFingerProcessObserver(quickPaySubscriptionExtra: QuickPaySubscriptionExtra?) {
        // 观察成功结果
        subscriptionViewModel.flag.observe(viewLifecycleOwner, { bindFinger ->
            if (bindFinger == true) {
                PayLogUtil.logInfo("gotoBindFinger")
                val action = PayTypeListFragmentDirections.actionFragmentPayTypeList(quickPaySubscriptionExtra)
                findNavController().navigate(action, fullNavOptions)
            }
        })
    }

    private fun getMarketingPayTypeMessage(params: MarketingMessageParam) {
        // Observed with the fragment itself as owner, not the view lifecycle owner.
        payTypeViewModel.queryMarketingText(params).observe(this) { res ->
            when (res.status) {
                Status.SUCCESS -> {
                    res.data?.let { data ->
                        // 更新营销消息
                        adapter?.let { adapter ->
                            val current = adapter.currentList
                            // Re-renders using the adapter's current list, so marketing text only
                            // appears once the list has been shown. If the adapter is null, the
                            // data is dropped without a log.
                            showSupportPayTypeList(current, data, params.processToken)
                        }
                    } ?: PayLogUtil.logWarnWithTag(
                        TAG,
                        "getMarketingPayTypeMessage is null"
                    )
                }
                Status.ERROR -> PayLogUtil.logWarnWithTag(TAG,
                "getMarketingPayTypeMessage error:${res.code} ${res.message}")
                else -> {}
            }
        }
    }

    /**
     * 加载支付类型结果
     */
    private fun getRemotePayTypeList(params: PayTypesParam) {
        // Loading is shown before the request. Every success path hides it through
        // showContentView, and the error path hides it explicitly.
        showLoading()
        payTypeViewModel.queryPayTypes(params).observe(this) { res ->
            when (res.status) {
                Status.SUCCESS -> {
                    showContentView()
                    val payTypes = res.data
                    // Three early exits have different visible effects. Null data shows the
                    // not-open message, a null list hides only the RecyclerView, and an empty list
                    // leaves the content view with nothing bound.
                    if (payTypes == null) {
                        PayLogUtil.logWarnWithTag(
                            TAG,
                            "data list is null"
                        )
                        showNotOpenFreePass()
                        return@observe
                    }
                    val supportPayments = payTypes.supportPayments
                    if (supportPayments == null) {
                        PayLogUtil.logWarnWithTag(
                            TAG,
                            "supportPayTypeList list is null"
                        )
                        hideRecyclerView()
                        return@observe
                    }
                    if (supportPayments.size == 0) {
                        PayLogUtil.logWarnWithTag(
                            TAG,
                            "supportPayTypeList list is empty"
                        )
                        return@observe
                    }

                    //设置持久化数据
                    val paymentCodes = supportPayments.map { it.paymentCode }.joinToString(";")
                    // The codes are joined with semicolons, so codes A and B are recorded as "A;B"
                    // against the process token.
                    payTypeViewModel.trackRecommendList(params.processToken, paymentCodes)

                    //显示列表
                    showSupportPayTypeList(supportPayments)

                    //获取营销消息
                    val marketModel = MarketingMessageParam(
                        params.processToken,
                        BizHelper.getAppCashierCode(),
                        BizHelper.getAppPayScene(),
                        params.countryCode,

                        )
                    // The marketing request starts only after the list is shown, because its
                    // result is merged into the adapter's current list.
                    getMarketingPayTypeMessage(marketModel)
                }
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "getSupportPayTypesList error:${res.code} ${res.message}"
                    )
                    showDefaultError()
                    // Set after the error view is set up so the loading view is hidden on
                    // failure too.
                    loadingView?.visibility = View.GONE
                }
                else -> {}
            }
        }
    }

    private fun hideRecyclerView() {
        recyclerView?.visibility = View.GONE
    }

    /**
     * 延迟请求支付方式列表
     */
    private fun scheduleTokenRequest(extra: QuickPaySubscriptionExtra?) {
        // If extra or its bizExt is null, no request is made and the loading view never appears.
        // The same happens if the activity or its window is unavailable at this point.
        extra?.bizExt?.let { bizExt ->
            activity?.window?.decorView?.postDelayed({
                // These values are read when the posted block runs, 200 ms after posting, not when
                // it is scheduled.
                val processToken = bizExt.processToken
                val cc = bizExt.countryCode
                // Only the currency gets a fallback; it becomes an empty string when null.
                val cu = bizExt.currency ?: ""
                val ac = BizHelper.getAppCashierCode()
                val ms = BizHelper.getAppPayScene()
                val hp = BizHelper.getHostPlatform()

                getRemotePayTypeList(
                    PayTypesParam(
                        processToken = processToken,
                        paymentProductCode = ac,
                        paymentScene = ms,
                        countryCode = cc,
                        currencyCode = cu,
                        platform = hp,
                    )
                )
            }, 200)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            com.oplus.pay.R.layout.opay_ft_pay_subscription_opay_paysub_bind_quick_pay_activity,
            container,
            false
        )
    }

    /**
     * Runs after onViewCreated, so views are bound and viewLifecycleOwner is ready for the flag
     * observer and the lazy process observer. Without arguments, neither the request nor the flag
     * observer is set up, but the process observer is still added.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let { args ->
            QuickPayRecommendPayTypeListFragmentArgs.fromBundle(args).let { args ->
                val extra = args.extraQuickPayParams

                scheduleTokenRequest(extra)
                bindFingerProcessObserver(extra)
            }
        }

        // 添加观察者到生命周期
        lifecycle.addObserver(quickPayProcessObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    /**
     * Removal is wrapped in a try, so a failure is logged instead of thrown; the adapter and
     * RecyclerView references are dropped afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 移除观察者
        try {
            lifecycle.removeObserver(quickPayProcessObserver)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "Error cleaning up observer: ${e.message}")
        }

        // 清理适配器和RecyclerView引用
        adapter = null
        recyclerView = null
    }
}
