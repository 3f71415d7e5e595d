/*
 * Shows a full-screen page where the user picks a credit deduction, then finishes the host
 * activity with an OK result carrying "currentCredit" and "isUseMaxCreditDeduction" extras. The
 * view model is taken from the activity, so its state is shared with the activity and its other
 * fragments. VirtualAssetCreditDeductionHandler wires up the inflated layout and reports the
 * chosen credit through goBack. The toolbar's no-use item returns "0" with false instead.
 * onCreateView must run first, because setupToolbar and the handler both read rootView.
 */
package com.oplus.pay.trade.ui.assets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.panel.e
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.trade.viewmodel.DeductionViewModel
import com.oplus.pay.ui.BaseActivity
import app.widget.DebouncedMenuItemListener
import java.io.Serializable
import kotlin.LazyThreadSafetyMode

/**
 * Page for choosing a credit deduction amount; the choice is returned to the
 * hosting activity as its result.
 */
class AcrossVirtualAssetCreditDeductionFragment : Fragment() {

    private lateinit var rootView: View

    /**
     * Scoped to the activity, not the fragment. The lazy delegate builds it on first access, so it
     * must not be read before the fragment is attached; NONE means it is not synchronized, so
     * access only from the main thread.
     */
    private val viewModelHolder: DeductionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(DeductionViewModel::class.java)
    }

    private val viewModel: DeductionViewModel
        get() = viewModelHolder

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation and changes the activity's whole window, not only this fragment's
        // view.
        setImmersive()
        rootView = inflater.inflate(
            R.layout.opay_ft_trade_center_fragment_across_virtual_asset_credit_deduction,
            container,
            false
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the page is recreated from saved state, the host activity is finished instead of
        // being shown again, but the setup below still runs in this pass.
        if (savedInstanceState != null) {
            requireActivity().finish()
        }
        setupToolbar()

        // When hosted in a panel dialog, keep taps outside from dismissing it.
        ((parentFragment as? e) as DialogFragment?)?.dialog?.setCanceledOnTouchOutside(false)

        // The handler calls back with a credit string, and each call ends the activity through
        // goBack.
        VirtualAssetCreditDeductionHandler.setupCreditDeduction(
            rootView,
            viewModel,
            requireContext(),
            { credit -> goBack(credit) },
        )

        // Bound to this fragment's lifecycle and enabled from the start, so back press finishes
        // the activity without setting a result here.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /** Set full screen immersive */
    private fun setImmersive() {
        // The flags are combined with bitwise or into a single systemUiVisibility value.
        requireActivity().window?.decorView?.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
            )
    }

    /** Setup toolbar */
    private fun setupToolbar() {
        (rootView.findViewById<COUIToolbar>(R.id.toolbar))?.let { toolbar ->
            val appCompatActivity = activity as AppCompatActivity
            // Must come before the supportActionBar access below, which stays null until a toolbar
            // is set.
            appCompatActivity.setSupportActionBar(toolbar)

            appCompatActivity.supportActionBar?.apply {
                setTitle(appCompatActivity.getString(R.string.credit_discount))
                setDisplayHomeAsUpEnabled(false)
            }

            toolbar.visibility = View.VISIBLE
            toolbar.setIsTitleCenterStyle(false)
            (toolbar.layoutParams as? LinearLayout.LayoutParams)?.let { linearLayoutParams ->
                linearLayoutParams.marginStart = DisplayUtil.dpToPx(requireContext(), -25f)
            }
            // Assigning the same params object again makes the -25dp start margin set just above
            // take effect.
            toolbar.layoutParams = toolbar.layoutParams

            toolbar.navigationIcon = ContextCompat.getDrawable(
                toolbar.context,
                R.drawable.coui_back_arrow
            )

            (activity as BaseActivity).setMenuResId(getMenuId())
            // The 500 ms value is passed to DebouncedMenuItemListener, which receives the
            // processMenuItemClick result.
            toolbar.setOnMenuItemClickListener(
                DebouncedMenuItemListener(500L) {
                    return@DebouncedMenuItemListener processMenuItemClick(it)
                }
            )

            toolbar.setNavigationOnClickListener {
                requireActivity().finish()
            }
        }
    }

    /**
     * Item menu click callback
     * @param item menuItem
     */
    private fun processMenuItemClick(item: MenuItem?): Boolean {
        // Only noUse acts. Any other item or a null item does nothing, but the method still
        // returns true, so the click is consumed.
        when (item?.itemId) {
            R.id.noUse -> {
                requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("currentCredit", "0")
                    putExtra("isUseMaxCreditDeduction", false)
                })
                requireActivity().finish()
            }
        }
        return true
    }

    /** Selected callback (return result then finish current page) */
    private fun goBack(currentCredit: String) {
        requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("currentCredit", currentCredit)
            // Unlike the no-use path's fixed false, this passes the view model's current value as
            // a Serializable extra, so it is null when the observable holds no value.
            putExtra("isUseMaxCreditDeduction", viewModel.couponEnabledObservable.value as Serializable?)
        })
        requireActivity().finish()
    }

    /**
     * Handed to BaseActivity.setMenuResId in setupToolbar. It must contain the noUse item that
     * processMenuItemClick checks for.
     */
    private fun getMenuId(): Int =
        R.menu.opay_ft_trade_center_action_menu_no_use_vou
}
