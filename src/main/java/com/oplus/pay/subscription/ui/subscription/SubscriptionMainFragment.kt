/*
 * Builds the main subscription page from several lifecycle observers that share one
 * SubscriptionViewModel. onCreateView inflates the layout and binds the toolbar, scroll view,
 * abnormal view, loading view, hidden list root and five percent-width lists. onActivityCreated
 * then creates four observers and adds each to the fragment lifecycle. Statement, channel config
 * and home-refresh observers stand alone, while SubscriptionObserver also receives the statement
 * observer and a QuickPayLayoutHolder of the bound views. When the launching intent's path is
 * /subscription, onActivityCreated also records an entrance event. onDestroy removes all four
 * observers and drops the list references.
 */
package com.oplus.pay.subscription.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.quickpay.ui.QuickPayLayoutHolder
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.StatementObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * 主页
 */
internal class SubscriptionMainFragment : Fragment() {
    /**
     * 从开通列表进入
     */
    private var isFromSubscribe = false
    /**
     * Main toolbar view
     */
    private var toolbar: COUIToolbar? = null

    /**
     * Scroll view
     */
    private var scrollView: NestedScrollView? = null

    /**
     * List container
     */
    private var listRoot: LinearLayout? = null

    /**
     * Loading view
     */
    private var loadingView: RelativeLayout? = null

    /**
     * Abnormal view
     */
    private var abnormalView: AbnormalView? = null

    /**
     * RecyclerView
     */
    private var recyclerOne: COUIPercentWidthRecyclerView? = null

    /**
     * RecyclerView
     */
    private var recyclerTwo: COUIPercentWidthRecyclerView? = null

    /**
     * RecyclerView
     */
    private var recyclerThree: COUIPercentWidthRecyclerView? = null

    /**
     * RecyclerView
     */
    private var recyclerFour: COUIPercentWidthRecyclerView? = null

    /**
     * RecyclerView
     */
    private var recyclerFive: COUIPercentWidthRecyclerView? = null

    /**
     * Root view of the fragment
     */
    private var rootView: View? = null

    /**
     * Created before SubscriptionObserver, which takes it as a constructor argument.
     */
    private var statementObserver: StatementObserver? = null

    private var channelConfigObserver: com.oplus.pay.subscription.observer.ChannelConfigObserver? =
        null

    private var subscriptionObserver: com.oplus.pay.subscription.observer.SubscriptionObserver? =
        null

    private var refreshHomeDataInfoObserver: com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver? =
        null

    /**
     * ViewModel used by UI components
     */
    private val viewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Scoped to this fragment; every observer built in initObservers receives this same
        // instance.
        ViewModelProvider(this).get(SubscriptionViewModel::class.java)
    }


    /**
     * Makes a new holder from the current field values on each call; its only caller runs after
     * onCreateView has bound them, so the views are non-null when present in the layout.
     */
    private fun getSubscriptionViews(): QuickPayLayoutHolder {
        return QuickPayLayoutHolder(
            toolbar,
            abnormalView,
            scrollView,
            recyclerOne,
            recyclerTwo,
            recyclerThree,
            recyclerFour,
            recyclerFive,
            rootView,
            listRoot,
            loadingView
        )
    }

    /**
     * Initialize child component
     */
    private fun initObservers() {

        // Passes the activity's ActivityResultRegistry; apply adds each observer to the lifecycle
        // as soon as it is built.
        statementObserver = StatementObserver(
            requireActivity().activityResultRegistry,
            SoftReference(activity)
        ).apply { lifecycle.addObserver(this) }

        channelConfigObserver = com.oplus.pay.subscription.observer.ChannelConfigObserver(
            viewModel
        ).apply { lifecycle.addObserver(this) }

        // statementObserver was assigned just above and is non-null, so this block always runs; a
        // null payId is passed as "", and isFromSubscribe is read only here.
        subscriptionObserver = statementObserver?.let {
            com.oplus.pay.subscription.observer.SubscriptionObserver(
                SoftReference(requireActivity()),
                getSubscriptionViews(),
                viewModel,
                it,
                viewModel.payId.value ?: "",
                isFromSubscribe
            ).apply { lifecycle.addObserver(this) }
        }

        refreshHomeDataInfoObserver = com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver(
            SoftReference(requireActivity()),
            viewModel
        ).apply { lifecycle.addObserver(this) }

    }

    /**
     * Only has an effect if called before onActivityCreated, because the flag is read once when
     * SubscriptionObserver is built.
     */
    fun setSubscribeFlag(flag: Boolean) {
        isFromSubscribe = flag
    }

    /**
     * Called from onCreateView; requireActivity() is valid there because the fragment is already
     * attached.
     */
    private fun bindViews(view: View?) {
        view?.let {
            // Bind the views

            toolbar = it.findViewById(R.id.opay_libui_toolbar)

            scrollView = it.findViewById(R.id.opay_paysub_subscription_scroll)

            abnormalView = it.findViewById(R.id.opay_paysub_subscription_abnormal_view)

            recyclerOne = it.findViewById(R.id.opay_paysub_subscription_list_one)
            recyclerTwo = it.findViewById(R.id.opay_paysub_subscription_list_two)
            recyclerThree = it.findViewById(R.id.opay_paysub_subscription_list_three)
            recyclerFour = it.findViewById(R.id.opay_paysub_subscription_list_four)
            recyclerFive = it.findViewById(R.id.opay_paysub_subscription_list_five)

            listRoot = it.findViewById(R.id.list_root)
            // The list root starts as GONE, and nothing in this class makes it visible again.
            listRoot?.setVisibility(View.GONE)

            loadingView = it.findViewById(R.id.opay_paysub_subscription_loading_view)

            // it and view are the same object here, the inflated root.
            rootView = view

            // Computed once and applied to all five lists.
            val isLargeScreen =
                UiHelper.isLargeScreenActivity(requireActivity())
            recyclerOne?.setIsParentChildHierarchy(isLargeScreen)

            recyclerTwo?.setIsParentChildHierarchy(isLargeScreen)

            recyclerThree?.setIsParentChildHierarchy(isLargeScreen)

            recyclerFour?.setIsParentChildHierarchy(isLargeScreen)

            recyclerFive?.setIsParentChildHierarchy(isLargeScreen)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered before the entrance check, so they exist when trackEntrance
        // runs.
        initObservers()

        val intent = requireActivity().intent
        // The match ignores case, so "/Subscription" counts; a missing intent, data or path gives
        // null, which never equals the literal.
        if ("/subscription".equals(intent?.data?.path, ignoreCase = true)) {
            viewModel.trackEntrance("subscription")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the view; binding happens
        // before the view is returned.
        val view: View =
            inflater.inflate(R.layout.opay_ft_pay_subscription_opay_paysub_subscritpionactivity, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        
        // Clean up observers
        try {
            // Each observer is removed and nulled separately, so one that was never created is
            // simply skipped.
            statementObserver?.let {
                lifecycle.removeObserver(it)
                statementObserver = null
            }
            
            channelConfigObserver?.let {
                lifecycle.removeObserver(it)
                channelConfigObserver = null
            }
            
            subscriptionObserver?.let {
                lifecycle.removeObserver(it)
                subscriptionObserver = null
            }
            
            refreshHomeDataInfoObserver?.let {
                lifecycle.removeObserver(it)
                refreshHomeDataInfoObserver = null
            }
        } catch (e: Exception) {
            // Errors are logged with the companion TAG instead of being rethrown, so the list
            // references below are still cleared.
            PayLogUtil.logErrorWithTag(TAG, "Error cleaning up observers: ${e.message}")
        }
        
        // Clear view references
        recyclerOne = null
        // Drops the list references held by this fragment, which can outlive its view.
        recyclerTwo = null
        recyclerThree = null
        recyclerFour = null
        recyclerFive = null
    }

    companion object {
        private const val TAG = "SubscriptionMainFragment"
    }
}
