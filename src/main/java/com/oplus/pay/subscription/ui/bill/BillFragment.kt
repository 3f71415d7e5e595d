/*
 * Shows one tab of the bill list, filtered by the "order_status" argument. onCreateView inflates
 * the layout and binds its views, and it takes the view pager from the host activity.
 * onActivityCreated then bundles those views into a SubscriptionViews. It registers a BillObserver
 * on the fragment lifecycle, passing the activity-scoped SubscriptionViewModel and the status. The
 * observer is kept so that onDestroy can detach it and clear the list adapter. Views must be bound
 * before setupObserver runs, since createUiState reads them.
 */
package com.oplus.pay.subscription.ui.bill

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.viewpager.COUIViewPager2
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.observer.BillObserver
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import pay.ui.subscription.SubscriptionViews

/**
 * Order home page
 *
 */
class BillFragment : Fragment() {

    /**
     * Looked up in the host activity, not in this fragment's layout; null if the activity is
     * missing or lacks that id.
     */
    private var viewPager: COUIViewPager2? = null
    /**
     * Set in bindViews; reading it before onCreateView throws.
     */
    private lateinit var listView: COUIListView
    private lateinit var rootView: View
    private var parentLayout: COUIPercentWidthFrameLayout? = null
    private var abnormalView: AbnormalView? = null
    private var contentLayout: FrameLayout? = null
    private var loadingView: RelativeLayout? = null
    private var listRoot: COUIPercentWidthFrameLayout? = null
    private var bounceLayout: BounceLayout? = null
    /**
     * Set in bindViews from the arguments; setupObserver reads it afterwards.
     */
    private lateinit var status: String
    /**
     * Scoped to the activity, so every fragment of the same host shares one instance.
     */
    private val viewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(SubscriptionViewModel::class.java)
    }
    private var refreshRoot: FrameLayout? = null
    private var stickyView: LinearLayout? = null
    private var stickyText: TextView? = null

    // Keep reference to observer for proper cleanup
    private var observer: BillObserver? = null

    /**
     * Runs after onCreateView, so the bound views and the status are ready for createUiState.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupObserver()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarded so that the percent-width layout can recompute its width for the new
        // configuration.
        parentLayout?.dispatchConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(
            R.layout.opay_ft_pay_subscription_opay_paysub_layout_bill_fragment,
            container,
            false,
        )
        bindViews()
        return rootView
    }

    private fun bindViews() {
        // A missing argument gives an empty status, which is still passed to the observer.
        status = arguments?.getString("order_status") ?: ""
        viewPager = activity?.findViewById<COUIViewPager2>(R.id.viewpager)
        abnormalView = rootView.findViewById<AbnormalView>(R.id.opay_paysub_bill_view)
        contentLayout = rootView.findViewById<FrameLayout>(R.id.opay_paysub_bill_content_layout)
        bounceLayout = rootView.findViewById<BounceLayout>(R.id.opay_paysub_bill_bounce_layout)
        listView = rootView.findViewById<COUIListView>(R.id.opay_paysub_bill_detail_list)
        refreshRoot = rootView.findViewById<FrameLayout>(R.id.opay_paysub_bill_refresh_root)
        loadingView = rootView.findViewById<RelativeLayout>(R.id.opay_paysub_subscription_loading_view)
        listRoot = rootView.findViewById<COUIPercentWidthFrameLayout>(R.id.list_root)
        parentLayout = rootView.findViewById<COUIPercentWidthFrameLayout>(R.id.opay_paysub_order_fragment_parent)
        stickyView = rootView.findViewById<LinearLayout>(R.id.opay_paysub_sticky_view)
        stickyText = rootView.findViewById<TextView>(R.id.opay_paysub_sticky_text)
    }

    private fun setupObserver() {
        // The soft reference keeps the observer from holding the activity strongly;
        // requireActivity throws if the fragment is detached.
        val softReference = SoftReference(requireActivity() as AppCompatActivity)
        val uiState = createUiState()
        val billObserver = BillObserver(softReference, uiState, viewModel, status)
        lifecycle.addObserver(billObserver)
        observer = billObserver
    }

    private fun createUiState(): SubscriptionViews {
        // The toolbar is null here because the fragment's layout does not supply one.
        return SubscriptionViews(
            toolbar = null,
            abnormalView = abnormalView,
            contentFrame = contentLayout,
            bounceLayout = bounceLayout,
            listView = listView,
            loadingFrame = refreshRoot,
            headerLayout = loadingView,
            percentFrame = listRoot,
            viewPager = viewPager,
            footerLayout = stickyView,
            titleText = stickyText,
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up observer attached to fragment's lifecycle
        try {
            // Removing the observer and then nulling it makes a second pass through onDestroy do
            // nothing.
            observer?.let { billObserver ->
                lifecycle.removeObserver(billObserver)
                observer = null
            }
        } catch (e: Exception) {
            // Failures are logged and do not stop the adapter cleanup below.
            PayLogUtil.logErrorWithTag("BillFragment", "Error cleaning up observer: ${e.message}")
        }

        // Clean up ListView adapter
        try {
            // Guarded because listView is lateinit and onCreateView may never have run.
            if (::listView.isInitialized) {
                // Dropping the adapter releases the list's data when the fragment is destroyed.
                listView.adapter = null
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("BillFragment", "Error cleaning up list adapter: ${e.message}")
        }
    }
}
