/*
 * Renders virtual-asset menu rows (title, optional marketing text, balance) in a RecyclerView
 * list, diffed by VirtualAssetDiffCallback. Every view type resolved from menuCode uses the same
 * ThreeItemDescViewHolder and bindItem, so the type matters only as the value passed to
 * onItemClickListener. Each bind also reports the item's menuCode through
 * SubscriptionUseCase.trackFunctionId. Marketing descriptions are matched to rows by menuCode from
 * the response given at construction.
 */
package com.oplus.pay.subscription.ui.subscription.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.subscription.SubscriptionFunctionCodes
import com.oplus.pay.subscription.model.response.VirtualAssetMenuItem
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import ralvinex.VirtualAssetDiffCallback
import subscription3.ThreeItemDescViewHolder
import app.widget.DebouncedClickListener

class SubThreeAdapter(
    private val marketingTextResponse: MarketingTextResponse?,
    private val onItemClickListener: (type: Int, item: VirtualAssetMenuItem) -> Unit
): ListAdapter<VirtualAssetMenuItem, RecyclerView.ViewHolder>(
    VirtualAssetDiffCallback() as DiffUtil.ItemCallback<VirtualAssetMenuItem>
) {

    /**
     * Unknown menuCodes map to 0, and since every type shares one layout, those rows still render
     * normally.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return SubscriptionFunctionCodes.functionCodes[item.menuCode] ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_NORMAL,
            ITEM_VIEW_TYPE_NORMAL_VOUCHER,
            ITEM_VIEW_TYPE_NORMAL_UNDELIVERED ->
                ThreeItemDescViewHolder.createViewHolder(parent, itemCount)
            else -> ThreeItemDescViewHolder.createViewHolder(parent, itemCount)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // This runs on every bind, so a row scrolled off and back is reported again. A null
        // menuCode is reported as the string of a fresh StringBuilder.
        SubscriptionUseCase.trackFunctionId(item.menuCode ?: StringBuilder().toString())
        when (holder.itemViewType) {
            ITEM_VIEW_TYPE_NORMAL,
            ITEM_VIEW_TYPE_NORMAL_VOUCHER,
            ITEM_VIEW_TYPE_NORMAL_UNDELIVERED -> bindItem(holder.itemView, item, position)
            else -> bindItem(holder.itemView, item, position)
        }
        a_2.d(
            holder.itemView,
            a_2.a(itemCount, position)
        )
        // Every row is clickable. The callback gets the view type read at click time and the item
        // captured at this bind.
        holder.itemView.setOnClickListener(DebouncedClickListener(500L) {
            onItemClickListener.invoke(holder.itemViewType, item)
        })
    }

    private fun bindItem(view: View, item: VirtualAssetMenuItem, position: Int) {
        val title: TextView = view.findViewById(R.id.opay_paysub_sub_three_item_desc_title)
        val desc: TextView = view.findViewById(R.id.opay_paysub_sub_three_item_desc_desc)
        val balanceTV: TextView = view.findViewById(R.id.opay_paysub_three_item_balance)
        val dividerLine: View? = view.findViewById(R.id.divider_line)
        if (itemCount - 1 == position) {
            dividerLine?.visibility = View.GONE
        } else {
            dividerLine?.visibility = View.VISIBLE
        }
        item.title?.let {
            title.text = it
        }
        // Each text whose menuCode equals the item's sets the description, so with several matches
        // the last one wins. Two null codes also count as a match. With no match, the description
        // keeps its inflated or recycled state.
        marketingTextResponse?.virtualAssetTexts?.let {
            for (iterator in it) {
                if (iterator.menuCode == item.menuCode) {
                    desc.text = iterator.marketText
                    desc.visibility = View.VISIBLE
                }
            }
        }

        // A null num leaves the balance text unchanged.
        item.num?.let {
            balanceTV.text = it
        }
    }

    /**
     * Values 7 to 9 come from SubscriptionFunctionCodes.functionCodes. Both when blocks treat
     * every other value the same as these.
     */
    companion object {

        private const val ITEM_VIEW_TYPE_NORMAL = 7

        private const val ITEM_VIEW_TYPE_NORMAL_VOUCHER = 8

        private const val ITEM_VIEW_TYPE_NORMAL_UNDELIVERED = 9
    }
}
