/*
 * Lists invoice-centre menu items as a card list. Rows whose code maps to view type 10 show a
 * titled item, and every other row shows a spacer. getItemViewType turns each item's menuCode into
 * a type through SubscriptionFunctionCodes.functionCodes, and onCreateViewHolder picks the holder
 * from that type. onBindViewHolder fills the title and divider for type 10 rows only, then gives
 * every row the same position-based call and a debounced click.
 */
package com.oplus.pay.subscription.ui.subscription.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.a_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.subscription.SubscriptionFunctionCodes
import com.oplus.pay.subscription.model.response.InvoiceCenter
import com.oplus.pay.subscription.model.response.InvoiceCenterMenuItem
import ralvinex.InvoiceCenterDiffCallback
import app.widget.DebouncedClickListener
import subscription3.RvItemViewHolder
import subscription3.SpacerViewHolder

/**
 * Rows arrive through submitList and are compared with InvoiceCenterDiffCallback. Clicks
 * report the row's view type together with its item.
 */
class SubFiveAdapter(
    invoiceCenter: InvoiceCenter,
    onItemClickListener: (Int, InvoiceCenterMenuItem) -> Unit
) : ListAdapter<InvoiceCenterMenuItem, RecyclerView.ViewHolder>(InvoiceCenterDiffCallback() as DiffUtil.ItemCallback<InvoiceCenterMenuItem>) {

    /**
     * Invoked from every row's click, spacer rows included, since the listener is attached for all
     * view types.
     */
    private val itemClickListener: (Int, InvoiceCenterMenuItem) -> Unit = onItemClickListener

    /**
     * Called only for type 10 rows. The layout from RvItemViewHolder must hold the title view,
     * which is used without a null check, while the divider may be missing.
     */
    private fun bindItemView(view: View, invoiceCenterMenuItem: InvoiceCenterMenuItem, i: Int) {
        if (PatchProxy.proxy(arrayOf<Any>(view, invoiceCenterMenuItem, i), this, changeQuickRedirect, false, 15262, arrayOf<Class<*>?>(View::class.java, InvoiceCenterMenuItem::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }
        val textView = view.findViewById<TextView>(R.id.opay_paysub_item_title)
        // Visibility is set both ways because a recycled view may have been the last row before.
        val divider = view.findViewById<View>(R.id.divider_line)
        // Only the last row hides its divider. With 4 items,
        // position 3 hides it.
        if (itemCount - 1 == i) {
            // itemCount counts spacer rows too, so a titled row followed by a spacer keeps its
            // divider.
            divider?.visibility = View.GONE
        } else {
            divider?.visibility = View.VISIBLE
        }
        val title = invoiceCenterMenuItem.title
        // A null title leaves whatever text the recycled view last showed.
        if (title != null) {
            textView.text = title
        }
    }

    override fun getItemViewType(i: Int): Int {
        // A patch redirect may supply the view type in place of the lookup below.
        val result = PatchProxy.proxy(arrayOf<Any>(i), this, changeQuickRedirect, false, 15261, arrayOf<Class<*>?>(Int::class.javaPrimitiveType), Int::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Int
        }
        // Menu codes without a known view type fall back to 0.
        val num = SubscriptionFunctionCodes.functionCodes.get(getItem(i).menuCode)
        // A menuCode mapped to 10 makes a titled row. An unmapped code gives 0 and ends up as a
        // spacer.
        return if (num == null) 0 else num
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (PatchProxy.proxy(arrayOf<Any>(holder, i), this, changeQuickRedirect, false, 15260, arrayOf<Class<*>?>(RecyclerView.ViewHolder::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }
        val item = getItem(i)
        // Other view types skip title and divider binding but still get the call and click below.
        if (holder.itemViewType == 10) {
            bindItemView(holder.itemView, item, i)
        }
        // Runs for every row, whatever its view type, with the total count and this position.
        a_2.d(holder.itemView, a_2.a(itemCount, i))
        // Each bind attaches a fresh listener with a 500 ms interval. The item is captured at bind
        // time, while the view type is read when the click happens.
        holder.itemView.setOnClickListener(DebouncedClickListener(500L) {
            itemClickListener(holder.itemViewType, item)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val result = PatchProxy.proxy(arrayOf<Any>(parent, i), this, changeQuickRedirect, false, 15259, arrayOf<Class<*>?>(ViewGroup::class.java, Int::class.javaPrimitiveType), RecyclerView.ViewHolder::class.java)
        if (result.isSupported) {
            return result.result as RecyclerView.ViewHolder
        }
        // itemCount is read when the holder is created, not when it is bound. Type 0 and every
        // type other than 10 get a spacer.
        return if (i == 10) RvItemViewHolder.createViewHolder(parent, itemCount) else SpacerViewHolder.createViewHolder(parent)
    }

    companion object {
        /**
         * Passed to every PatchProxy.proxy call in this class.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
