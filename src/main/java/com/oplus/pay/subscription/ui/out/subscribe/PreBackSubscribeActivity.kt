/*
 * Hosts the subscription page that is shown before going back, wiring two activity-scoped view
 * models to a PreBackSubscribeObserver. onCreate runs the setup in a fixed order: it adapts system
 * bars, loads the intent extras into SubscriptionViewModel, looks up the layout and toolbar,
 * builds the observer, and then registers it with the lifecycle. The observer and the activity
 * share the same view model instances. Every method first asks Robust's PatchProxy whether a hot
 * patch replaces it. If so, the method skips its own body.
 */
package com.oplus.pay.subscription.ui.out.subscribe

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.ui.out.observer.PreBackSubscribeObserver
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

class PreBackSubscribeActivity : BaseActivity() {

    /**
     * Resolved on first access, with no locking because it is only touched from the main thread.
     * ViewModelProvider(this) scopes the instance to this activity, so the observer gets the same
     * object and it survives configuration changes.
     */
    private val viewModel: SubscribeGoodsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscribeGoodsViewModel::class.java)
    }

    private val subscriptionViewModel: SubscriptionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(SubscriptionViewModel::class.java)
    }

    private var toolbar: COUIToolbar? = null
    private var linearLayout: COUIPercentWidthLinearLayout? = null
    private var observer: PreBackSubscribeObserver? = null

    companion object {
        /**
         * Every PatchProxy.proxy call in this class reads this field. While it stays null no patch
         * applies, and each method runs its own body.
         */
        @JvmField var changeQuickRedirect: com.meituan.robust.ChangeQuickRedirect? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When a patch takes over onCreate, none of the setup below runs, and that includes
        // super.onCreate.
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                13430,
                arrayOf(android.os.Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_subscribe_fragment)
            initGesture()
            // Must run before initObserver, so that the view models already hold the intent extras
            // when the observer is built around them.
            initIntentData()
            initViews()
            initObserver()
            // observer is null only if initObserver was replaced by a patch. In that case no
            // lifecycle observer is registered.
            observer?.let { lifecycle.addObserver(it) }
        }
    }

    private fun initViews() {
        if (com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13433,
                arrayOf(),
                Void.TYPE
            ).isSupported) {
            return
        }
        toolbar = findViewById(com.oplus.pay.R.id.opay_libui_toolbar)
        val validTv = findViewById<TextView>(R.id.opay_paysub_subscribe_valid_tv)
        val invalidTv = findViewById<TextView>(R.id.opay_paysub_subscribe_invalid_tv)
        val onlyShowYearTv =
            findViewById<TextView>(R.id.opay_paysub_subscribe_only_show_year_tv)
        val validList = findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list)
        val invalidList = findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list)
        val noValidAbnormalView =
            findViewById<AbnormalView>(R.id.opay_paysub_subscribe_no_valid_abnormal_view)
        val abnormalView = findViewById<AbnormalView>(R.id.opay_paysub_subscribe_abnormal_view)
        val scrollView = findViewById<NestedScrollView>(R.id.opay_paysub_subscribe_scroll)
        linearLayout = findViewById(R.id.opay_paysub_subscribe_linear_layout)
        // The layout's parent-child hierarchy flag follows whether UiHelper reports this as a
        // large-screen activity.
        linearLayout?.setIsParentChildHierarchy(
            UiHelper.isLargeScreenActivity(this)
        )
        // Called last, because it relies on the toolbar field assigned above.
        initToolbar()
    }

    private fun initGesture() {
        if (com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13431,
                arrayOf(),
                Void.TYPE
            ).isSupported) {
            return
        }
        // System bars are adapted only when full-screen gesture navigation is active. Otherwise
        // they are left unchanged.
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    private fun initObserver() {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13435,
                arrayOf(),
                Void.TYPE
            ).isSupported
        ) {
            // Holds the activity only through a SoftReference, so the observer does not keep the
            // activity from being collected. The decor view is passed as the root view.
            observer = PreBackSubscribeObserver(
                SoftReference(this),
                viewModel,
                subscriptionViewModel,
                window.decorView
            )
        }
    }

    private fun initIntentData() {
        if (!com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13432,
                arrayOf(),
                Void.TYPE
            ).isSupported
        ) {
            // Both extras are cast to non-null types. If the intent lacks either key, or carries a
            // different type, the cast throws and onCreate fails.
            subscriptionViewModel.subscriptionExtra
                .setValue(intent.getSerializableExtra("/PaySubscription/extra") as SubscriptionExtra)
            subscriptionViewModel.menuExtra
                .setValue(intent.getSerializableExtra("extra_menu") as MenuExtra)
        }
    }

    private fun initToolbar() {
        if (com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13434,
                arrayOf(),
                Void.TYPE
            ).isSupported) {
            return
        }
        toolbar?.apply {
            this.title = this@PreBackSubscribeActivity.getString(
                com.oplus.pay.R.string.opay_paysub_subcription
            )
            setIsTitleCenterStyle(false)
            // Clears any existing menu items, so the toolbar shows only the title and the back
            // arrow.
            this.menu.clear()
            this.navigationIcon = ContextCompat.getDrawable(
                this@PreBackSubscribeActivity,
                com.oplus.pay.R.drawable.coui_back_arrow
            )
            // The back arrow goes through DebouncedClickListener with 500L, so rapid repeated taps
            // do not call finish several times.
            this.setNavigationOnClickListener(DebouncedClickListener(500L) {
                this@PreBackSubscribeActivity.finish()
            })
        }
    }

    override fun finish() {
        if (com.meituan.robust.PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                13436,
                arrayOf(),
                Void.TYPE
            ).isSupported) {
            return
        }
        super.finish()
        // The close-slide animations must be set right after super.finish so that they replace the
        // default exit transition. This covers every path that calls finish, including the toolbar
        // back arrow.
        overridePendingTransition(R.anim.coui_close_slide_enter, R.anim.coui_close_slide_exit)
    }
}
