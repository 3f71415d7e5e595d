/*
 * Binds SupportPayment rows into a RecyclerView. Each bind chooses the night or default icon, sets
 * the name, shows matched marketing text and traces it, and attaches a debounced tap on the sign
 * button that calls onPayTypeClick. All rows share the clickEnabled flag: setClickEnabled stores
 * it and calls notifyDataSetChanged, so every row is rebound and its listeners are swapped.
 * onBindViewHolder binds the row, then calls a_2.d with the a_2.a value for the position; that
 * value also decides the divider.
 */
package com.oplus.pay.subscription.ui.quickpay.adapter

import android.annotation.SuppressLint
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
import app.widget.DebouncedClickListener
import app.util3.NightModeChecker
import pay.subscription.ui.SupportTypeViewHolder

/**
 * The constructor takes sourcePage before marketingResponse. A null marketingResponse means no
 * marketing text is ever shown.
 */
class SupportPayTypeAdapter(
    private val sourcePage: String?,
    private val marketingResponse: PayTypeMarketingResponse?,
    private val onPayTypeClick: (SupportPayment) -> Unit
) :
    ListAdapter<SupportPayment, RecyclerView.ViewHolder>(SupportPayDiffCallback()) {

    /**
     * Read on every bind; it changes only through setClickEnabled, which forces the rebind that
     * applies it.
     */
    private var clickEnabled = true

    @SuppressLint("ClickableViewAccessibility")
    private fun View.bindCommonView(index: Int, payment: SupportPayment) {
        val imgCommon = findViewById<ImageView>(R.id.opay_paysub_support_list_common_img)
        val commonTv = findViewById<TextView>(R.id.opay_paysub_support_list_common_paytype)
        val sign = findViewById<COUIButton>(R.id.opay_paysub_support_list_common_sign)
        val marketingDesc = findViewById<TextView>(R.id.opay_paysub_sub_rv_item_marketing_desc)

        // The divider is hidden only for a_2.a values 3 and 4. Both branches set visibility, so
        // recycled rows are reset.
        val positionType = a_2.a(itemCount, index)
        if (positionType == 3 || positionType == 4) {
            findViewById<View>(R.id.divider_line).visibility = View.GONE
        } else {
            findViewById<View>(R.id.divider_line).visibility = View.VISIBLE
        }

        // The choice depends on night mode alone, with no fallback. A null imgPathDark at night,
        // or a null imgPathDefault by day, loads nothing.
        if (NightModeChecker.isNightMode(AppContext.getAppContext())) {
            payment.imgPathDark?.let {
                ImageLoader.loadRoundedImage(imgCommon, it, 5)
            }
        } else {
            payment.imgPathDefault?.let {
                ImageLoader.loadRoundedImage(imgCommon, it, 5)
            }
        }
        commonTv.text = payment.paymentName
        bindMarketingText(marketingDesc, payment)
        //控制点击，关闭时拦截触摸事件
        if (clickEnabled) {
            // The touch listener is cleared, so a row that was earlier disabled takes taps again.
            // Each tap passes the item bound to this row.
            sign.setOnClickListener(
                DebouncedClickListener(
                    1500L
                ) {
                    // The item bound to this row is passed when tapped.
                    onPayTypeClick(payment)
                }
            )
            sign.setOnTouchListener(null)
        } else {
            // Returning true consumes every touch, and removing the click listener means no tap
            // can reach onPayTypeClick.
            sign.setOnTouchListener { _, _ -> true }
            sign.setOnClickListener(null)
        }

    }

    /**
     * Shows the marketText of the first freePwdTexts entry with a matching paymentCode. A null or
     * empty list, no match, or empty text sets the view GONE.
     */
    private fun bindMarketingText(tvDesc: TextView, support: SupportPayment) {
        if (marketingResponse?.freePwdTexts.isNullOrEmpty()) {
            tvDesc.visibility = View.GONE
            return
        }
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

        // traceTextClick is called here, at bind time, for every row that shows text, not from the
        // tap handler. A missing trackId or paymentCode is sent as empty.
        PayTypeListViewUseCase.traceTextClick(
            reqpkg = "",
            token = sourcePage.orEmpty(),
            paytype = support.paymentCode.orEmpty(),
            text = marketText,
            trackId = trackId.orEmpty()
        )
    }

    /**
     * showType becomes the view type; onCreateViewHolder does not use it.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).showType
    }

    fun setClickEnabled(enabled: Boolean) {
        clickEnabled = enabled
        // Rebinding every row is what applies the new flag to listeners already attached. Rows not
        // rebound would keep their old listeners.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.bindCommonView(position, getItem(position))
        // The a_2.a value depends on itemCount as well as position.
        a_2.d(
            holder.itemView,
            a_2.a(
                itemCount,
                position
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder factory receives itemCount as it is when the holder is created.
        return SupportTypeViewHolder.createViewHolder(parent, itemCount)
    }

    /**
     * Only paymentCode and paymentName are compared, so changes to icons, showType or other fields
     * do not count as a change.
     */
    private class SupportPayDiffCallback : DiffUtil.ItemCallback<SupportPayment>() {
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
