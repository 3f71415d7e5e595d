/*
 * Compares MarketingParams entries for MarketingVouAdapter's DiffUtil runs, using the same rules
 * as MarketingParamsDiffCallback.
 */
package com.oplus.pay.outcomes.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.oplus.pay.outcomes.model.params.MarketingParams

class MarketingVouDiffCallback : DiffUtil.ItemCallback<MarketingParams>() {

    override fun areItemsTheSame(oldItem: MarketingParams, newItem: MarketingParams): Boolean {
        // Identity here is full equality, so DiffUtil treats an entry with any changed field as
        // removed and reinserted.
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: MarketingParams, newItem: MarketingParams): Boolean {
        return (oldItem.hashCode() == newItem.hashCode())
    }
}
