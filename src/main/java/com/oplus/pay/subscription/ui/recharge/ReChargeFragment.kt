/*
 * Shows the coin recharge screen: the fragment inflates the layout, binds its views, builds the
 * toolbar menu from data the activity put into two activity-scoped ViewModels, then hands all
 * views to a ReChargeObserver. The order matters: onViewCreated assigns the ViewModels and then
 * binds views, because toolbar setup reads them. onActivityCreated then wraps the bound views and
 * registers the observer on the fragment lifecycle. onDestroy unregisters it.
 */
package com.oplus.pay.subscription.ui.recharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.observer.ReChargeObserver
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import app.widget.DebouncedClickListener

/**
 * 充值主界面Fragment
 * 负责显示充值页面，处理列表展示、Toolbar设置和各种状态View的显示控制。
 * 其业务逻辑被委托给[ReChargeObserver]。
 */
class ReChargeFragment : Fragment() {

    /**
     * Filled by initToolbar during bindViews; if the layout has no R.id.toolbar it stays null and
     * all toolbar setup is skipped.
     */
    private var toolbar: COUIToolbar? = null

    /** 充值项列表 */
    private var listView: COUIListView? = null

    /** 弹性布局控件 */
    private var bounceLayout: BounceLayout? = null

    /** 刷新布局容器 */
    private var refreshRoot: ViewGroup? = null

    /** 内容布局容器 */
    private var contentLayout: View? = null

    /** 无网络状态视图 */
    private var noNetView: AbnormalView? = null

    /** 加载动画视图 */
    private var loadingView: RelativeLayout? = null

    /** 百分比宽度适配容器 */
    private var container: COUIPercentWidthFrameLayout? = null

    /** 充值业务逻辑的观察者，负责处理所有数据和事件 */
    private var observer: ReChargeObserver? = null

    /** 充值页面的ViewModel */
    private lateinit var rechargeViewModel: CoCoinDetailViewModel

    /** 订阅相关的ViewModel */
    private lateinit var subscriptionViewModel: SubscriptionViewModel

    /**
     * 初始化所有视图控件
     * @param rootView Fragment的根视图
     */
    private fun bindViews(rootView: View?) {
        initToolbar(rootView)
        // Every lookup uses a safe call, so a null rootView leaves each view field null instead of
        // throwing.
        listView = rootView?.findViewById(R.id.opay_paysub_recharge_cocoin_list)
        noNetView = rootView?.findViewById(R.id.opay_paysub_recharge_no_net_view)
        bounceLayout = rootView?.findViewById(R.id.opay_paysub_recharge_bounce_layout)
        refreshRoot = rootView?.findViewById(R.id.opay_paysub_recharge_refresh_root)
        contentLayout = rootView?.findViewById(R.id.opay_paysub_recharge_content_layout)
        loadingView = rootView?.findViewById(R.id.opay_paysub_subscription_loading_view)
        container = rootView?.findViewById(R.id.opay_paysub_recharge_container)
        // Tells the percent-width container whether the host activity is a large-screen one;
        // requireActivity() throws if the fragment is not attached, so this must run while
        // attached.
        container?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))
        listView?.let {
            // The divider lookup may return null if the layout lacks it, and the list is only
            // wired when the list itself was found.
            UiHelper.attachScrollVisibility(
                it, rootView?.findViewById(R.id.divider_line)
            )
        }
    }

    /**
     * 初始化并设置Toolbar
     * @param rootView Fragment的根视图
     */
    private fun initToolbar(rootView: View?) {
        toolbar = rootView?.findViewById(R.id.toolbar)
        toolbar?.let { tb ->
            tb.title = getString(R.string.kebi) // 设置标题为“可币”
            tb.setIsTitleCenterStyle(false) // 标题靠左显示
            tb.navigationIcon = ContextCompat.getDrawable(
                tb.context,
                R.drawable.coui_back_arrow
            ) // 设置返回按钮
            // The handler only sets the loading flag on the activity-scoped CoCoinDetailViewModel.
            // It does not pop or finish anything itself, so whatever observes that flag decides
            // what happens next.
            tb.setNavigationOnClickListener(DebouncedClickListener(500L) {
                // 防抖点击返回按钮，通知ViewModel
                rechargeViewModel.loading.value =true
            })

            // Menu data is read once, from what the activity stored in the shared ViewModels at
            // launch, so later changes to menuExtra or subscriptionExtra do not rebuild the menu
            // here. The China flavor passes a fixed enterType of "2", while the other path also
            // passes the whole bizExt.
            if (BizHelper.isFlavorChina()) {
                MenuObserver().bindToolbarMenu(
                    activity = requireActivity(),
                    toolbar = tb,
                    menuList = subscriptionViewModel.menuExtra.value?.menus?.toList(),
                    processToken = rechargeViewModel.subscriptionExtra.value?.bizExt?.processToken,
                    countryCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.countryCode,
                    merchantNo = rechargeViewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                    currencyCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.currency,
                    enterType = "2",
                    token = rechargeViewModel.subscriptionExtra.value?.token
                )
            } else {
                MenuObserver().populateToolbarMenu(
                    activity = requireActivity(),
                    toolbar = tb,
                    bizExt = rechargeViewModel.subscriptionExtra.value?.bizExt,
                    menuList = subscriptionViewModel.menuExtra.value?.menus?.toList(),
                    processToken = rechargeViewModel.subscriptionExtra.value?.bizExt?.processToken,
                    countryCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.countryCode,
                    merchantNo = rechargeViewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                    currencyCode = rechargeViewModel.subscriptionExtra.value?.bizExt?.currency,
                    token = rechargeViewModel.subscriptionExtra.value?.token
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化ViewModel
        rechargeViewModel = ViewModelProvider(requireActivity())[CoCoinDetailViewModel::class.java]
        subscriptionViewModel =
            ViewModelProvider(requireActivity())[SubscriptionViewModel::class.java]
        bindViews(view)
    }

    /**
     * 在Activity的`onActivityCreated`生命周期回调中，它负责创建和管理Observer。
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This runs after onViewCreated, so the fields wrapped below already hold the bound views,
        // or null where the layout lacked them.
        super.onActivityCreated(savedInstanceState)
        // 创建View集合模型
        val views = RefundProcessViews(
            listView = listView,
            bounceLayout = bounceLayout,
            container = refreshRoot,
            toolbar = toolbar,
            contentView = contentLayout,
            abnormalView = noNetView,
            rootLayout = loadingView,
            frameLayout = container
        )

        // 创建并注册Observer，将ViewModel、视图集合和软引用的Activity传递给它
        val rechargeObserver = ReChargeObserver(
            activityRef = SoftReference(requireActivity()),
            viewModel = rechargeViewModel,
            viewWrapper = views,
            subscriptionViewModel = subscriptionViewModel
        )
        // Registering on the fragment lifecycle delivers lifecycle events to the observer, which
        // reaches the activity only through the SoftReference. The reference is kept so onDestroy
        // can unregister it.
        lifecycle.addObserver(rechargeObserver)
        observer = rechargeObserver
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_recharge_fragment,
            container, false
        )
    }


    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        // Any exception while unregistering is logged and swallowed so the rest of onDestroy still
        // runs. Afterwards only listView is cleared; the other view fields keep their references.
        try {
            // 移除生命周期观察者
            observer?.let { obs ->
                lifecycle.removeObserver(obs)
                observer = null
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("ReChargeFragment", "Error cleaning up observer: ${e.message}")
        }

        // 释放列表引用
        listView = null
    }

}
