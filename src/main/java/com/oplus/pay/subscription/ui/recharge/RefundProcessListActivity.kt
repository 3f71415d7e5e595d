/*
 * Shows the refund progress list for one recharge order and opens the detail screen for a tapped
 * refund. The static start method packs the order, refund, menu and recharge data into intent
 * extras. On creation, readIntent copies those extras into the shared RefundViewModel, and then
 * initView and initAdapter read them back from it. Tapping a refund records a tracking event and
 * hands the same view model data on to RefundProcessDetailActivity.
 */
package com.oplus.pay.subscription.ui.recharge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RefundType
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderDetailResponse
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.ui.recharge.adapter.CoCoinRefundProcessAdapter
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedClickListener
import java.util.ArrayList

class RefundProcessListActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys used here must match the ones readIntent reads. Null arguments are stored
         * as null extras, so the view model fields come out null on the other side.
         */
        fun start(
            context: Context, params: CoCoinRechargeOrderDetailResponse,
            refundParams: RefundExtra?, menuExtra: MenuExtra?, detail: CoCoinRechargeDetail?,
            recharge: ArrayList<CoCoinRechargeInfo>?
        ) {
            val bundle = Bundle()
            bundle.putSerializable("extra_cocoin_detail_params", params)
            bundle.putSerializable("extra_cocoin_refund_params", refundParams)
            bundle.putSerializable("extra_menu", menuExtra)
            bundle.putSerializable("cocoin_recharge_detail", detail)
            bundle.putSerializable("cocoin_recharge_info", recharge)
            val intent = Intent(context, RefundProcessListActivity::class.java)
            // A non-Activity context, such as the application context, has no task to join, so
            // Android requires FLAG_ACTIVITY_NEW_TASK to launch from it.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    private var toolbar: COUIToolbar? = null
    private var adapter: CoCoinRefundProcessAdapter? = null
    private var processList: RecyclerView? = null
    private var linearLayout: COUIPercentWidthLinearLayout? = null

    /**
     * The view model is created on first use and scoped to this activity, so readIntent, the
     * toolbar and the adapter all share one instance.
     */
    private val coCoinRefundViewModel: RefundViewModel by lazy {
        ViewModelProvider(this).get(RefundViewModel::class.java)
    }

    private fun initView() {
        toolbar = findViewById(R.id.toolbar)
        processList = findViewById(R.id.opay_paysub_refund_process_list)
        linearLayout = findViewById(R.id.opay_paysub_refund_process_linear_layout)
        linearLayout?.setIsParentChildHierarchy(
            UiHelper.isLargeScreenActivity(this@RefundProcessListActivity)
        )

        toolbar?.apply {
            title = context.getString(
                R.string.opay_paysub_refund_progress
            )
            setIsTitleCenterStyle(false)
            // The menu is emptied first so that only the entries added by bindToolbarMenu appear.
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(
                context,
                R.drawable.coui_back_arrow
            )

            setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    finish()
                }
            )


            val menuObserver: MenuObserver = MenuObserver()
            // The refund token is passed in the processToken slot, while bizExt.processToken is
            // passed as orderToken. All of these values are null if the refund extra was missing.
            val processToken = coCoinRefundViewModel.refundExtra.value?.token
            val menus = coCoinRefundViewModel.menuExtra.value?.menus?.toList()
            val orderToken = coCoinRefundViewModel.refundExtra.value?.bizExt?.processToken
            val countryCode = coCoinRefundViewModel.refundExtra.value?.bizExt?.countryCode
            val partnerCode = coCoinRefundViewModel.refundExtra.value?.bizExt?.partnerCode
            val currency = coCoinRefundViewModel.refundExtra.value?.bizExt?.currency
            menuObserver.bindToolbarMenu(
                this@RefundProcessListActivity, this, menus, orderToken, processToken, "",
                countryCode, partnerCode, currency
            )
        }
    }

    private fun initAdapter() {
        // The lambda gets the tapped refund item, which may be null. Its status is converted from
        // the item's refundStatus and refundAmount together with the order's total amount before
        // it is tracked.
        adapter = CoCoinRefundProcessAdapter(coCoinRefundViewModel) { it ->
            coCoinRefundViewModel.trackRefundButtonClick(
                AppRuntime.getAppContext().packageName,
                coCoinRefundViewModel.refundExtra.value?.token ?: "",
                coCoinRefundViewModel.rechargeDetail.value?.partnerOrder ?: "",
                RefundType.REFUND_PROGRESS.type,
                coCoinRefundViewModel.convertRefundStatus(
                    it?.refundStatus,
                    it?.refundAmount,
                    coCoinRefundViewModel.rechargeDetail.value?.amount,
                )
            )
            // The refund id is stored in the view model before the launch because the next call
            // reads it back from there. A null item or a null id becomes an empty string.
            coCoinRefundViewModel.refundText.value = it?.refundId ?: ""
            RefundProcessDetailActivity.start(
                this@RefundProcessListActivity,
                coCoinRefundViewModel.refundText.value,
                coCoinRefundViewModel.refundExtra.value,
                coCoinRefundViewModel.menuExtra.value,
                coCoinRefundViewModel.rechargeDetail.value,
                (coCoinRefundViewModel.rechargeInfoList.value as? ArrayList<CoCoinRechargeInfo>) ?: arrayListOf()
            )
        }
        processList?.run {
            UiHelper.setupRecyclerView(this@run)

            UiHelper.disableScroll(this@run)

            // The qualifier is needed because inside run, a bare adapter means
            // RecyclerView.adapter. The list is then filled with the order's refundItems.
            adapter = this@RefundProcessListActivity.adapter
            (adapter as CoCoinRefundProcessAdapter).submitList(
                coCoinRefundViewModel.rechargeOrderDetail.value?.refundItems
            )
        }

    }

    private fun readIntent() {
        intent?.run {
            val menuExtra = getSerializableExtra("extra_menu") as? MenuExtra

            // Only the customer consult entries are kept in the menu
            menuExtra?.menus = menuExtra?.menus?.let {
                val customerConsult: ArrayList<ChildrenMenuItem> = arrayListOf()
                for (item in it) {
                    if ("CUSTOMER_CONSULT" == item.menuCode) {
                        customerConsult.add(item)
                    }
                }
                customerConsult
            }

            coCoinRefundViewModel.rechargeOrderDetail.value =
                getSerializableExtra("extra_cocoin_detail_params") as? CoCoinRechargeOrderDetailResponse
            coCoinRefundViewModel.menuExtra.value = menuExtra
            coCoinRefundViewModel.refundExtra.value =
                getSerializableExtra("extra_cocoin_refund_params") as? RefundExtra
            coCoinRefundViewModel.rechargeDetail.value =
                getSerializableExtra("cocoin_recharge_detail") as? CoCoinRechargeDetail
            coCoinRefundViewModel.rechargeInfoList.value =
                getSerializableExtra("cocoin_recharge_info") as? ArrayList<CoCoinRechargeInfo>

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_refund_process_list_activity)
        // readIntent must run first, because initView and initAdapter read the view model values
        // it sets.
        readIntent()
        initView()
        initAdapter()
    }
}
