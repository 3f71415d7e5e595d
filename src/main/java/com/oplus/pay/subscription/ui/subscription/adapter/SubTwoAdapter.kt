/*
 * Binds subscription and order menu entries into a RecyclerView list, and ListAdapter uses the
 * DiffUtil callback to update rows when a new list is submitted. Each item's menuCode is mapped to
 * a view type. Types 6 and 5 share one item holder, filled by one of two bind helpers, and any
 * other type gets a spacer holder. Binding also installs a debounced click that reports the view
 * type and the item to the constructor callback. It then sets horizontal margins that alternate by
 * position and are mirrored under right-to-left locales.
 */
package com.oplus.pay.subscription.ui.subscription.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.subscription.SubscriptionFunctionCodes
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem
import app.widget.DebouncedClickListener
import ralvinex.SubscribeAndOrderDiffCallback
import java.util.Locale
import subscription3.SpacerViewHolder
import subscription3.SubItemViewHolder

class SubTwoAdapter(
    private val onItemClickListener: (Int, SubscribeAndOrderMenuItem) -> Unit,
) : ListAdapter<SubscribeAndOrderMenuItem, RecyclerView.ViewHolder>(SubscribeAndOrderDiffCallback() as DiffUtil.ItemCallback<SubscribeAndOrderMenuItem>) {
    private val smallMargin: Int
    private val largeMargin: Int

    /**
     * Both margins are converted from 4dp and 16dp to pixels once, using the application context,
     * and are reused for every bound row.
     */
    init {
        smallMargin = DisplayUtil.dpToPx(AppContext.appContextHolder.getRequiredContext(), 4f)
        largeMargin = DisplayUtil.dpToPx(AppContext.appContextHolder.getRequiredContext(), 16f)
    }

    /**
     * A menuCode missing from the map falls back to type 0, which onCreateViewHolder turns into a
     * spacer.
     */
    override fun getItemViewType(i: Int): Int {
        return SubscriptionFunctionCodes.functionCodes[getItem(i).menuCode] ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = getItem(i)
        // The listener is replaced on every bind, so a recycled view reports the item it currently
        // shows rather than the one it first held.
        holder.itemView.setOnClickListener(DebouncedClickListener(500L) { onItemClickListener(holder.itemViewType, item) })
        // 6: subscription record, 5: order list
        when (holder.itemViewType) {
            6 -> holder.itemView.bindSubscriptionItem(item)
            5 -> holder.itemView.bindOrderItem(item)
        }
        val layoutParams = holder.itemView.layoutParams
        val marginParams = layoutParams as? ViewGroup.MarginLayoutParams

        // In left-to-right locales, even positions take the large margin on the left and odd
        // positions take it on the right. For example, position 2 gets 16dp left and 4dp right,
        // while under right-to-left the same position gets 4dp left and 16dp right.
        val (leftMargin, rightMargin) = if (isRtl()) {
            if (i % 2 == 0) {
                smallMargin to largeMargin
            } else {
                largeMargin to smallMargin
            }
        } else {
            if (i % 2 == 0) {
                largeMargin to smallMargin
            } else {
                smallMargin to largeMargin
            }
        }

        marginParams?.setMargins(leftMargin, 0, rightMargin, 0)

        marginParams?.let {
            it.setMargins(leftMargin, 0, rightMargin, 0)
            // Reassigning layoutParams makes the view request a new layout with the changed
            // margins.
            holder.itemView.layoutParams = it
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int,
    ): RecyclerView.ViewHolder {
        return when (i) {
            // itemCount is read when the holder is created, so it is the list size at that moment,
            // not at later binds.
            6, 5 -> SubItemViewHolder.createViewHolder(
                parent,
                itemCount
            )

            else -> SpacerViewHolder.createViewHolder(parent)
        }
    }

    private fun View.bindSubscriptionItem(item: SubscribeAndOrderMenuItem) {
        val titleTv = findViewById<TextView>(R.id.opay_paysub_item_title)
        val descTv = findViewById<TextView>(R.id.opay_paysub_item_desc)
        val imgIv = findViewById<ImageView>(R.id.opay_paysub_item_img)

        item.icon?.let {
            ImageLoader.loadRoundedImage(imgIv, it, 5)
        }
        item.title?.let {
            titleTv.text = it
        }
        // A null count and a count of "0" both show the not-yet-subscribed text. Any other value
        // is inserted into the subscribed-before string, and the description is made visible in
        // every case.
        item.num?.let {
            if (it.equals("0")) {
                descTv.text = descTv.context.getString(R.string.opay_paysub_no_subscribed_yet)
            } else {
                descTv.text = descTv.context.getString(R.string.opay_paysub_subscribed_before, it)
            }
            descTv.visibility = View.VISIBLE
        } ?: run {
            descTv.text = descTv.context.getString(R.string.opay_paysub_no_subscribed_yet)
            descTv.visibility = View.VISIBLE
        }
    }

    private fun View.bindOrderItem(item: SubscribeAndOrderMenuItem) {
        val titleTv = findViewById<TextView>(R.id.opay_paysub_item_title)
        val descTv = findViewById<TextView>(R.id.opay_paysub_item_desc)
        val imgIv = findViewById<ImageView>(R.id.opay_paysub_item_img)

        item.icon?.let {
            ImageLoader.loadRoundedImage(imgIv, it, 5)
        }
        // item.title only decides whether the title is set; the text shown is always the fixed
        // order string.
        item.title?.let {
            titleTv.text = titleTv.context.getString(R.string.opay_paysub_subscribed_order)
        }
        item.num?.let {
            descTv.visibility = View.VISIBLE
            // The count is parsed as an integer, and zero or less shows the no-orders text.
            // Otherwise the value picks the plural form and is also passed as the format argument,
            // so "3" selects the plural for 3. If num is null, the description is left as it was.
            if (it.toInt() < 1) {
                descTv.text = descTv.context.getString(R.string.opay_paysub_current_month_no_order_info)
            } else {
                descTv.text = descTv.context.getResources().getQuantityString(R.plurals.opay_paysub_subscribed_month_orders, it.toInt(), it)
            }
        }
    }

    private fun isRtl(): Boolean {
        // The direction comes from the default locale, not from the view's resolved layout
        // direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }
}
