/*
 * Keeps one row's RecyclerView, and BillInfoListAdapter stores it as the row view's tag.
 */
package com.oplus.pay.subscription.ui.bill.adapter

import androidx.recyclerview.widget.RecyclerView

class BillListHolder(
    val recyclerView: RecyclerView,
)
