/*
 * Balance deduction screen shown inside a panel. It inflates its binding into the panel's content
 * view and passes this fragment, the root view and the activity-scoped DeductionViewModel to
 * VirtualAssetDeductionHandler. The back-key release, the toolbar arrow and a restore from saved
 * state each dismiss the parent panel through safeDismiss and then finish the host activity.
 */
package com.oplus.pay.trade.ui.assets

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
import app.binding.VirtualAssetDeductionBinding
import app.widget.DebouncedClickListener
import kotlin.LazyThreadSafetyMode

class VirtualAssetDeductionFragment : COUIPanelFragment() {
    /**
     * This lazy is not synchronized. The first access must happen while the fragment is attached,
     * because requireActivity throws otherwise.
     */
    private val viewModel: DeductionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(DeductionViewModel::class.java)
    }

    private lateinit var binding: VirtualAssetDeductionBinding
    private lateinit var handler: VirtualAssetDeductionHandler

    override fun onShow(restore: Boolean?) {
        // The lookup runs only when the parent fragment and its dialog are of the expected types;
        // the safe casts skip it in every other case.
        super.onShow(restore)
        (parentFragment as? e_2)?.dialog?.let { dialog ->
            (dialog as? d_2)?.Z2(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.coui_color_background_elevatedWithCard
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从保存的状态重建时直接关闭页面
        if (savedInstanceState != null) {
            safeDismiss()
            requireActivity().finish()
        }
    }

    override fun initView(mContentView: View) {
        val layoutInflater = LayoutInflater.from(requireActivity())
        // The view is inflated with attach set to false and added by hand. If contentView is not a
        // ViewGroup, the binding is never attached.
        binding = VirtualAssetDeductionBinding.inflate(
            layoutInflater,
            contentView as? ViewGroup,
            false
        )
        (contentView as? ViewGroup)?.addView(binding.root)
        hideDragView()

        // Must run after the binding exists, because the handler receives binding.root.
        handler = VirtualAssetDeductionHandler(this, binding.root, viewModel)
        handler.setupViews()
        initToolbar()

        // Only the release of BACK is consumed. The key-down event and other keys return false and
        // fall through to default handling.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                safeDismiss()
                requireActivity().finish()
                return@setDialogOnKeyListener true
            }
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also asks the parent panel to dismiss. safeDismiss skips this if the fragment is no
        // longer added.
        safeDismiss()
    }

    private fun initToolbar() {
        (toolbar)?.apply {
            visibility = View.VISIBLE
            title = getString(R.string.expend_kebi)
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // Same exit as the back key: dismiss the panel, then finish the activity.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                safeDismiss()
                requireActivity().finish()
            })
        }
    }

    private fun safeDismiss() {
        // The isAdded guard keeps the parent fragment from being read once this fragment has been
        // removed.
        if (isAdded) {
            (parentFragment as? e_2)?.dismissAllowingStateLoss()
        }
    }
}
