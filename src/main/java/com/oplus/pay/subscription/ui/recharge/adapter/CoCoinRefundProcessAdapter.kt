/*
 * Lists the refund records of one recharge order, all in a single row type. Each bind sets the
 * row's refund time and status text, lets RefundViewModel apply layout direction to the status
 * view, and adds a debounced click that passes the record to itemClick. The card background then
 * comes from COUICardListHelper.getPositionInGroup. A full refund is told apart from a partial one
 * by comparing each refundAmount with the amount in the view model's current rechargeDetail value.
 */
package com.oplus.pay.subscription.ui.recharge.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.COUICardListHelper
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.subscription.RefundStatus
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderDetail
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import mp.SubscriptionItemViewHolder
import app.widget.DebouncedClickListener

class CoCoinRefundProcessAdapter(
    private val viewModel: RefundViewModel,
    private val itemClick: (CoCoinRechargeOrderDetail) -> Unit
) : ListAdapter<CoCoinRechargeOrderDetail, RecyclerView.ViewHolder>(
    RefundProcessDiffCallback()
) {

    /**
     * Identity and content both use only refundId and refundAmount. A record whose status or time
     * changes while these two stay the same is not rebound.
     */
    private class RefundProcessDiffCallback : DiffUtil.ItemCallback<CoCoinRechargeOrderDetail>() {
        override fun areItemsTheSame(
            oldItem: CoCoinRechargeOrderDetail,
            newItem: CoCoinRechargeOrderDetail
        ): Boolean {
            return oldItem.refundId == newItem.refundId && oldItem.refundAmount == newItem.refundAmount
        }

        override fun areContentsTheSame(
            oldItem: CoCoinRechargeOrderDetail,
            newItem: CoCoinRechargeOrderDetail
        ): Boolean {
            return oldItem.refundId == newItem.refundId && oldItem.refundAmount == newItem.refundAmount
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is one view type, so every row uses SubscriptionItemViewHolder, with itemCount
        // read at creation time.
        return SubscriptionItemViewHolder.create(parent, itemCount)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRefundItemView(position, holder.itemView, getItem(position))
        // getPositionInGroup maps the list size and the row index to a background style, so the
        // corners follow the row's place in the list.
        COUICardListHelper.setItemCardBackground(
            holder.itemView,
            COUICardListHelper.getPositionInGroup(itemCount, position)
        )
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindRefundItemView(index: Int, view: View, data: CoCoinRechargeOrderDetail) {
        // These views are looked up with findViewById on every bind instead of being kept in the
        // holder.
        val refundTime = view.findViewById<TextView>(R.id.refund_time)
        val refundStatus = view.findViewById<TextView>(R.id.refund_status)

        refundTime.text = data.refundedTime
        bindRefundStatus(refundStatus, data)
        viewModel.applyLayoutDirection(refundStatus)

        view.setOnClickListener(DebouncedClickListener(500L) {
            // The record bound to this row is passed when the click fires.
            itemClick(data)
        })
    }

    private fun bindRefundStatus(refundStatusView: TextView, data: CoCoinRechargeOrderDetail) {
        // This method never changes visibility. INIT and any unmatched status have no branch, so
        // the status view keeps its previous text.
        when (data.refundStatus) {
            RefundStatus.APPROVING.status -> {
                refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_under_review)
            }

            RefundStatus.OFFLINE.status -> {
                refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_manual_refund)
            }

            RefundStatus.OK.status -> {
                // When rechargeDetail has no value, the right side is null. Then only a null
                // refundAmount gives the fully refunded text, and any other amount gives the
                // partial text.
                if (data.refundAmount == viewModel.rechargeDetail.value?.amount) {
                    refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_fully_refunded)
                } else {
                    refundStatusView.text = AppRuntime.getAppContext()
                        .getString(R.string.opay_paysub_partial_refund, data.refundAmount)
                }
            }

            RefundStatus.FAIL.status -> {
                refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_failed)
            }
        }
    }
}
