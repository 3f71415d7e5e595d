/*
 * Shows one tab of a voucher list, picking the voucher status from the fragment arguments and
 * loading pages of that status through VouListViewModel. The status string selects one of three
 * lazily created VoucherAdapter fields and one of three page-number LiveData values, so every
 * status-based branch has to stay in step with the others. onCreateView reads the arguments and
 * binds the views, and onViewCreated then sets up the bounce layout and either shows vouchers
 * already held or starts a load. Loaded pages are appended to the adapter, and the screen switches
 * between the list and an AbnormalView for empty, error and offline states. Pulling up at the
 * bottom raises the page number and loads again only while the last page came back full.
 */
package com.oplus.pay.subscription.ui.voulist

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.tablayout.COUITabLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.response.VouListResponse
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.pullfresh.DefaultFooter
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.utils.VoucherStatus
import com.oplus.pay.subscription.viewmodel.VouListViewModel
import com.oplus.pay.ui.util.UiHelper
import solvilin.SolviLinManager
import kotlin.LazyThreadSafetyMode
import network.NetworkUtils
import app.scroll.BounceCallback
import app.scroll.GestureCallback
import app.scroll.ScrollBoundaryChecker

class VouListFragment : Fragment() {
    /**
     * Set from the "status" argument, or an empty string when it is missing; getAdapter and
     * getPageLiveData fall back to the normal-status branch for unknown values, while loadData
     * makes no request for them.
     */
    private lateinit var mStatus: String
    private lateinit var rootView: View

    private lateinit var mPullDownRefreshRoot: View
    private lateinit var mBounceLayout: BounceLayout

    private var mParentLayout: COUIPercentWidthFrameLayout? = null

    private lateinit var mContext: Context
    private lateinit var mListView: COUIListView
    /**
     * Each status has its own adapter field, created on first use by getAdapter; an instance only
     * touches the one that matches mStatus.
     */
    private var usedAdapter: VoucherAdapter? = null
    private var unUsedAdapter: VoucherAdapter? = null
    private var expiredAdapter: VoucherAdapter? = null
    /**
     * Top padding in pixels, or 0 when resources are null; setupBounceLayout applies it to the
     * list and scrolls back by the same amount.
     */
    private var mPaddingTop = 0

    private var mAbnormalView: AbnormalView? = null
    private var mContentLayout: FrameLayout? = null

    /**
     * The ViewModel is scoped to this fragment and created on first access without locking.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(VouListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initViews must run after inflation because it finds all views inside rootView.
        rootView = inflater.inflate(R.layout.opay_ft_pay_subscription_opay_paysub_layout_voulsit_fragment, container,false)
        initViews()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        setupBounceLayout()
        // The adapter is a fragment field, so vouchers from an earlier load are shown again
        // instead of being requested a second time.
        if (getAdapter().getVouchers().size > 0) showContent() else loadData()
    }

    private fun initListeners() {
    }

    private fun initViews() {
        // This must be set before the adapter is assigned below, because getAdapter reads mStatus.
        mStatus = arguments?.getString("status") ?: ""
        viewModel.productId.value = arguments?.getString("processToken")
        viewModel.token.value = arguments?.getString("countryCode")
        // getAdapter reads searchKeyword with !!, so the "currencyCode" argument must be present.
        viewModel.searchKeyword.value = arguments?.getString("currencyCode")
        mContext = activity as Context
        activity?.findViewById<COUITabLayout>(R.id.tab_layout)
        mListView = rootView.findViewById(R.id.listView)
        mPullDownRefreshRoot = rootView.findViewById(R.id.pull_down_refresh_root)
        mBounceLayout = rootView.findViewById(R.id.bounce_layout)
        mAbnormalView = rootView.findViewById(R.id.opay_paysub_layout_voulsit_abnormalview)
        mContentLayout = rootView.findViewById(R.id.opay_paysub_voulsit_content_layout)
        mParentLayout = rootView.findViewById(R.id.opay_paysub_vou_fragment_parent)
        // Tells the percent-width parent whether the hosting activity is a large-screen one.
        mParentLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(requireActivity()))
        val divider = rootView.findViewById<View>(R.id.divider_line)
        UiHelper.attachScrollVisibility(mListView, divider)
        mPaddingTop = mContext.resources?.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_16) ?: 0
        mListView.run {
            // With clipping turned off, rows can draw into the top padding while the list scrolls.
            setClipToPadding(false)
            adapter = this@VouListFragment.getAdapter()
            setBackgroundResource(R.drawable.coui_list_preference_bg)
            ViewCompat.setNestedScrollingEnabled(this, true)
        }
        // The retry action in the abnormal view runs the whole load again, including the network
        // check.
        mAbnormalView?.setOperateClickListener(object :AbnormalView.OperateClickListener{
            override fun onOperateClick() {
                loadData()
            }
        })
    }

    private fun loadData() {
        // When offline, only the network error view is shown and no query is made.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            showNetworkError()
            return
        }
        // Each status observes its own query, and every result goes through handleResourceChange.
        if (mStatus == VoucherStatus.NORMAL.status) {
            viewModel.queryNormal().observe(viewLifecycleOwner, { dispatchNormalData(it) { handleResourceChange(it as Resource<VouListResponse>)} })
        } else if (mStatus == VoucherStatus.USED.status) {
            viewModel.queryUsed().observe(viewLifecycleOwner, { dispatchUsedData(it) { handleResourceChange(it as Resource<VouListResponse>)} })
        } else if (mStatus == VoucherStatus.EXPIRED.status) {
            viewModel.queryExpired().observe(viewLifecycleOwner, { dispatchExpiredData(it) { handleResourceChange(it as Resource<VouListResponse>)} })
        }

    }

    /**
     * The three dispatch helpers only pass the value on to the given action.
     */
    private fun dispatchNormalData(it: Any?, action: (Any?) -> Unit) {
        action(it)
    }

    private fun dispatchUsedData(it: Any?, action: (Any?) -> Unit) {
        action(it)
    }

    private fun dispatchExpiredData(it: Any?, action: (Any?) -> Unit) {
        action(it)
    }

    /**
     * On SUCCESS the page's list is appended rather than replacing the old one, so pages add up;
     * for example, a first page of 20 followed by a second of 20 leaves 40 vouchers. Other
     * statuses are ignored and leave the refresh indicator running.
     */
    private fun handleResourceChange(resource: Resource<VouListResponse>) {
        when (resource.status) {
            Status.SUCCESS -> {
                SolviLinManager.reportPageShow("VouListFragment", hashCode())
                resource.data?.voucherList?.let { getAdapter().getVouchers().addAll(it) }
                getAdapter().notifyDataSetChanged()
                if (getAdapter().getVouchers().size > 0) showContent() else showEmpty()
                // Closes the load-more footer once the page has been handled.
                mBounceLayout.setRefreshCompleted()
            }

            Status.ERROR -> {
                SolviLinManager.reportPageShow("VouListFragment", hashCode())
                // showError hides the content layout, so vouchers from earlier pages are hidden as
                // well.
                showError()
                mBounceLayout.setRefreshCompleted()
            }

            else -> {
                // do nothing
            }
        }


    }
    /**
     * Full when the count reaches page × 20. With page 1, 20 vouchers gives true, while 15 means
     * the last page was partial and no more data is expected.
     */
    private fun hasFullPage() = getAdapter().getVouchers().size >= getPageOffset()

    private fun getPageOffset(): Int {
        // The page LiveData must already hold a value, or the !! throws.
        val page = getPageLiveData().value!!
        return page * 20
    }

    private fun getPageLiveData(): MutableLiveData<Int> {
        // Unknown statuses share normalPage, just as getAdapter shares unUsedAdapter.
        return when(mStatus) {
            VoucherStatus.NORMAL.status -> viewModel.normalPage
            VoucherStatus.USED.status -> viewModel.usedPage
            VoucherStatus.EXPIRED.status -> viewModel.expiredPage
            else -> {
                viewModel.normalPage
            }
        }
    }

    private fun setupBounceLayout() {
        val checker = ScrollBoundaryChecker()
        // The first child of the bounce layout is the view whose scroll boundaries the checker
        // tests.
        mBounceLayout.setScrollTarget(checker, mBounceLayout.getChildAt(0))
        mBounceLayout.attachLoadingView(
            DefaultFooter(requireContext()),
            mPullDownRefreshRoot as ViewGroup
        )
        // EventForwardingHelper reports every fling as handled.
        mBounceLayout.eventForwardingHelper = EventForwardingHelper()
        mBounceLayout.bounceCallBack = (object: BounceCallback {
            override fun onLoadMore() {
                // A full page moves to the next page number and loads it. Otherwise no more data
                // is expected, and the footer is closed after 4000 ms.
                if (hasFullPage()) {
                    getPageLiveData().value = getPageLiveData().value!! + 1
                    loadData()
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        mBounceLayout.setRefreshCompleted()
                    }, 4000)
                }
            }
        })
        mListView.setClipToPadding(false)
        val params = mPullDownRefreshRoot.layoutParams as FrameLayout.LayoutParams
        val pdSmall = mListView.resources.getDimensionPixelSize(R.dimen.opay_lib_ui_dp_14)
        val pdDefault = mListView.resources.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_12)
        val pdLarger = mListView.resources.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_24)
        val pdMax = mListView.resources.getDimensionPixelOffset(R.dimen.opay_lib_ui_dp_150)
        // The negative margin moves the footer root down by the sum of the small and default
        // paddings, placing it out of sight below the bottom edge.
        params.bottomMargin = -(pdSmall + pdDefault)
        mListView.setPadding(0, mPaddingTop, 0, 0)
        // A drag must pass the sum of the three paddings to trigger loading, and it is capped at
        // pdMax.
        mBounceLayout.mDragDistanceThreshold = pdSmall + pdLarger + pdDefault
        mBounceLayout.mMaxDragDistance = pdMax
        // Scrolls the list by the top padding, the same amount applied above.
        mListView.smoothScrollByOffset(-mPaddingTop)
    }

    /**
     * Creates the adapter for mStatus on the first call and returns the same instance afterwards.
     * It needs mStatus to be set and searchKeyword to be non-null.
     */
    private fun getAdapter(): VoucherAdapter {
        return when(mStatus) {
            VoucherStatus.NORMAL.status -> {
                if (unUsedAdapter == null) unUsedAdapter = VoucherAdapter(requireContext(), viewModel.searchKeyword.value!!, mStatus)
                unUsedAdapter!!
            }
            VoucherStatus.USED.status -> {
                if (usedAdapter == null) usedAdapter = VoucherAdapter(requireContext(), viewModel.searchKeyword.value!!, mStatus)
                usedAdapter!!
            }
            VoucherStatus.EXPIRED.status -> {
                if (expiredAdapter == null) expiredAdapter = VoucherAdapter(requireContext(), viewModel.searchKeyword.value!!, mStatus)
                expiredAdapter!!
            }
            else -> {
                if (unUsedAdapter == null) unUsedAdapter = VoucherAdapter(requireContext(), viewModel.searchKeyword.value!!, mStatus)
                unUsedAdapter!!
            }
        }
    }

    /**
     * Hides the content and shows the abnormal view with the given status code; the defaults pass
     * an empty subtitle and an icon id of -1.
     */
    private fun showAbnormalView(status: Int, subtitle: String = "", iconId: Int = -1) {
        mContentLayout?.visibility = View.GONE
        mAbnormalView?.run {
            visibility = View.VISIBLE
            showStatus(status, subtitle, iconId)
        }
    }

    private fun showNetworkError(){
        showAbnormalView(2)
    }

    private fun showEmpty() {
        // The empty state is the only one that supplies its own subtitle and icon.
        val subtitle = AppRuntime.getAppContext().getString(R.string.opay_paysub_no_vou)
        showAbnormalView(0, subtitle, R.drawable.opay_ft_pay_subscription_opay_paysub_voulist_empty)
    }

    private fun showContent() {
        mAbnormalView?.visibility = View.GONE
        mContentLayout?.visibility = View.VISIBLE
    }

    private fun showError() {
        showAbnormalView(1)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the new configuration so the percent-width layout can lay itself out again.
        mParentLayout?.dispatchConfigurationChanged(newConfig)
    }

    class EventForwardingHelper: GestureCallback{
        override fun onFling(x1: Float, y1: Float, x2: Float, y2: Float): Boolean {
            return true
        }
    }
}
