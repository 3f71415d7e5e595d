/*
 * Holds the views of one coin-detail row so that CoinPullDownRefreshAdapter can reuse them from a
 * recycled view's tag instead of finding them again. Every view may be null, and the view argument
 * is accepted but never stored.
 */
package com.oplus.pay.subscription.ui.recharge.adapter

import android.view.View
import android.widget.TextView

internal class CoinDetailViewHolder(
    private val titleView: TextView?,
    private val detailTimeView: TextView?,
    private val dividerView: View?,
    view: View?,
    private val amountView: TextView?,
    private val detailLayout: View?,
    private val balanceView: TextView?
) {

    fun getAmountView(): TextView? {
        return amountView
    }

    fun getBalanceView(): TextView? {
        return balanceView
    }

    fun getDividerView(): View? {
        return dividerView
    }

    fun getDetailLayout(): View? {
        return detailLayout
    }

    fun getDetailTimeView(): TextView? {
        return detailTimeView
    }

    fun getTitleView(): TextView? {
        return titleView
    }


}
