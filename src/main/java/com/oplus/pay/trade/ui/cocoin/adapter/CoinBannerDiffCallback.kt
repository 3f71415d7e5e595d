/*
 * Tells DiffUtil how to compare banner entries: equal hash codes mark the same item, and full
 * equality decides whether its content changed.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.marketing.model.response.CoinBannerInfo

class CoinBannerDiffCallback : DiffUtil.ItemCallback<CoinBannerInfo>() {

    override fun areItemsTheSame(oldItem: CoinBannerInfo, newItem: CoinBannerInfo) =
            oldItem.hashCode() == newItem.hashCode()

    override fun areContentsTheSame(oldItem: CoinBannerInfo, newItem: CoinBannerInfo) =
            oldItem == newItem
}
