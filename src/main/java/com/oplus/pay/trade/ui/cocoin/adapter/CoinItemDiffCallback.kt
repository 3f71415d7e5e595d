/*
 * Lets DiffUtil match coin rows by amount, so equal counts are one item whose other fields may
 * change.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import androidx.recyclerview.widget.DiffUtil

internal class CoinItemDiffCallback : DiffUtil.ItemCallback<CoinItem>() {
    override fun areItemsTheSame(oldItem: CoinItem, newItem: CoinItem) =
            oldItem.coinCount == newItem.coinCount

    override fun areContentsTheSame(oldItem: CoinItem, newItem: CoinItem) =
            oldItem == newItem
}
