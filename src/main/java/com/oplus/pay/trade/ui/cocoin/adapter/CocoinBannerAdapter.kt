/*
 * Shows a list of coin banners in a RecyclerView, each as an image that passes taps to a callback
 * supplied by the caller. The ListAdapter compares submitted lists with CoinBannerDiffCallback.
 * onCreateViewHolder inflates one banner layout, and onBindViewHolder looks up the item by its
 * position and sets up its image and click handler.
 */
package com.oplus.pay.trade.ui.cocoin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.marketing.model.response.CoinBannerInfo
import com.oplus.pay.marketing.model.response.Link

/**
 * Cocoin Banner 适配器
 *
 */
class CocoinBannerAdapter(private val clickListener: (CoinBannerInfo, Link) -> Unit) : ListAdapter<CoinBannerInfo, RecyclerView.ViewHolder>(CoinBannerDiffCallback()) {
    /**
     * Holds no view references of its own, so each bind looks up its views on itemView.
     */
    class CoinBannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun create(parent: ViewGroup) = CoinBannerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.opay_ft_trade_center_coin_adapter_banner, parent, false)
            )
        }
    }

    private fun bindBanner(view: View, position: Int) {
        // getItem reads from the list most recently submitted to the ListAdapter.
        val info = getItem(position)
        view.findViewById<ImageView>(R.id.coin_banner).apply {
            // The image loads only when bannerUrl is non-null.
            info.bannerUrl?.let {
                ImageLoader.loadPlaceholderImage(
                    this,
                    it,
                    0
                )
            }
            // 500ms 内的重复点击只响应一次
            setOnClickListener(DebouncedClickListener(500L) {
                // Banners without linkInfo still get a listener, but tapping them calls nothing.
                info.linkInfo?.let {
                    clickListener(info, it)
                }
            })
        }
    }

    /**
     * Every position gets the same holder layout, whatever the viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CoinBannerViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.let {
            bindBanner(it, position)
            com.coui.appcompat.cardlist.a_2.d(
                holder.itemView,
                com.coui.appcompat.cardlist.a_2.a(
                    itemCount,
                    position
                )
            )
        }
    }
}
