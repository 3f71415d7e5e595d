/*
 * Lists PrivacyData titles as card rows and reports each tap to the itemClick callback with the
 * item and its adapter position. ListAdapter diffs lists by title for identity and by equality for
 * content. onCreateViewHolder builds a non-recyclable ProductHolder, which also implements
 * COUIRecyclerView.c_2, and onBindViewHolder sets the title, the click handler and the card
 * background. Each ProductHolder keeps the itemCount seen when it was created and uses it in a()
 * when it has no binding adapter.
 */
package com.oplus.pay.settings.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.COUICardListHelper
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import databinding.PrivacyItemBinding
import privacy.PrivacyData

class PrivacyListAdapter(
    val itemClick: (PrivacyData, Int) -> Unit
) : ListAdapter<PrivacyData, RecyclerView.ViewHolder>(ProductDiffCallback()) {

    private fun initProductView (view: View, payInfo: PrivacyData, position: Int) {
        view.findViewById<TextView>(R.id.title).text = payInfo.title
        // The click reports the row's current adapter position, falling back to the bind-time one.
        view.setOnClickListener (DebouncedClickListener(500L) {
                    val current = (view.parent as? RecyclerView)?.getChildAdapterPosition(view)
                    itemClick(payInfo, current?.takeIf { it != RecyclerView.NO_POSITION } ?: position)
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        initProductView(holder.itemView, getItem(position), position)
        COUICardListHelper.setItemCardBackground(
            holder.itemView,
            COUICardListHelper.getPositionInGroup(itemCount, position)
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // itemCount is passed as ProductHolder's position argument, so each holder stores the list
        // size at creation rather than a row index.
        return ProductHolder.create(itemCount, parent)
    }

    class ProductHolder private constructor(
        private val position: Int,
        binding: PrivacyItemBinding
    ) : RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {

        companion object {
            /**
             * Converted from 32dp to pixels once, when the companion is first used, and returned
             * by both c() and g().
             */
            private val dividerInset = DisplayUtil.dpToPx(AppContext.getAppContext(), 32f)

            fun create(
                position: Int,
                parent: ViewGroup
            ): RecyclerView.ViewHolder {
                val binding = PrivacyItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ProductHolder(position, binding).apply {
                    setIsRecyclable(false)
                }
            }
        }

        /**
         * Example: with 4 items in the adapter, the row at adapter position 3 returns false. Other
         * rows fall through to the card check or to true.
         */
        override fun a(): Boolean {
            // With no binding adapter, the count stored at creation is used instead. For example,
            // a holder created when the list had 5 items treats index 4 as the last row.
            val count = bindingAdapter?.itemCount ?: position
            // This also matches when the count is 0 and bindingAdapterPosition is NO_POSITION
            // (-1).
            if (count - 1 == bindingAdapterPosition) {
                return false
            }
            if (itemView is COUICardListSelectedItemLayout) {
                val topFlag = COUICardListHelper.getPositionInGroup(count, bindingAdapterPosition)
                // only these card positions in the group get a divider
                return topFlag == 1 || topFlag == 2
            }
            return true
        }

        override fun c(): Int {
            return dividerInset
        }

        override fun g(): Int {
            return dividerInset
        }
    }

    class ProductDiffCallback : DiffUtil.ItemCallback<PrivacyData>() {
        override fun areContentsTheSame(oldItem: PrivacyData, newItem: PrivacyData): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: PrivacyData, newItem: PrivacyData): Boolean {
            // Rows with the same title count as one item, so a changed title is seen as a removal
            // plus an insertion. A change in other fields, with the title unchanged, rebinds the
            // row in place through areContentsTheSame.
            return oldItem.title == newItem.title
        }

    }
}
