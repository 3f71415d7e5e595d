/*
 * A pay-action card fragment that binds its layout to two view models scoped to the hosting
 * activity: ShareStatusViewModel from ViewModelProvider, and PayActionViewModel built by
 * ViewModelFactory. onCreateView inflates the binding. onActivityCreated then registers the
 * observers and applies the auto-renew hint once. The observers show or hide actionTips based on
 * combineOrderInfo and payRequest, and rewrite the actualPay text when actualAmountChanged or
 * amountRefresh emit. The binding must exist before the observers are registered.
 */
package com.oplus.pay.trade.ui.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.biz.OrderType
import com.oplus.pay.trade.utils.ShareAmountHelper
import com.oplus.pay.trade.viewmodel.PayActionViewModel
import com.oplus.pay.trade.viewmodel.ShareStatusViewModel
import databinding.AcrossLeftPayActionCardBinding
import kotlin.LazyThreadSafetyMode

class AcrossLeftPayActionCardFragment : Fragment() {

    /**
     * Resolved on first access. requireActivity throws if the fragment is not yet attached.
     */
    private val shareStatusViewModelLazy: Lazy<ShareStatusViewModel> = lazy(
        LazyThreadSafetyMode.NONE
    ) {
        requireActivity().let {
            ViewModelProvider(it).get(ShareStatusViewModel::class.java)
        }
    }

    private val shareStatusViewModel: ShareStatusViewModel
        get() = shareStatusViewModelLazy.value

    // Scoped to the hosting activity's store, created by ViewModelFactory
    private val payActionViewModelLazy: Lazy<PayActionViewModel> =
        createViewModelLazy(PayActionViewModel::class, { requireActivity().viewModelStore }) {
            ViewModelFactory()
        }

    private val payActionViewModel: PayActionViewModel
        get() = payActionViewModelLazy.value

    private lateinit var viewDataBinding: AcrossLeftPayActionCardBinding

    private fun initObserve() {
        shareStatusViewModel.combineOrderInfo.observe(viewLifecycleOwner) {
            if (it == null) {
                // With no combined order, the tips stay hidden only when mAutoRenew equals
                // OrderType.SIGN.ori. Any other value shows them.
                if (shareStatusViewModel.payRequest.value?.mAutoRenew == OrderType.SIGN.ori) {
                    viewDataBinding.actionTips.visibility = View.GONE
                } else {
                    viewDataBinding.actionTips.visibility = View.VISIBLE
                }
            } else {
                viewDataBinding.actionTips.visibility = View.GONE
            }
        }
        shareStatusViewModel.actualAmountChanged.observe(viewLifecycleOwner) {
            // Null emissions are ignored. A missing actualAmount is formatted as "0".
            it?.let {
                viewDataBinding.actualPay.text = payActionViewModel.getAmountText(
                    shareStatusViewModel.actualAmount.value ?: "0"
                )
                ShareAmountHelper.updateActualPay(activity, viewDataBinding.actualPay, shareStatusViewModel)
            }
        }
        // The emitted value is not used. Nothing changes while actualAmount is null.
        shareStatusViewModel.amountRefresh.observe(viewLifecycleOwner) { _ ->
            shareStatusViewModel.actualAmount.value?.let {
                viewDataBinding.actualPay.text = payActionViewModel.getAmountText(it)
                ShareAmountHelper.updateActualPay(activity, viewDataBinding.actualPay, shareStatusViewModel)
            }
        }
    }

    private fun showAutoRenewHint() {
        shareStatusViewModel.payRequest.value?.let {
            // This only ever shows the tips. LiveData dispatches to these observers once the view
            // is started, which comes later, so the combineOrderInfo observer can hide them again.
            if (it.isAutoRenew) {
                viewDataBinding.actionTips.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initObserve()
        showAutoRenewHint()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent is passed without attaching, because the fragment manager adds the returned
        // root itself.
        viewDataBinding = AcrossLeftPayActionCardBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }
}
