/*
 * Shows a list of recharge bills in one RecyclerView, mixing month header rows with bill rows.
 * getItemViewType gives type 1 to an item with a non-empty getTitleMonth and type 0 otherwise.
 * onCreateViewHolder and onBindViewHolder branch on that same type to build and fill a
 * DateItemViewHolder or a BillItemViewHolder. A bill row gets a debounced click that hands its
 * item to the constructor callback, card corners chosen from its position, and title, amount, time
 * and refund status texts. Each of those texts is hidden when its field is null.
 */
package com.oplus.pay.subscription.ui.recharge.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import billlist.BillItemViewHolder
import billlist.DateItemViewHolder
import com.coui.appcompat.cardlist.COUICardListHelper
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.subscription.RefundStatus
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import app.widget.DebouncedClickListener

class CoCoinRechargeBillAdapter(private val onItemClickListener: (CoCoinRechargeDetail) -> Unit) :
    ListAdapter<CoCoinRechargeDetail, RecyclerView.ViewHolder>(BillDiffCallback()) {

    /**
     * Both checks compare only appName and productsName. Two bills for the same app and product
     * therefore count as the same item, and a change to amount, time or refund status alone is not
     * treated as a content change, so the row is not rebound for it.
     */
    private class BillDiffCallback : DiffUtil.ItemCallback<CoCoinRechargeDetail>() {
        override fun areItemsTheSame(oldItem: CoCoinRechargeDetail, newItem: CoCoinRechargeDetail): Boolean {
            return oldItem.appName == newItem.appName && oldItem.productsName == newItem.productsName
        }

        override fun areContentsTheSame(oldItem: CoCoinRechargeDetail, newItem: CoCoinRechargeDetail): Boolean {
            return oldItem.appName == newItem.appName && oldItem.productsName == newItem.productsName
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            // itemCount is read when the holder is created, not when it is later bound.
            BillItemViewHolder.create(parent, itemCount)
        } else {
            DateItemViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            bindBillItem(holder, position, getItem(position))
        } else {
            bindTitleItem(holder, getItem(position))
        }
    }

    private fun bindBillItem(holder: RecyclerView.ViewHolder, position: Int, billItem: CoCoinRechargeDetail) {
        // A fresh listener is set on every bind, so a recycled view always reports the item it
        // currently shows. Clicks go through DebouncedClickListener with a 500 ms value.
        holder.itemView.setOnClickListener(DebouncedClickListener(500L) {
            onItemClickListener(billItem)
        })
        if (holder is BillItemViewHolder) {
            updateCardBackground(holder, position, holder.getDivider())
            // Clearing the icon first stops a recycled holder from keeping the previous row's
            // image when detailIcon is null or empty. It also covers the time before the new image
            // loads.
            holder.getIcon().setImageDrawable(null)
            billItem.detailIcon?.let {
                if (it.isNotEmpty()) {
                    ImageLoader.loadRoundedImage(
                        holder.getIcon(), it, 5,
                        R.drawable.opay_ft_pay_subscription_opay_paysub_bill_parnter_icon
                    )
                }
            }

            billItem.productsName?.let {
                holder.getTitle().visibility = View.VISIBLE
                holder.getTitle().text = it
            } ?: kotlin.run {
                holder.getTitle().visibility = View.GONE
            }

            billItem.amount?.let {
                holder.getAmount().visibility = View.VISIBLE
                // An amount of "12.00" becomes "-¥12.00". The SpanUtils result is turned into a
                // plain String before it is set.
                val amountTxt = SpanUtils().append("-").append("¥").append(it).create().toString()
                setAmountText(holder.getAmount(), amountTxt)
            } ?: kotlin.run {
                holder.getAmount().visibility = View.GONE
            }

            billItem.createTime?.let {
                holder.getDescription().visibility = View.VISIBLE
                holder.getDescription().text = it
            } ?: kotlin.run {
                holder.getDescription().visibility = View.GONE
            }

            bindRefundStatus(holder.getResult(),billItem)
        }
    }

    private fun bindTitleItem(holder: RecyclerView.ViewHolder, titleItem: CoCoinRechargeDetail) {
        if (holder is DateItemViewHolder) {
            // A null month leaves the old date text in place. This path is only reached for type 1
            // rows, whose month is non-empty.
            titleItem.getTitleMonth()?.let {
                holder.getDate().text = it
            }
        }
    }


    /**
     * Position 1 is the first card. With itemCount 5, position 1 gets style 1 with its divider
     * shown, positions 2 and 3 get style 2, and position 4 gets style 3 with no divider. With
     * itemCount 2, position 1 gets style 4 and no divider.
     */
    private fun updateCardBackground(holder: RecyclerView.ViewHolder, position: Int, divider: View) {
        // Picks the card corners for the item's place in the list and hides the divider under the last card
        if (position == 1) {
            if (itemCount == 2) {
                divider.visibility = View.GONE
                COUICardListHelper.setItemCardBackground(holder.itemView, 4)
            } else {
                divider.visibility = View.VISIBLE
                COUICardListHelper.setItemCardBackground(holder.itemView, 1)
            }
        } else {
            if (position == itemCount - 1) {
                divider.visibility = View.GONE
                COUICardListHelper.setItemCardBackground(holder.itemView, 3)
            } else {
                divider.visibility = View.VISIBLE
                COUICardListHelper.setItemCardBackground(holder.itemView, 2)
            }
        }
    }

    /**
     * A status that matches none of the five branches changes nothing, so the view keeps the
     * visibility and text it had before.
     */
    private fun bindRefundStatus(refundStatusView: TextView, billItem: CoCoinRechargeDetail) {
        when (billItem.refundStatus) {
            RefundStatus.INIT.status -> {
                refundStatusView.visibility = View.GONE
            }

            RefundStatus.APPROVING.status -> {
                refundStatusView.visibility = View.VISIBLE
                refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_under_review)
            }

            RefundStatus.OFFLINE.status -> {
                refundStatusView.visibility = View.VISIBLE
                refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_manual_refund)
            }

            RefundStatus.FAIL.status -> {
                refundStatusView.visibility = View.VISIBLE
                refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_refund_failed)
            }

            RefundStatus.OK.status -> {
                refundStatusView.visibility = View.VISIBLE

                // Equal values, such as "10.00" and "10.00", show the fully refunded text.
                // Different values, such as "5.00" against "10.00", put refundAmount into the
                // partial refund text. If both values are null, they compare equal here.
                if (billItem.refundAmount == billItem.amount) {
                    refundStatusView.text = AppRuntime.getAppContext().getString(R.string.opay_paysub_fully_refunded)
                } else {
                    refundStatusView.text = AppRuntime.getAppContext().getString(
                        R.string.opay_paysub_partial_refund,
                        billItem.refundAmount
                    )
                }
            }
        }
    }

    /**
     * For Uyghur the amount gets a leading left-to-right mark and start gravity
     */
    private fun setAmountText(amountTextView: TextView, amountTxt: String) {
        val config = AppRuntime.getAppContext().resources.configuration
        val curLanguage = config.locale.language
        // Any language code containing "ug" takes this branch. The leading U+200E left-to-right
        // mark makes the amount lay out left to right, and gravity is set to START only in this
        // branch.
        if (curLanguage.contains("ug")) {
            amountTextView.text = "\u200e" + amountTxt
            amountTextView.gravity = Gravity.START
        } else {
            amountTextView.text = amountTxt
        }
    }

    override fun getItemViewType(position: Int): Int {
        val title = getItem(position)
        // Null and empty month both give type 0, a bill row, and anything else gives type 1, a
        // date header. onCreateViewHolder and onBindViewHolder rely on these two values.
        return if (title.getTitleMonth().isNullOrEmpty()) {
            0
        } else {
            1
        }
    }
}
