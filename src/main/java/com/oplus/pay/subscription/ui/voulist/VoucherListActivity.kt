/*
 * Shows vouchers in three swipeable tabs, each page a VouListFragment filtered by one voucher
 * status, under a toolbar with back navigation and optional menu items. onCreate runs the init
 * steps in a set order: intent extras are read into fields before the toolbar uses them, and the
 * pager and tab titles are bound before the adapter that needs them is built.
 */
package com.oplus.pay.subscription.ui.voulist

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.widget.DebouncedClickListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.tablayout.d_2
import com.coui.appcompat.toolbar.COUIToolbar
import com.coui.appcompat.viewpager.COUIViewPager2
import com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.utils.VoucherStatus
import com.oplus.pay.ui.BaseActivity

/**
 * Registers the screen with ARouter under this path so it can be opened by route.
 */
@Route(path = "/PaySubscription/voucher")
class VoucherListActivity : BaseActivity() {
    private lateinit var toolbar: COUIToolbar
    private lateinit var viewPager: COUIViewPager2
    private lateinit var tabLayout: COUITabLayout
    private lateinit var tabNames: Array<String>
    private var menuExtra: MenuExtra? = null
    /**
     * Filled by initIntentData; each may end up null when the intent lacks that extra.
     */
    private var countryCode: String? = ""
    private var processToken: String? = ""
    private var token: String? = ""
    private var currencyCode: String? = ""
    private var merchantNo: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_layout_voulsit_activity)

        // Must run before initToolBar, whose menu setup reads menuExtra and the token fields.
        initIntentData()
        // Must run before initViewPager, which reads the lateinit viewPager and tabNames that this
        // step sets.
        initTabLayout()
        initToolBar()
        initStatusBar()
        initViewPager()
    }

    private fun initViewPager() {
        // These locals are captured by the adapter, so every page receives the same intent values
        // in its arguments.
        val processToken = intent.getStringExtra("processToken")
        val countryCode = intent.getStringExtra("countryCode")
        val currencyCode = intent.getStringExtra("currencyCode")

        viewPager.getChildAt(0).isNestedScrollingEnabled = false

        val adapter = object : COUIFragmentStateAdapter(this) {
            // There is one page per tab title; any position beyond the first three falls back to
            // NORMAL status.
            override fun getItemCount(): Int = tabNames.size
            override fun createFragment(position: Int): Fragment {
                val fragment = VouListFragment()
                val bundle = Bundle()
                bundle.putString("processToken", processToken)
                bundle.putString("countryCode", countryCode)
                bundle.putString("currencyCode", currencyCode)
                // The position picks the status filter; for example, position 1 sends
                // VoucherStatus.USED.status.
                when (position) {
                    0 -> bundle.putString("status", VoucherStatus.NORMAL.status)//未使用
                    1 -> bundle.putString("status", VoucherStatus.USED.status)//已使用
                    2 -> bundle.putString("status", VoucherStatus.EXPIRED.status)//已过期
                    else -> bundle.putString("status", VoucherStatus.NORMAL.status)
                }
                fragment.arguments = bundle
                return fragment
            }

        }
        viewPager.adapter = adapter

        d_2(tabLayout, viewPager) { tab, position ->
            tab.n(tabNames[position])
        }.a()
    }

    private fun initStatusBar() {
        // System bars are adapted only under full-screen gesture navigation.
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    private fun initIntentData() {
        // The intent must carry a MenuExtra under extra_menu, since the non-nullable cast throws
        // when it is missing.
        menuExtra = intent.getSerializableExtra("extra_menu") as MenuExtra
        processToken = intent.getStringExtra("processToken")
        countryCode = intent.getStringExtra("countryCode")
        token = intent.getStringExtra("token")
        currencyCode = intent.getStringExtra("currencyCode")
        merchantNo = intent.getStringExtra("merchantNo")
    }

    private fun initTabLayout() {
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewpager)

        // 获取 Tab 标题数据
        tabNames = resources.getStringArray(R.array.voulist_tab_title)
        tabLayout.background = null
    }


    private fun initToolBar() {
        toolbar = findViewById(R.id.opay_libui_toolbar)

        val exTol = toolbar
        exTol.title = getString(R.string.kebi_ticket)
        exTol.setIsTitleCenterStyle(false)
        exTol.navigationIcon =
            ContextCompat.getDrawable(exTol.context, R.drawable.coui_back_arrow)
        exTol.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
        // Toolbar menu items are added only when a MenuExtra with a non-null menu list was passed,
        // together with the intent values read earlier.
        menuExtra?.menus?.let {
            MenuObserver().populateToolbarMenu(
                this, exTol, it.toList(),
                processToken, countryCode, merchantNo, currencyCode, token, null, showAsAction = R.drawable.opay_ft_pay_subscription_opay_paysub_menu_icon
            )
        }
    }

}
