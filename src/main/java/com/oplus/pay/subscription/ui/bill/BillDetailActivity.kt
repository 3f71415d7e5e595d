/*
 * Shows the details of one subscription bill. A caller uses the companion start method to pack the
 * subscription, bill, menu, animation flag and currency symbol into intent extras. onCreate reads
 * them back, inflates the layout and sets up the toolbar with its back arrow and service menu. It
 * then registers a BillDetailObserver on the activity lifecycle, passing the view model, the
 * extras and the root content view. readIntentExtras must run before setupObserver, which returns
 * without registering anything if the subscription or bill extra is missing.
 */
package com.oplus.pay.subscription.ui.bill

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.widget.DebouncedClickListener
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.subscription.BillInfoExtra
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.observer.BillDetailObserver
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.oplus.pay.subscription.viewmodel.BillDetailViewModel
import com.oplus.pay.ui.BaseActivity
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * Bill details show page
 *
 */
class BillDetailActivity : BaseActivity() {

    /**
     * Created on first access with no locking (NONE), so it must be read on the main thread; it is
     * scoped to this activity.
     */
    private val viewModel: BillDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(BillDetailViewModel::class.java)
    }

    /**
     * Filled from intent extras in readIntentExtras; null when the caller passed null or the extra
     * is absent.
     */
    private var billInfo: BillInfoExtra? = null
    private var subscriptionExtra: SubscriptionExtra? = null
    /**
     * When true, the enter and exit transitions are both replaced with none.
     */
    private var disableAnimation = false
    /**
     * Used only outside the China flavor; setupObserver falls back to an empty string when it is
     * null.
     */
    private var currencySymbol: String? = null

    private var toolbar: COUIToolbar? = null

    private fun setupToolbar() {
        toolbar?.apply {
            title = getString(R.string.opay_paysub_order_detail)
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // Debounced, so repeated taps within 500 ms call finish only once.
            setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    finish()
                },
            )
            // Called inside apply; setupMenu reads the toolbar field again, which initView has
            // already set by this point.
            setupMenu()
        }
    }

    private fun initView() {
        // Must run after setContentView, or the lookup finds no toolbar and setupToolbar does
        // nothing.
        toolbar = findViewById(R.id.opay_libui_toolbar)
        setupToolbar()
    }

    private fun setupMenu() {
        toolbar?.apply {
            // Clearing first keeps a repeated call from adding a second copy of the menu items.
            menu.clear()
            // The China flavor gets the consult chat item and other flavors get the email item;
            // the click handler accepts either id.
            if (BizHelper.isFlavorChina()) {
                inflateMenu(R.menu.opay_ft_pay_subscription_customer_consult)
            } else {
                inflateMenu(R.menu.opay_ft_pay_subscription_customer_email)
            }
            setOnMenuItemClickListener { item ->
                onMenuItemClicked(this@BillDetailActivity, item)
            }
        }
    }

    /**
     * Returns true to mark the click as handled, and false for any other item so default handling
     * continues.
     */
    private fun onMenuItemClicked(activity: BillDetailActivity, item: MenuItem) =
        when (item.itemId) {
            R.id.customer_consult -> {
                // Missing extras or fields are passed as empty strings, not null.
                PaySettingsFacade.openServiceChat(
                    activity,
                    activity.subscriptionExtra?.bizExt?.countryCode ?: "",
                    false,
                    activity.subscriptionExtra?.token ?: "",
                    activity.subscriptionExtra?.bizExt?.processToken ?: "",
                )
                // Records a "consult" event with the app's package name and the subscription
                // token, or an empty token.
                SubscriptionUseCase.trackReqPkgFunction(
                    AppRuntime.getAppContext().packageName,
                    "consult",
                    activity.subscriptionExtra?.token ?: "",
                )
                true
            }
            R.id.customer_email -> {
                PaySettingsFacade.sendServiceEmail(activity, false)
                true
            }
            else -> false
        }

    private fun setupObserver() {
        val view = findViewById<View>(android.R.id.content)
        // Without both extras no observer is registered, and the page stays as inflated.
        val billInfo = billInfo ?: return
        val subscriptionExtra = subscriptionExtra ?: return

        // A soft reference, so the observer does not hold the activity strongly.
        val softReference = SoftReference(this as AppCompatActivity)
        val billInfoExtra = billInfo
        // The China flavor always shows "¥" and ignores any passed symbol; for example, a passed
        // "$" is used only in other flavors.
        val currencySymbol = if (BizHelper.isFlavorChina()) {
            "¥"
        } else {
            currencySymbol ?: ""
        }
        val billDetailObserver = BillDetailObserver(
            softReference,
            viewModel,
            billInfoExtra,
            subscriptionExtra,
            currencySymbol,
            view,
        )
        // The observer follows this activity's lifecycle and receives its events from here on.
        lifecycle.addObserver(billDetailObserver)
    }

    companion object {
        /**
         * Works from any Context, and every nullable argument may be null; a null currency symbol
         * is stored as an empty string.
         */
        fun start(
            context: Context,
            subscriptionExtra: SubscriptionExtra?,
            billInfo: BillInfoExtra?,
            menuExtra: MenuExtra?,
            disableAnimation: Boolean = false,
            currencySymbol: String? = null,
        ) {
            val bundle = Bundle().apply {
                // These keys must match the ones read in readIntentExtras.
                putSerializable("/PaySubscription/extra", subscriptionExtra)
                putSerializable("extra_bill_info", billInfo)
                putSerializable("extra_menu", menuExtra)
                putBoolean("extra_disable_animation", disableAnimation)
                putString("extra_currency_symbol", currencySymbol ?: "")
            }
            val intent = Intent(context, BillDetailActivity::class.java)
            // A context that is not an activity has no task to join, so the new activity needs
            // NEW_TASK.
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
            // Only an Activity can override its own pending transition; for other contexts the
            // flag affects only the opened page.
            if (disableAnimation && context is Activity) {
                // If you do not need transition animation, you can use the above disableAnimation parameter.
                context.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * The transition is overridden after super.finish, so the exit animation is suppressed.
     */
    override fun finish() {
        super.finish()
        if (disableAnimation) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readIntentExtras()
        // Checked after readIntentExtras, because the flag comes from the intent.
        if (disableAnimation) {
            overridePendingTransition(0, 0)
        }
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_billdetailactivity)
        initView()
        setupObserver()
    }

    private fun readIntentExtras() {
        val intent: Intent = intent
        // Each cast yields null when its extra is absent.
        subscriptionExtra = intent.getSerializableExtra("/PaySubscription/extra") as SubscriptionExtra?
        billInfo = intent.getSerializableExtra("extra_bill_info") as BillInfoExtra?
        val menuInfo = intent.getSerializableExtra("extra_menu") as MenuExtra?
        disableAnimation = intent.getBooleanExtra("extra_disable_animation", false)
        // start stores a null symbol as "", so this is null only when the extra was never set.
        currencySymbol = intent.getStringExtra("extra_currency_symbol")
    }

    /**
     * Allows this page to follow orientation changes.
     */
    override fun canChangeOrientation(): Boolean {
        return true
    }
}
