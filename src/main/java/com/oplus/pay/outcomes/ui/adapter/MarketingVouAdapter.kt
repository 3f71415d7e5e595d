/*
 * Binds voucher items in a ListAdapter. Each bind parses the item's templateContent JSON, fills
 * the icon, title and subtitle, and sets the claim button's text and enabled state from the item's
 * status. A debounced button click reports the holder's adapter position and the voucher's success
 * toast to the constructor callback. Holders are created non-recyclable and carry the item count
 * from their creation time, which VouViewHolder.a() uses as a fallback when it has no bound
 * adapter.
 */
package com.oplus.pay.outcomes.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.cardlist.a_2
import com.google.gson.Gson
import app.ui.binding.VoucherItemBinding
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.marketing.model.response.MarketingBitType
import com.oplus.pay.marketing.model.response.MarketingBitVouStatue
import com.oplus.pay.marketing.model.response.MarketingTemplateContentVou
import com.oplus.pay.outcomes.model.params.MarketingParams

/**
 * 模板配置 Adapter
 */
class MarketingVouAdapter(
    private val clickListener: ((receivePosition: Int, successToast: String) -> Unit),
) : ListAdapter<MarketingParams, RecyclerView.ViewHolder>(MarketingVouDiffCallback()) {

    private fun initVou(view: View, position: Int) {
        val data = getItem(position)
        val voucher = Gson().fromJson(data.templateContent, MarketingTemplateContentVou::class.java)
        val iconIv = view.findViewById<ImageView>(R.id.iv_icon)
        val titleTv = view.findViewById<TextView>(R.id.tv_title)
        val subTitleTv = view.findViewById<TextView>(R.id.tv_sub_title)
        val btnClick = view.findViewById<COUIButton>(R.id.btn_click)
        // A null voucher icon URL is passed as an empty string, together with the placeholder
        // drawable.
        ImageLoader.loadPlaceholderImage(iconIv, voucher?.iconUrl
            ?: "", R.drawable.opay_ft_outcomes_outcomes_marketingbit_vou_icon)
        titleTv.text = voucher.title
        subTitleTv.text = voucher.subTitle
        val status = data.status
        // DEFAULT and RETRY show the receive label, UNAVAILABLE shows it disabled, and RECEIVED
        // shows the received label disabled. Any other status leaves the button's text and enabled
        // state as they were.
        if (status == MarketingBitVouStatue.DEFAULT.statue || status == MarketingBitVouStatue.RETRY.statue) {
            btnClick.text = view.context.resources.getString(R.string.trade_center_vou_receive)
        } else if (status == MarketingBitVouStatue.UNAVAILABLE.statue) {
            btnClick.isEnabled = false
            btnClick.text = view.context.resources.getString(R.string.trade_center_vou_receive)
        } else if (status == MarketingBitVouStatue.RECEIVED.statue) {
            btnClick.text = view.context.resources.getString(R.string.pay_result_marketing_vou_received)
            btnClick.isEnabled = false
        }
        // The holder's current position is reported, with a fallback when the voucher has no
        // success toast.
        val listener = DebouncedClickListener(500) {
            // If the view is detached or its parent is not a RecyclerView, the bind-time position
            // is used. A result of NO_POSITION (-1), for example for an item removed before the
            // next layout, sends no callback.
            val current = (view.parent as? RecyclerView)?.getChildViewHolder(view)?.bindingAdapterPosition
                ?: position
            if (current != RecyclerView.NO_POSITION) {
                clickListener.invoke(current, voucher.successToast
                    ?: "")
            }
        }
        btnClick.setOnClickListener(listener)
    }

    //计算需要展示的bit
    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)
        // Only the VOU and BANNER style ids map to a type code, and others give -1.
        // onCreateViewHolder does not read the type.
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
        initVou(view, position)
        a_2.d(holder.itemView, a_2.a(itemCount, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The itemCount at creation time is stored in the holder's position field.
        return VouViewHolder.create(itemCount, parent)
    }

    class VouViewHolder(private var position: Int, binding: VoucherItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {

        companion object VouViewHolderFactory {
            fun create(itemCount: Int, parent: ViewGroup): VouViewHolder {
                return VouViewHolder(itemCount,
                    VoucherItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                ).apply {
                    // A non-recyclable holder is not put back into the recycled view pool when it
                    // leaves the screen.
                    setIsRecyclable(false)
                }
            }
        }

        private val itemWidth: Int
        private val itemHeight: Int

        /**
         * Sizes are converted once per holder from 84dp and 32dp using the application context, so
         * g() and c() return fixed pixel values.
         */
        init {
            val appContext = AppContext.requiredContext
            itemWidth = DisplayUtil.dpToPx(appContext, 84f)
            itemHeight = DisplayUtil.dpToPx(appContext, 32f)
        }

        override fun g(): Int {
            return itemWidth
        }

        override fun c(): Int {
            return itemHeight
        }

        override fun a(): Boolean {
            // count holds the current item count here, so the last row returns false. For example, with
            // 3 items, row 2 returns false.
            val count = bindingAdapter?.itemCount ?: position
            if (count - 1 == bindingAdapterPosition) {
                return false
            }
            // Outside the last row, a card-list item view gives true only when a_2.a yields 1 or 2
            // for this count and position. Any other kind of item view gives true.
            return if (itemView is COUICardListSelectedItemLayout) {
                val position = a_2.a(
                    count,
                    bindingAdapterPosition
                )
                position == 1 || position == 2
            } else {
                true
            }
        }
    }
}
