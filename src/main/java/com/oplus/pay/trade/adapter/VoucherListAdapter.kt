package com.oplus.pay.trade.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class VoucherListAdapter protected constructor() : ListAdapter<VoucherListItem, RecyclerView.ViewHolder>(null as DiffUtil.ItemCallback<VoucherListItem>?) {
    companion object
}
