/*
 * Shows a panel for choosing a credit deduction, backed by the activity-scoped DeductionViewModel.
 * initView adds the inflated layout to the panel's content view, sets up the toolbar and blocks
 * outside-touch cancel. It then passes the layout to VirtualAssetCreditDeductionHandler, whose
 * callback delivers the chosen credit to goBack. goBack returns it as RESULT_OK together with
 * couponEnabledObservable's value, and finishes the activity. The back key, toolbar navigation and
 * restore from saved state dismiss and finish without setting a result here.
 */
package com.oplus.pay.trade.ui.assets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.d_2
import com.coui.appcompat.panel.e_2
import com.oplus.pay.R
import com.oplus.pay.trade.viewmodel.DeductionViewModel

import kotlin.LazyThreadSafetyMode

import app.widget.DebouncedClickListener

class VirtualAssetCreditDeductionFragment : COUIPanelFragment() {

    private lateinit var rootView: View
    private val viewModel: DeductionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(DeductionViewModel::class.java)
    }

    /**
     * The credit string is passed through unchanged. The max-deduction flag is whatever
     * couponEnabledObservable holds at this moment.
     */
    private fun goBack(credit: String) {
        requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("currentCredit", credit)
            putExtra("isUseMaxCreditDeduction", viewModel.couponEnabledObservable.value)
        })
        requireActivity().finish()
    }

    private fun initToolbar() {
        // When the panel has no toolbar, none of this setup runs.
        toolbar?.let { it ->
            it.visibility = View.VISIBLE
            it.title = getString(R.string.credit_discount)
            it.setIsTitleCenterStyle(false)
            it.navigationIcon = ContextCompat.getDrawable(
                it.context,
                com.oplus.pay.R.drawable.coui_back_arrow
            )
            it.setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    safeDismiss()
                    requireActivity().finish()
                }
            )
        }
    }

    /**
     * Acts only while attached and only on an e_2 parent, because it also runs from onCreate and
     * onDestroy.
     */
    private fun safeDismiss() {
        if (isAdded) {
            (parentFragment as? e_2)?.dismissAllowingStateLoss()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View?) {
        // Inflated with no parent. If contentView is not a ViewGroup, the layout is never shown
        // but is still handed to the handler.
        rootView = LayoutInflater.from(requireActivity()).inflate(R.layout.opay_ft_trade_center_fragment_virtual_asset_credit_deduction, null)
        (contentView as? ViewGroup)?.let {
            it.addView(rootView)
        }

        hideDragView()
        initToolbar()
        (parentFragment as? e_2)?.dialog?.setCanceledOnTouchOutside(false)
        VirtualAssetCreditDeductionHandler.setupCreditDeduction(rootView, viewModel, requireContext()) { selectedCredit ->
            goBack(selectedCredit)
        }

        // Acts only on the key release, so a single press closes once. Returning false leaves
        // every other key to default handling.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                safeDismiss()
                requireActivity().finish()
                true
            } else {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            safeDismiss()
            requireActivity().finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        safeDismiss()
    }

    /**
     * Only a parent dialog of type d_2 receives the elevated-card background colour.
     */
    override fun onShow(isAnimShow: Boolean?) {
        super.onShow(isAnimShow)

        val dialog = (parentFragment as? e_2)?.dialog
        val dialogView: d_2? = dialog as? d_2
        dialogView?.Z2(
            ContextCompat.getColor(
                requireActivity(),
                com.oplus.pay.R.color.coui_color_background_elevatedWithCard
            )
        )
    }
}
