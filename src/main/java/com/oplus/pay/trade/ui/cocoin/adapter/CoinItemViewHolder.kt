/*
 * Inflates the coin selection edit layout into a row holder; the private constructor makes create
 * the only way to build one.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CoinsSelectEditBinding

internal class CoinItemViewHolder private constructor(view: CoinsSelectEditBinding) : RecyclerView.ViewHolder(view.rootView) {

    companion object {
        fun create(parent: ViewGroup): CoinItemViewHolder {
            // Passing false leaves attaching the row to RecyclerView itself.
            val view = CoinsSelectEditBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CoinItemViewHolder(view)
        }
    }

}
