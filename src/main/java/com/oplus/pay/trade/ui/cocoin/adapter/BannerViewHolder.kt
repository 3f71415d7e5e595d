/*
 * Inflates a quota item layout into a row holder; the private constructor makes create the only
 * way to build one.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CocoinQuotaItemBinding

class BannerViewHolder private constructor(view: CocoinQuotaItemBinding) : RecyclerView.ViewHolder(view.rootView) {

    companion object {
        fun create(parent: ViewGroup): BannerViewHolder {
            // Passing false leaves attaching the row to RecyclerView itself.
            val view = CocoinQuotaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BannerViewHolder(view)
        }
    }

}
