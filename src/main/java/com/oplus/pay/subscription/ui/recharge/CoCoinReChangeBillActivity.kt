/*
 * Opens a bill screen from serialized refund parameters and menu extras. It stores them in
 * RefundViewModel and collects its views into SubscriptionViews. It then hands both, together with
 * a soft reference to itself, to CoCoinRechargeBillObserver, which is registered on the activity
 * lifecycle. The order in onCreate matters: the layout must be set before the view lookups, and
 * the view model must hold the extras before the observer is created.
 */
package com.oplus.pay.subscription.ui.recharge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.grid.COUIPercentWidthFrameLayout
import com.coui.appcompat.list.COUIListView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.observer.CoCoinRechargeBillObserver
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import pay.ui.subscription.SubscriptionViews
import java.lang.ref.SoftReference

class CoCoinReChangeBillActivity : BaseActivity() {

    companion object{

        /**
         * Either argument may be null. The bundle keys must match the ones readIntentExtras reads.
         * A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
         * added.
         */
        fun start(context: Context, extra: RefundExtra?, extras: MenuExtra?) {
            val bundle = Bundle()
            bundle.putSerializable("extra_cocoin_refund_params", extra)
            bundle.putSerializable("extra_menu", extras)
            val intent = Intent(context, CoCoinReChangeBillActivity::class.java).apply {
                if (context !is Activity) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The provider is built lazily on first use, which happens in readIntentExtras after
     * super.onCreate.
     */
    private val viewModelLazy:Lazy<RefundViewModel> = lazy {
        ViewModelProvider(this).get(RefundViewModel::class.java)
    }

    private var toolbar: COUIToolbar? = null

    private var abnormalView: AbnormalView? = null

    private var contentLayout: FrameLayout? = null

    private var bounceLayout: BounceLayout? = null

    private var detailList: COUIListView? = null

    private var refreshRoot: FrameLayout? = null

    private var loadingView: RelativeLayout? = null

    private var billFrameLayout: COUIPercentWidthFrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_cocoin_recharge_bill_activity)
        readIntentExtras()
        initView()
        adjustWindowPadding()
        observeBill()
    }

    private fun readIntentExtras(){
        intent?.let {
            val menuExtras = it.getSerializableExtra("extra_menu") as? MenuExtra
            // The deserialized object is changed in place so that only CUSTOMER_CONSULT items
            // remain. For example, menus [A, CUSTOMER_CONSULT] becomes [CUSTOMER_CONSULT], and
            // null menus stay null.
            menuExtras?.apply {
                this.menus = menuExtras.menus?.filter { menu ->
                    menu.menuCode == "CUSTOMER_CONSULT"
                } as MutableList<ChildrenMenuItem>?
            }
            // menuExtras is set before refundExtra. Either value is null when its extra is missing
            // or has another type.
            getViewModel().menuExtra.value = menuExtras
            getViewModel().refundExtra.value =
                it.getSerializableExtra("extra_cocoin_refund_params") as? RefundExtra
        }
    }

    private fun initView() {
        toolbar = findViewById(R.id.opay_libui_toolbar)
        abnormalView = findViewById(R.id.opay_paysub_bill_view)
        contentLayout = findViewById(R.id.opay_paysub_bill_content_layout)
        bounceLayout = findViewById(R.id.opay_paysub_bill_bounce_layout)
        detailList = findViewById(R.id.opay_paysub_bill_detail_list)
        refreshRoot = findViewById(R.id.opay_paysub_bill_refresh_root)
        loadingView = findViewById(R.id.opay_paysub_cocoin_rechange_loading_view)
        billFrameLayout = findViewById(R.id.opay_paysub_cocoin_recharge_bill_frame_layout)
        // The frame layout's hierarchy mode follows whether UiHelper treats this activity as
        // large-screen.
        billFrameLayout?.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        // This ties the toolbar divider's visibility to the list's scroll position. It is skipped
        // if the list is not found.
        detailList?.let { UiHelper.attachScrollVisibility(it, findViewById(R.id.opay_libui_toolbar_line)) }
    }

    private fun adjustWindowPadding() {
        // System bars are adapted only under full-screen gesture navigation. Otherwise the window
        // is left as it is.
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }


    /**
     * The arguments are positional and must follow SubscriptionViews' parameter order. The four
     * trailing slots are passed as null, and any field whose view lookup failed is passed as null
     * too.
     */
    private fun createBillViews(): SubscriptionViews {
        return SubscriptionViews(
            toolbar,
            abnormalView,
            contentLayout,
            bounceLayout,
            detailList,
            refreshRoot,
            loadingView,
            null,
            null,
            null,
            null
        )
    }

    private fun getViewModel():RefundViewModel{
        return viewModelLazy.value
    }

    /**
     * The observer holds the activity only through a SoftReference. Once it is added, the
     * lifecycle dispatches events up to the current state, so it receives ON_CREATE even though it
     * is registered inside onCreate.
     */
    private fun observeBill() {
        val billObserver = CoCoinRechargeBillObserver(
            SoftReference(this),
            createBillViews(), getViewModel())
        lifecycle.addObserver(billObserver)
    }
}
