/*
 * Keeps a row's RecyclerView so that CoCoinRechargeAdapter can retrieve it from the view tag.
 */
package com.oplus.pay.subscription.ui.recharge.adapter

import androidx.recyclerview.widget.RecyclerView

internal class RecyclerViewHolder(
    private val recyclerView: RecyclerView,
) {

    fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

}
