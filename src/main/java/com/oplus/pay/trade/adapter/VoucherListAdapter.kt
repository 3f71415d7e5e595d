/*
 * Abstract ListAdapter base for VoucherListItem rows; subclasses supply view creation and binding.
 */
package com.oplus.pay.trade.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class VoucherListAdapter protected constructor() : ListAdapter<VoucherListItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<VoucherListItem>() {
    /**
     * VoucherListItem has no equals override, so both checks compare references and a new instance
     * always counts as a new item.
     */
    override fun areItemsTheSame(oldItem: VoucherListItem, newItem: VoucherListItem): Boolean = oldItem == newItem
    override fun areContentsTheSame(oldItem: VoucherListItem, newItem: VoucherListItem): Boolean = oldItem == newItem
}) {
    companion object
}
