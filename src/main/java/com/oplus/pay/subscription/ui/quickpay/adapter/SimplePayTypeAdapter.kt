/*
 * Binds a list of SupportPayment rows for a RecyclerView. Each bind picks an icon, sets the name,
 * shows any matching marketing text from the optional marketingResponse and reports its exposure,
 * and sets the sign button to call onPayTypeClick. onBindViewHolder first runs bindCommonView,
 * then passes the row view and the a_2.a value for its position to a_2.d. The same value also
 * decides whether the divider shows. Diffing looks only at paymentCode and paymentName.
 */
package com.oplus.pay.subscription.ui.quickpay.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.cardlist.a_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import app.util3.NightModeChecker
import pay.subscription.ui.SupportTypeViewHolder

/**
 * When marketingResponse is null, no row ever shows marketing text. sourcePage, or an empty string
 * when it is null, is sent as the token of each exposure trace.
 */
class SimplePayTypeAdapter(
    private val marketingResponse: PayTypeMarketingResponse?,
    private val sourcePage: String?,
    private val onPayTypeClick: (SupportPayment) -> Unit,
) :
    ListAdapter<SupportPayment, RecyclerView.ViewHolder>(SimplePayDiffCallback()) {

    @SuppressLint("ClickableViewAccessibility")
    private fun View.bindCommonView(index: Int, payment: SupportPayment) {
        val imgCommon =
            findViewById<ImageView>(R.id.opay_paysub_support_list_common_img)
        val commonTv = findViewById<TextView>(R.id.opay_paysub_support_list_common_paytype)
        val sign = findViewById<COUIButton>(R.id.opay_paysub_support_list_common_sign)
        val marketingDesc = findViewById<TextView>(R.id.opay_paysub_sub_rv_item_marketing_desc)

        // The divider is hidden only when a_2.a returns 3 or 4. Both branches set visibility, so a
        // recycled row never keeps the previous row's state.
        val positionType = a_2.a(itemCount, index)
        if (positionType == 3 || positionType == 4) {
            findViewById<View>(R.id.divider_line).visibility = View.GONE
        } else {
            findViewById<View>(R.id.divider_line).visibility = View.VISIBLE
        }
        // The dark icon is used only when imgPathDark is non-empty and night mode is on. With
        // imgPathDark empty, the default path loads even at night. If the chosen path is null, no
        // load is made.
        if (TextUtils.isEmpty(payment.imgPathDark)) {
            payment.imgPathDefault?.let {
                ImageLoader.loadRoundedImage(imgCommon, it, 5)
            }
        } else {
            if (NightModeChecker
                    .isNightMode(AppContext.getAppContext())
            ) {
                payment.imgPathDark?.let {
                    ImageLoader.loadRoundedImage(imgCommon, it, 5)
                }
            } else {
                payment.imgPathDefault?.let {
                    ImageLoader.loadRoundedImage(imgCommon, it, 5)
                }
            }
        }
        commonTv.text = payment.paymentName
        bindMarketingText(marketingDesc, payment)
        // Every tap calls onPayTypeClick, since this adapter has no enabled flag. The item passed
        // is the one bound to this row.
        sign.setOnClickListener {
            val itemData = payment
            onPayTypeClick(itemData)
        }
    }

    /**
     * Shows the marketText of the first freePwdTexts entry whose paymentCode matches the item's. A
     * null or empty list, no match, or empty text sets the view GONE.
     */
    private fun bindMarketingText(tvDesc: TextView, support: SupportPayment) {
        if (marketingResponse?.freePwdTexts.isNullOrEmpty()) {
            tvDesc.visibility = View.GONE
            return
        }
        // find stops at the first match, so when an entry is duplicated for one paymentCode, only
        // the earliest is used.
        val text = marketingResponse?.freePwdTexts?.find {
            it.paymentCode == support.paymentCode
        }
        val marketText = text?.marketText
        val trackId = text?.trackId

        if (marketText.isNullOrEmpty()) {
            tvDesc.visibility = View.GONE
            return
        }

        tvDesc.visibility = View.VISIBLE
        tvDesc.text = marketText

        // This runs on every bind that shows text, so a row scrolled back into view reports its
        // exposure again. A missing trackId is sent as empty.
        PayTypeListViewUseCase.traceTextExposure(
            reqpkg = "",
            token = sourcePage.orEmpty(),
            paytype = support.paymentCode.orEmpty(),
            text = marketText,
            trackId = trackId.orEmpty()
        )
    }


    /**
     * showType becomes the view type, but onCreateViewHolder builds every holder the same way.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).showType
    }

    /**
     * The a_2.a value depends on itemCount as well as position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.bindCommonView(position, getItem(position))
        a_2.d(
            holder.itemView,
            a_2.a(
                itemCount,
                position
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder factory receives itemCount as it is when the holder is created; viewType is
        // not used.
        return SupportTypeViewHolder.createViewHolder(parent, itemCount)
    }

    /**
     * Both checks compare only paymentCode and paymentName, so two items equal in those fields
     * count as the same and unchanged, whatever else differs.
     */
    private class SimplePayDiffCallback : DiffUtil.ItemCallback<SupportPayment>() {
        override fun areItemsTheSame(
            oldItem: SupportPayment,
            newItem: SupportPayment
        ): Boolean {
            return oldItem.paymentCode == newItem.paymentCode &&
                    oldItem.paymentName == newItem.paymentName
        }

        override fun areContentsTheSame(
            oldItem: SupportPayment,
            newItem: SupportPayment
        ): Boolean {
            return oldItem.paymentCode == newItem.paymentCode &&
                    oldItem.paymentName == newItem.paymentName
        }
    }

}
