/*
 * Shows the subscription goods screen and ties its views to an observer that does the screen's
 * work. onCreateView inflates the layout and onViewCreated binds the toolbar and content layout.
 * onActivityCreated then builds a SubscribeObserver from the fragment's own
 * SubscribeGoodsViewModel, the activity-wide SubscriptionViewModel and the bound root view, and
 * adds it to the fragment lifecycle. onDestroy removes that observer again. This order relies on
 * onViewCreated running before onActivityCreated, so the observer gets a view that is already
 * bound. Both the back key and the toolbar arrow finish the hosting activity instead of popping a
 * back stack.
 */
package com.oplus.pay.subscription.ui.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.widget.DebouncedClickListener
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.observer.SubscribeObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

internal class SubscribeFragment : Fragment() {

    /**
     * Used only as the tag of the error log written in onDestroy.
     */
    private val TAG = "SubscribeFragment"  // 定义TAG常量

    /**
     * Stays null until bindViews runs in onViewCreated, and initToolbar does nothing while it is
     * null.
     */
    private var toolbar: COUIToolbar? = null

    private var contentLayout: COUIPercentWidthLinearLayout? = null

    /**
     * Created in onActivityCreated and cleared in onDestroy, so it is null outside that span.
     */
    private var observer: SubscribeObserver? = null

    /**
     * Scoped to this fragment, so the goods state lives and dies with it; NONE skips locking,
     * which holds because it is first read from lifecycle callbacks on the main thread.
     */
    private val viewModel: SubscribeGoodsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscribeGoodsViewModel::class.java)
    }

    /**
     * Scoped to the activity, so any fragment of the same activity that asks with
     * requireActivity() gets this instance; requireActivity() throws if it is read before the
     * fragment is attached.
     */
    private val subscriptionViewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(SubscriptionViewModel::class.java)
    }

    /**
     * Created enabled (true), so once registered it takes every back press and closes the whole
     * activity.
     */
    internal class BackPressedCallback(private val activity: FragmentActivity) :
        OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            activity.finish()
        }
    }

    /**
     * Initialize observers for the view
     *
     * @param view Parent view of the fragment
     */
    private fun initObservers(view: View?) {
        // The activity is wrapped in a SoftReference so the observer does not keep it strongly
        // reachable; activity is the nullable getter and may be null if the fragment is detached.
        observer = SubscribeObserver(
            SoftReference(activity), viewModel,
            subscriptionViewModel, view
        )

        // Back press finishes the hosting activity
        activity?.let {
            // Registering with the activity as LifecycleOwner makes the dispatcher drop the
            // callback when the activity is destroyed.
            it.onBackPressedDispatcher.addCallback(
                it,
                BackPressedCallback(it)
            )
        }
    }

    private fun bindViews(view: View?) {
        view?.let {
            toolbar = it.findViewById(R.id.opay_libui_toolbar)
            val mIvValidTip = it.findViewById<TextView>(R.id.opay_paysub_subscribe_valid_tv)
            val mIvInValidTip = it.findViewById<TextView>(R.id.opay_paysub_subscribe_invalid_tv)
            val mTvOnlyShowYear = it.findViewById<TextView>(R.id.opay_paysub_subscribe_only_show_year_tv)
            val mValidList = it.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list)
            val mInValidList = it.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list)
            val mNoValidAbnormalView = it.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_no_valid_abnormal_view)
            val mAbnormalView = it.findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
            val mScrollView = it.findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
            contentLayout = it.findViewById(R.id.opay_paysub_subscribe_linear_layout)

            // Tells the percent-width layout whether UiHelper counts the hosting activity as
            // large-screen; the value is read once, when the view is bound.
            contentLayout?.setIsParentChildHierarchy(
                UiHelper.isLargeScreenActivity(requireActivity())
            )
        }

        // Runs even when view is null; toolbar then keeps its earlier value, which is null on
        // first use, and initToolbar does nothing.
        initToolbar()
    }

    private fun initToolbar() {
        toolbar?.let {
            // Set title
            it.title = it.context?.getString(R.string.opay_paysub_subcription)
            
            // Set title center style
            it.setIsTitleCenterStyle(false)
            
            // Clear menu
            it.menu.clear()
            
            // Set back button
            it.setNavigationIcon(ContextCompat.getDrawable(it.context, R.drawable.coui_back_arrow))
            // Gives the toolbar arrow the same effect as the back callback, finishing the
            // activity.
            val listener: (View) -> Unit = {
                activity?.finish()
            }
            // Every arrow click goes through DebouncedClickListener, built with the argument 500,
            // before the finish listener runs.
            it.setNavigationOnClickListener(DebouncedClickListener(500, listener))
        }
    }

    /**
     * By now onViewCreated has run, so view is non-null and bound when the observer receives it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initObservers(view)
        // Added while the lifecycle is already CREATED, so the registry replays the missed events
        // to the observer at once.
        observer?.let { lifecycle.addObserver(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.opay_ft_pay_subscription_opay_paysub_subscribe_fragment, container , false)
    }

    override fun onDestroy() {
        super.onDestroy()
        
        // 清理observer
        try {
            // Removing and then nulling the observer lets the fragment drop its last reference to
            // it.
            observer?.let { observer ->
                lifecycle.removeObserver(observer)
                this.observer = null
            }
        } catch (e: Exception) {
            // Failures are only logged, so onDestroy still finishes normally.
            PayLogUtil.logErrorWithTag(TAG, "Error cleaning up observer: ${e.message}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

}
