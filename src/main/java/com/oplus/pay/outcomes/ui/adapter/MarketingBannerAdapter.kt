/*
 * Binds marketing banner items in a ListAdapter that diffs with MarketingParamsDiffCallback. Each
 * bind parses the item's templateContent JSON into a banner model, loads its image with a default
 * placeholder, and wires a debounced click that passes the item and its link to the constructor
 * callback. getItemViewType maps template codes to type codes, but onCreateViewHolder ignores the
 * type and always inflates a banner holder.
 */
package com.oplus.pay.outcomes.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BannerItemBinding
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.a_2
import com.google.gson.Gson
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.marketing.model.response.Link
import com.oplus.pay.marketing.model.response.MarketingBitType
import com.oplus.pay.marketing.model.response.MarketingTemplateContentBanner
import com.oplus.pay.outcomes.model.params.MarketingParams

/**
 * 模板配置 Adapter
 */
class MarketingBannerAdapter(
    private val clickListener: (params: MarketingParams, bannerLink: Link) -> Unit
) : ListAdapter<MarketingParams, RecyclerView.ViewHolder>(MarketingParamsDiffCallback()) {

    private fun initBanner(view: View, position: Int) {
        val item = getItem(position)
        // A new Gson instance parses the JSON on every bind, and the parsed banner is not kept
        // between binds.
        val banner = Gson().fromJson(item.templateContent, MarketingTemplateContentBanner::class.java)
        val ivBanner = view.findViewById<ImageView>(R.id.iv_banner)
        ImageLoader.loadPlaceholderImage(ivBanner, banner.bannerUrl, R.drawable.opay_ft_outcomes_outcome_banner_default)
        // The item and banner.linkInfo are captured when the view is bound, so a click delivers
        // the values from the most recent bind of this view.
        val listener = DebouncedClickListener(500) {
            clickListener.invoke(item, banner.linkInfo)
        }
        ivBanner.setOnClickListener(listener)
    }

    //计算需要展示的bit
    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)
        // Only the VOU and BANNER style ids are mapped, and any other template code gives -1.
        return when (data.templateCode) {
            MarketingBitType.VOU.styleId -> {
                MarketingBitType.VOU.code
            }

            MarketingBitType.BANNER.styleId -> {
                MarketingBitType.BANNER.code
            }

            else -> {
                -1
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        initBanner(view, position)
        a_2.d(holder.itemView, a_2.a(itemCount, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BannerViewHolder.create(parent)

    }

    class BannerViewHolder(binding: BannerItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        companion object BannerViewHolderFactory {
            fun create(parent: ViewGroup): BannerViewHolder {
                return BannerViewHolder(
                    BannerItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }
}
