/*
 * Shows UnsignedGoods items as RecyclerView rows with a logo, a product name and a success-time
 * and status line, and reports a tapped row's item to onPayTypeClick. ListAdapter takes each
 * submitted list and diffs it with the nested callback. onBindViewHolder fills a row through
 * bindGoods, then hands itemCount and position to a_2. Clicks are turned into items in
 * onItemClick, using the row's adapter position read when the tap happens.
 */
package paysub.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.subscription.model.response.UnsignedGoods
import subscription2.SubscriptionViewHolder

class UnsignedGoodsAdapter(
    private val onPayTypeClick: (UnsignedGoods) -> Unit,
) : ListAdapter<UnsignedGoods, RecyclerView.ViewHolder>(
        UnsignedGoodsDiffCallback(),
    ){
    /**
     * Because the same three fields decide identity and content, a change limited to other fields
     * such as renewProductName or businessLogoUrl causes no rebind, while a change to one of the
     * three replaces the row.
     */
    private class UnsignedGoodsDiffCallback : DiffUtil.ItemCallback<UnsignedGoods>() {
        // Both comparisons match on payment code, payment name and success time.
        override fun areItemsTheSame(
            oldItem: UnsignedGoods,
            newItem: UnsignedGoods,
        ): Boolean = isSameItem(oldItem, newItem)

        override fun areContentsTheSame(
            oldItem: UnsignedGoods,
            newItem: UnsignedGoods,
        ): Boolean = isSameContent(oldItem, newItem)

        fun isSameItem(oldItem: UnsignedGoods, newItem: UnsignedGoods): Boolean =
            oldItem.paymentCode == newItem.paymentCode &&
                    oldItem.paymentName == newItem.paymentName &&
                    oldItem.successTime == newItem.successTime

        fun isSameContent(oldItem: UnsignedGoods, newItem: UnsignedGoods): Boolean =
            oldItem.paymentCode == newItem.paymentCode &&
                    oldItem.paymentName == newItem.paymentName &&
                    oldItem.successTime == newItem.successTime
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindGoods(
        position: Int,
        itemView: View,
        notSignItem: UnsignedGoods,
    ) {
        val imageView: ImageView = itemView.findViewById(R.id.opay_paysub_subscribe_list_common_img)
        val titleView: TextView = itemView.findViewById(R.id.opay_paysub_subscribe_list_common_title)
        val descView: TextView = itemView.findViewById(R.id.opay_paysub_subscribe_list_common_desc)
        val layoutContainer: LinearLayout = itemView.findViewById(R.id.opay_paysub_subscribe_list)

        // Clearing before loading stops a reused row from showing the previous item's logo.
        val url = notSignItem.businessLogoUrl
        // The previous logo is cleared; a new one loads only for a non-null, non-empty URL, and
        // otherwise the fallback drawable is not applied either.
        imageView.setImageDrawable(null)
        if (url != null) {
            if (url.isNotEmpty()) {
                ImageLoader.loadRoundedImage(imageView, url, 5, R.drawable.opay_ft_pay_subscription_opay_paysub_bill_parnter_icon)
            }
        }

        titleView.text = notSignItem.renewProductName
        // Example: success time T and status S become T, a tab character, then S; a null field
        // appears as the text null.
        val stringBuilder = StringBuilder()
        stringBuilder.append(notSignItem.successTime)
        stringBuilder.append("\t")
        stringBuilder.append(notSignItem.statusDesc)
        descView.text = stringBuilder.toString()

        // The current adapter position of this row, and the item at that position, are looked up
        // only when the click happens.
        layoutContainer.setOnClickListener {
            // Reading the position here matters because the bound position can be outdated after
            // diffed updates move rows. Detached rows do nothing, and NO_POSITION, such as during
            // a pending removal, is ignored.
            val recyclerView = itemView.parent as? RecyclerView ?: return@setOnClickListener
            val currentPosition = recyclerView.getChildAdapterPosition(itemView)
            if (currentPosition != RecyclerView.NO_POSITION) {
                onItemClick(currentPosition, it)
            }
        }
    }


    private fun onItemClick(position: Int, view: View) {
        // position must be a current adapter position, as the click listener supplies, since
        // getItem reads the list held now.
        onPayTypeClick(this.getItem(position))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val payInfo: UnsignedGoods = getItem(position)
        bindGoods(position, itemView, payInfo)
        // Worked out again on each bind from itemCount and position, then given with the row view
        // to a_2.d.
        val roundType = a_2.a(itemCount, position)
        a_2.d(holder.itemView, roundType)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so all rows share one factory call, and itemCount is read at
        // creation time only.
        return SubscriptionViewHolder.createViewHolder(parent, itemCount)
    }
}
