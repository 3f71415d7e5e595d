/*
 * Shows subscription bills in a tabbed pager. The activity copies its two intent extras into a
 * SubscriptionViewModel and finds its views. Later main-thread turns then load the tab titles, set
 * up the toolbar and build the pager. The pager adapter takes its page count from tabNames and
 * caches one BillFragment per page. Each fragment gets an order_status argument chosen from its
 * page index. onDestroy tears down the tab mediator, the fragment cache, pending callbacks and the
 * adapter, in that order.
 */
package com.oplus.pay.subscription.ui.bill

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.tablayout.d_2
import com.coui.appcompat.toolbar.COUIToolbar
import com.coui.appcompat.viewpager.COUIViewPager2
import com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.QueryType
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener

class BillActivity : BaseActivity() {

    private var toolbar: COUIToolbar? = null
    private var rootLayout: COUIPercentWidthFrameLayout? = null
    private var tabMediator: d_2? = null
    private lateinit var viewPager: COUIViewPager2
    private lateinit var tabLayout: COUITabLayout
    private lateinit var tabNames: Array<String>

    // 懒加载 ViewModel（非线程安全模式）
    private val viewModelLazy: Lazy<SubscriptionViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscriptionViewModel::class.java)
    }

    private val viewModel: SubscriptionViewModel
        get() = viewModelLazy.value

    /**
     * Main-looper handler used for every deferred step. onDestroy removes all of its pending
     * callbacks, including a setupTabs retry that has not run yet.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 按页码缓存 Fragment
    private val fragmentCache = mutableMapOf<Int, BillFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_billactivity)

        readIntentExtras()
        initViews()

        // 推迟到下一次消息循环执行
        handler.post {
            initToolbar()
            setupTabs()
            updateSystemBarPadding()
        }
    }

    private fun updateSystemBarPadding() {
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    private fun readIntentExtras() {
        // Both extras must be present. A missing extra comes back null, and the non-null cast then
        // throws during onCreate.
        viewModel.subscriptionExtra.value = intent.getSerializableExtra("/PaySubscription/extra") as SubscriptionExtra
        viewModel.menuExtra.value = intent.getSerializableExtra("extra_menu") as MenuExtra
    }

    private fun initViews() {
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewpager)
        toolbar = findViewById(R.id.toolbar)
        rootLayout = findViewById(R.id.list_root)
        rootLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        tabLayout.background = null

        handler.post {
            // An empty result here is treated by setupTabs the same as titles not loaded yet.
            tabNames = resources?.getStringArray(R.array.order_tab_title) ?: emptyArray()
            // 禁用 ViewPager 内部子视图的嵌套滚动
            if (::viewPager.isInitialized && viewPager.childCount > 0) {
                viewPager.getChildAt(0).isNestedScrollingEnabled = false
            }
        }
    }

    private fun initToolbar() {
        toolbar?.apply {
            setTitle(getString(R.string.opay_paysub_subscribed_order))
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                finish()
            })
        }
    }

    private fun setupTabs() {
        // 标题尚未加载时，50ms 后重试
        if (!::tabNames.isInitialized || tabNames.isEmpty()) {
            // These retries stop only when the titles are ready or onDestroy clears the handler.
            handler.postDelayed({ setupTabs() }, 50L)
            return
        }

        initViewPager()
    }

    private fun initViewPager() {
        viewPager.adapter = BillPagerAdapter()
        viewPager.offscreenPageLimit = 1

        // With five titles, position 2 shows tabNames[2]. A position past the end of the array
        // gets an empty title instead of throwing.
        val strategy = d_2.a_2 { tab, position ->
            // 越界时使用空标题
            val title = tabNames.getOrNull(position)
            tab.n(title ?: "")
        }

        // a() is called only after the adapter and offscreen limit are set.
        tabMediator = d_2(tabLayout, viewPager, strategy).also { it.a() }
    }

    override fun onDestroy() {
        super.onDestroy()
        tabMediator?.b()
        tabMediator = null
        // Drops the activity's references to the page fragments.
        fragmentCache.clear()
        // Removing callbacks here keeps a pending setupTabs from rebuilding the pager after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        releaseViewPager()
    }

    private fun releaseViewPager() {
        try {
            // 确保 viewPager 已初始化
            if (::viewPager.isInitialized) {
                viewPager.adapter = null
            }
        } catch (e: Exception) {
            // 忽略释放失败，防止在销毁过程中抛出异常
        }
    }

    override fun canChangeOrientation(): Boolean = true

    private inner class BillPagerAdapter : COUIFragmentStateAdapter(this@BillActivity) {
        /**
         * tabNames is always initialized by the time this adapter exists, because setupTabs only
         * creates it once the titles are present and non-empty.
         */
        override fun getItemCount(): Int = tabNames.size

        /**
         * Repeated calls for one position return the same instance until onDestroy clears the
         * cache.
         */
        override fun h(position: Int): Fragment {
            // 从缓存获取或创建新实例
            return fragmentCache.getOrPut(position) { createBillFragment(position) }
        }

        private fun createBillFragment(position: Int): BillFragment {
            return BillFragment().apply {
                // Page 0 and any index above 4 fall back to ALL. For example, position 3 gets
                // REFUND_SUCCESS's type string as order_status.
                val queryStatus = when (position) {
                    1 -> QueryType.PAYMENT_SUCCESS.type
                    2 -> QueryType.PAYMENT_FAILURE.type
                    3 -> QueryType.REFUND_SUCCESS.type
                    4 -> QueryType.REFUND_FAILURE.type
                    else -> QueryType.ALL.type
                }
                arguments = Bundle().apply {
                    putString("order_status", queryStatus)
                }
            }
        }
    }

    companion object
}
