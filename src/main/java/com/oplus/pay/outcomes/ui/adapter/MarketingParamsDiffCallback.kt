/*
 * Tells DiffUtil how to compare MarketingParams entries for MarketingBannerAdapter.
 */
package com.oplus.pay.outcomes.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.outcomes.model.params.MarketingParams

class MarketingParamsDiffCallback : DiffUtil.ItemCallback<MarketingParams>() {

    override fun areItemsTheSame(oldItem: MarketingParams, newItem: MarketingParams): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: MarketingParams, newItem: MarketingParams): Boolean {
        // DiffUtil calls this only for items that equals already matched, and under the
        // equals/hashCode contract their hash codes agree.
        return (oldItem.hashCode() == newItem.hashCode())
    }
}
