/*
 * Shows BindInfo entries as card rows in a RecyclerView list. BindInfoDiffCallback diffs the
 * submitted lists, and onCreateViewHolder inflates a non-recyclable ItemHolder. onBindViewHolder
 * fills the logo, the name and an optional detail line, then sets the click handler and the card
 * background. The detail text comes from the view model, using the account passed to the
 * constructor, and each click hands the bound BindInfo to clickListener.
 */
package com.oplus.pay.settings.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.COUICardListHelper
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.settings.net.model.BindInfo
import pay.bind.BindInfoViewModel

class ManagerAdapter(
    private val clickListener: ItemClickListener,
    private val viewModel: BindInfoViewModel,
    private val account: String?
): ListAdapter<BindInfo, ManagerAdapter.ItemHolder>(BindInfoDiffCallback()){

    class ItemHolder : RecyclerView.ViewHolder {
        /**
         * The constructor is private, so holders are only built through create, which applies the
         * inflate and recycle settings.
         */
        private constructor(view: View) : super(view)

        companion object {
            fun create(parent: ViewGroup): ItemHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_settings_layout_manager_item, parent, false)
                return ItemHolder(view).apply {
                    // Keeps RecyclerView from putting this holder into its pool of recycled views.
                    setIsRecyclable(false)
                }
            }
        }
    }

    class BindInfoDiffCallback : DiffUtil.ItemCallback<BindInfo>() {

        override fun areContentsTheSame(oldItem: BindInfo, newItem: BindInfo): Boolean {
            return oldItem.bindId == newItem.bindId
        }

        override fun areItemsTheSame(oldItem: BindInfo, newItem: BindInfo): Boolean {
            return oldItem == newItem
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = getItem(position)
        val ivImg = holder.itemView.findViewById<ImageView>(R.id.img_logo)
        try {
            ImageLoader.loadRoundedImage(
                ivImg,
                item.icon ?: "",
                5,
            )
        } catch (e: Exception) {
            // If the load call throws, the bank drawable is shown in place of the logo.
            ivImg.setImageResource(R.drawable.opay_ft_settings_sicon_bank)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.frontName
        // A null hint hides the detail line with GONE, so it takes no layout space. Otherwise the
        // text is set and the line is made visible.
        val bindTypeHint = viewModel.getBindAccount(account, item)
        holder.itemView.findViewById<TextView>(R.id.tv_detail).apply {
            if (bindTypeHint != null) {
                text = bindTypeHint
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        holder.itemView.setOnClickListener(DebouncedClickListener(500L) {
            clickListener.onItemClick(it, item)
        })

        // The background is chosen from the row's position relative to itemCount, so it depends on
        // the list size at the moment of binding.
        COUICardListHelper.setItemCardBackground(
            holder.itemView,
            COUICardListHelper.getPositionInGroup(itemCount, position)
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemHolder {
        return ItemHolder.create(parent)
    }
}
