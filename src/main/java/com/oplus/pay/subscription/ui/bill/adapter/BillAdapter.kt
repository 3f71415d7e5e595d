/*
 * Binds one month's bill entries into a RecyclerView. An entry carrying titleMonth renders as a
 * clickable date header, and each other entry renders as a bill card showing icon, product name,
 * time, amount and status. A card's shape and divider depend on its position, with position 0 left
 * to the header. Clicks reach the caller's two lambdas through 500 ms debounced listeners: the
 * header passes its month string and a card passes its whole BillDetail. DiffCallback lets
 * submitList match entries by app, merchant and product name.
 */
package com.oplus.pay.subscription.ui.bill.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util3.AmountFormatter
import app.widget.DebouncedClickListener
import billlist.BillItemViewHolder
import billlist.DateItemViewHolder
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.subscription.OrderType
import com.oplus.pay.subscription.model.response.BillDetail

internal class BillAdapter(
    private val onItemHeadClickListener: (String) -> Unit,
    private val onItemClickListener: (BillDetail) -> Unit,
) : ListAdapter<BillDetail, RecyclerView.ViewHolder>(DiffCallback()) {

    override fun getItemViewType(position: Int): Int {
        // Type 0 is a bill row and type 1 a header, chosen only by whether titleMonth is null or
        // empty. onCreateViewHolder and onBindViewHolder branch on the same two codes.
        return if (getItem(position).titleMonth.isNullOrEmpty()) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            bindCommonView(holder, position, getItem(position))
        } else {
            bindHeadView(holder, getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            // Both holders come from static create factories, and the card factory also receives
            // the current itemCount.
            BillItemViewHolder.create(parent, itemCount)
        } else {
            DateItemViewHolder.create(parent)
        }
    }

    private fun bindCommonView(
        holder: RecyclerView.ViewHolder,
        position: Int,
        detail: BillDetail
    ) {
        // The listener is replaced on every bind, so a recycled view invokes the callback with the
        // detail of its current position.
        holder.itemView.setOnClickListener(
            DebouncedClickListener(500L) {
                onItemClickListener.invoke(detail)
            }
        )
        (holder as? BillItemViewHolder)?.apply {
            applyCardPosition(holder, position, getDivider())

            // The previous icon is cleared; a null or empty URL skips loading.
            getIcon().setImageDrawable(null)
            detail.detailIcon?.let { iconUrl ->
                if (iconUrl.isNotEmpty()) {
                    ImageLoader.loadRoundedImage(
                        imageView = getIcon(),
                        url = iconUrl,
                        radiusDp = 5,
                        placeHolder = R.drawable.opay_ft_pay_subscription_opay_paysub_bill_parnter_icon
                    )
                }
            }

            // Product Name
            detail.productsName?.let {
                getTitle().visibility = View.VISIBLE
                getTitle().text = it
            } ?: run {
                getTitle().visibility = View.GONE
            }

            // Transaction Time
            detail.transactionTime?.let {
                getDescription().visibility = View.VISIBLE
                getDescription().text = it
            } ?: run {
                getDescription().visibility = View.GONE
            }

            // Amount
            detail.amount?.let {
                val formattedAmount = AmountFormatter.formatFenToYuan(it)
                // An amount whose formatting yields an empty string is hidden, the same as a null
                // amount.
                if (!TextUtils.isEmpty(formattedAmount)) {
                    getAmount().visibility = View.VISIBLE
                    getAmount().text = formattedAmount
                } else {
                    getAmount().visibility = View.GONE
                }
            } ?: run {
                getAmount().visibility = View.GONE
            }

            // Result
            detail.transactionStatus?.let {
                // Either failure type turns the status text red, and any other status uses the
                // secondary label colour.
                if (OrderType.REFUND_FAILURE.type == it || OrderType.PAYMENT_FAILURE.type == it) {
                    getResult().setTextColor(
                        getResult().context.resources.getColor(R.color.coui_color_primary_text_red)
                    )
                } else {
                    getResult().setTextColor(
                        getResult().context.resources.getColor(R.color.coui_color_label_secondary)
                    )
                }
            }
            detail.transactionStatusDesc?.let {
                getResult().visibility = View.VISIBLE
                getResult().text = it
            } ?: run {
                getResult().visibility = View.GONE
            }
        }
    }

    private fun bindHeadView(holder: RecyclerView.ViewHolder, detail: BillDetail) {
        (holder as? DateItemViewHolder)?.apply {
            // Text, arrow and click handler are set only when titleMonth is present, and the
            // callback receives that month string.
            detail.titleMonth?.let { month ->
                getDate().text = month
                getIconDown().visibility = View.VISIBLE
                holder.itemView.setOnClickListener(
                    DebouncedClickListener(500L) {
                        onItemHeadClickListener.invoke(month)
                    }
                )
            }
        }
    }

    private fun applyCardPosition(
        holder: RecyclerView.ViewHolder,
        position: Int,
        divider: View
    ) {
        // Position 1 is the first card because the header occupies 0. With two items there is one
        // card, which gets 4 and no divider. Otherwise the first card gets 1, the last gets 3 with
        // no divider, and those between get 2, so with five items positions 1 to 4 get 1, 2, 2, 3.
        if (position == 1) {
            if (itemCount == 2) {
                divider.visibility = View.GONE
                a_2.d(holder.itemView, 4)
            } else {
                divider.visibility = View.VISIBLE
                a_2.d(holder.itemView, 1)
            }
        } else if (position == itemCount - 1) {
            divider.visibility = View.GONE
            a_2.d(holder.itemView, 3)
        } else {
            divider.visibility = View.VISIBLE
            a_2.d(holder.itemView, 2)
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<BillDetail>() {

        override fun areItemsTheSame(oldItem: BillDetail, newItem: BillDetail): Boolean {
            // Two entries count as the same item when app name, merchant name and product name all
            // match.
            return isSameAppMerchantProduct(oldItem, newItem)
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: BillDetail, newItem: BillDetail): Boolean {
            // Compares the same three name fields as areItemsTheSame.
            return isSameDetailContent(oldItem, newItem)
        }

        private fun isSameAppMerchantProduct(
            oldItem: BillDetail,
            newItem: BillDetail
        ): Boolean {
            return oldItem.appName == newItem.appName &&
                oldItem.merchantName == newItem.merchantName &&
                oldItem.productsName == newItem.productsName
        }

        private fun isSameDetailContent(
            oldItem: BillDetail,
            newItem: BillDetail
        ): Boolean {
            return oldItem.appName == newItem.appName &&
                oldItem.merchantName == newItem.merchantName &&
                oldItem.productsName == newItem.productsName
        }
    }

}
