/*
 * Shows a full-screen page for spending a virtual coin balance, using a DeductionViewModel scoped
 * to the host activity so the activity's other screens share its state. onCreateView forces
 * immersive mode and inflates the binding, then onViewCreated builds VirtualAssetDeductionHandler
 * over the root view, sets up the toolbar and registers a back callback. Toolbar navigation, back
 * press, the no-use menu item and recreation from saved state all dismiss any parent panel and
 * finish the activity. Among these exits, only the menu item sets a result.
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.coui.appcompat.panel.e_2
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.trade.viewmodel.DeductionViewModel
import com.oplus.pay.ui.BaseActivity

import kotlin.LazyThreadSafetyMode

import app.binding.VirtualAssetDeductionBinding

import app.widget.DebouncedMenuItemListener

class AcrossVirtualAssetDeductionFragment : Fragment() {

    /**
     * Assigned in onCreateView and read by onViewCreated and setupToolbar, so neither may run
     * before the view is inflated.
     */
    private lateinit var binding: VirtualAssetDeductionBinding
    private var deductionHandler: VirtualAssetDeductionHandler? = null

    /**
     * Scoped to the activity, so a fragment that asks for DeductionViewModel from the same
     * activity gets this instance. The first access needs the fragment to be attached, and NONE
     * skips locking.
     */
    private val viewModel: DeductionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(DeductionViewModel::class.java)
    }

    // Immersive full screen: hides the status and navigation bars
    private fun hideSystemUi() {
        requireActivity().window?.decorView?.apply {
            systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    /**
     * Returns true for every item, including a null item or an unknown id, so each click counts as
     * consumed.
     */
    private fun processMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.noUse -> {
                // Choosing not to deduct reports a coin amount of "0", and no full deduction, as
                // RESULT_OK before the activity closes.
                requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("currentCoin", "0")
                    putExtra("isUseMaxCoinDeduction", false)
                })
                safeDismiss()
                requireActivity().finish()
            }
        }
        return true
    }

    /**
     * Does nothing when the fragment is detached or the parent is not an e_2. It is reached from
     * onCreate and onDestroy, where state may already be saved.
     */
    private fun safeDismiss() {
        if (isAdded) {
            (parentFragment as? e_2)?.dismissAllowingStateLoss()
        }
    }

    private fun setupToolbar() {
        binding.titleContainer.findViewById<COUIToolbar>(R.id.toolbar)?.apply {
            // The host must be an AppCompatActivity here and a BaseActivity at the setMenuResId
            // call, or these casts throw.
            val activity = activity as AppCompatActivity
            activity.setSupportActionBar(this)
            activity.supportActionBar?.apply {
                setTitle(activity.getString(com.oplus.pay.R.string.expend_kebi))
                setDisplayHomeAsUpEnabled(false)
            }
            visibility = View.VISIBLE
            setIsTitleCenterStyle(false)
            // The start margin of -25 dp is converted to pixels. The params are assigned back so
            // the view picks up the change.
            layoutParams?.let {
                if (it is LinearLayout.LayoutParams) {
                    it.marginStart = DisplayUtil.dpToPx(requireContext(), -25f)
                    layoutParams = it
                }
            }
            navigationIcon =
                ContextCompat.getDrawable(requireContext(), com.oplus.pay.R.drawable.coui_back_arrow)
            (activity as BaseActivity).setMenuResId(getMenuId())
            setOnMenuItemClickListener(
                DebouncedMenuItemListener(500L) { item ->
                    processMenuItemClick(item)
                }
            )
            setNavigationOnClickListener {
                safeDismiss()
                requireActivity().finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the page is being recreated, and it closes instead of
        // rebuilding.
        if (savedInstanceState != null) {
            safeDismiss()
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        hideSystemUi()
        binding = VirtualAssetDeductionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        safeDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built only once the view exists because it needs binding.root. The reference is kept in
        // the nullable field.
        deductionHandler = VirtualAssetDeductionHandler(this, binding.root, viewModel)
        deductionHandler?.setupViews()

        setupToolbar()
        // Bound to this fragment's lifecycle, so the callback is dropped when the fragment is
        // destroyed and never outlives it.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    safeDismiss()
                    requireActivity().finish()
                }
            },
        )
    }

    private fun getMenuId(): Int {
        return R.menu.opay_ft_trade_center_action_menu_no_use_vou
    }
}
