/*
 * Shows the points list screen. start packs the extras into an Intent; onCreate copies them into a
 * shared SubscriptionViewModel, looks up the views, and hands views, view model and a soft
 * activity reference to a PointsObserver registered on the lifecycle. From then on that observer
 * drives the screen, and onDestroy detaches the list adapter and unregisters the observer.
 */
package com.oplus.pay.subscription.ui.points

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.observer.PointsObserver
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import wrapper.PointsViewWrapper
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * Class: PointsActivity
 * @description Points activity for displaying points list
 */
class PointsActivity : BaseActivity() {

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so it survives rotation. The
     * unsynchronized lazy mode fits because it is only touched from lifecycle callbacks on the
     * main thread.
     */
    private val _viewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscriptionViewModel::class.java)
    }

    private var toolbar: COUIToolbar? = null
    private var abnormalView: AbnormalView? = null
    private var contentLayout: FrameLayout? = null
    private var bounceLayout: BounceLayout? = null
    private var detailList: COUIListView? = null
    private var refreshRoot: FrameLayout? = null
    private var loadingView: RelativeLayout? = null
    private var listRoot: COUIPercentWidthLinearLayout? = null

    private var pointsObserver: PointsObserver? = null

    override fun canChangeOrientation(): Boolean = true

    /**
     * Initialize all views from layout
     */
    private fun initView() {
        toolbar = findViewById(R.id.opay_libui_toolbar)
        abnormalView = findViewById(R.id.opay_paysub_pointslist_abnormal_view)
        contentLayout = findViewById(R.id.opay_paysub_pointslist_content_layout)
        bounceLayout = findViewById(R.id.opay_paysub_pointslist_bounce_layout)
        detailList = findViewById(R.id.opay_paysub_pointslist_detail_list)
        refreshRoot = findViewById(R.id.opay_paysub_pointslist_refresh_root)
        loadingView = findViewById(R.id.opay_paysub_subscription_loading_view)
        listRoot = findViewById(R.id.list_root)

        // The hierarchy flag follows whether UiHelper treats this activity as large-screen.
        listRoot?.setIsParentChildHierarchy(
            UiHelper.isLargeScreenActivity(this))

        // Toolbar line visibility is bound to the list's scroll position; if the list is missing,
        // nothing is attached.
        detailList?.let { list ->
            UiHelper.attachScrollVisibility(list, findViewById(R.id.opay_libui_toolbar_line))
        }
    }

    /**
     * Apply status bar style
     */
    private fun applyStatusBarStyle() {
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    /**
     * Create PointsViewWrapper instance
     */
    private fun createViewHolder(): PointsViewWrapper {
        // Reads the view fields as they are now, so it must run after initView, or every slot in
        // the wrapper would be null.
        return PointsViewWrapper(
            toolbar = toolbar,
            abnormalHalfView = abnormalView,
            contentLayout = contentLayout,
            bounceLayout = bounceLayout,
            listView = detailList,
            footerLayout = refreshRoot,
            loadingLayout = loadingView,
            listRootLayout = listRoot
        )
    }

    /**
     * Register lifecycle observer
     */
    private fun registerObserver() {
        // The activity is wrapped in a SoftReference, so the observer does not keep the activity
        // strongly reachable.
        val observer = PointsObserver(
            activityRef = SoftReference(this),
            viewWrapper = createViewHolder(),
            viewModel = _viewModel
        )
        lifecycle.addObserver(observer)
        pointsObserver = observer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before initView, because findViewById returns null before the
        // layout is inflated.
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_pointsactivity)

        // Extras are stored in the view model before registerObserver, so the observer sees them
        // from its first lifecycle callback.
        readIntentExtras()
        initView()
        applyStatusBarStyle()
        registerObserver()
    }

    /**
     * Read intent extras and set to ViewModel
     */
    private fun readIntentExtras() {
        // A missing or null extra leaves its value null, as start allows.
        _viewModel.subscriptionExtra.value = intent.getSerializableExtra("/PaySubscription/extra") as SubscriptionExtra?
        _viewModel.menuExtra.value = intent.getSerializableExtra("extra_menu") as MenuExtra?
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the adapter detaches it from the list as the activity goes away.
        detailList?.adapter = null

        // Clean up observer manually
        try {
            // Any exception while removing the observer is logged, not rethrown, so the rest of
            // teardown is not interrupted.
            pointsObserver?.let {
                lifecycle.removeObserver(it)
                pointsObserver = null
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("PointsActivity", "Error cleaning up observer: ${e.message}")
        }
    }

    /**
     * Keys put here must match the keys readIntentExtras reads; a null extra is stored as null and
     * read back as null.
     */
    companion object Launcher {

        fun start(
            context: Context,
            subscriptionExtra: SubscriptionExtra?,
            menuExtra: MenuExtra?
        ) {
            val extras = Bundle().apply {
                putSerializable("/PaySubscription/extra", subscriptionExtra)
                putSerializable("extra_menu", menuExtra)
            }

            val intent = Intent(context, PointsActivity::class.java).apply {
                putExtras(extras)
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context, such as an application or service context.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }
}
