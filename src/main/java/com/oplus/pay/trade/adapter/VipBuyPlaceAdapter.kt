/*
 * Shows voucher cards from a list of RtaVoucherInfo, diffed by RtaVoucherDiffCallback.
 * onCreateViewHolder picks one of three card layouts from the adapter's type and screenType.
 * onBindViewHolder is shared by all three: it finds views by id, anchors the card to the parent by
 * position, fills amount, unit and name from the item, and wires the rules icon. countryCode and
 * linkUrl only reach the rules dialog.
 */
package com.oplus.pay.trade.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.marketing.model.response.RtaVoucherInfo
import com.oplus.pay.trade.ui.DialogHelper
import com.oplus.pay.trade.utils.CurrencyUtils
import app.currency.CurrencyHelper
import app.binding.BuyPlaceFourBinding
import app.binding.VipBuyPlaceAcrossLayoutBinding
import app.binding.VipBuyPlaceLayoutBinding
import app.widget.DebouncedClickListener

/**
 * The constructor's type only selects the card layout; inside onBindViewHolder, type refers to the
 * item's own field.
 */
class VipBuyPlaceAdapter(
    val screenType: String = ScreenType.FULLSCREEN.type,
    private val type: Int = 3,
    private val linkUrl: String = "",
    private val countryCode: String = "",
) : ListAdapter<RtaVoucherInfo, RecyclerView.ViewHolder>(RtaVoucherDiffCallback()) {
    @SuppressLint("")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, dataPosition: Int) {
        // Returns at once when a patch handles the call; each method in this file opens with this
        // PatchProxy guard.
        if (PatchProxy.proxy(arrayOf(holder, dataPosition), this, changeQuickRedirect, false, 16165, arrayOf(RecyclerView.ViewHolder::class.java, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }
        // Views are looked up by these ids in whichever layout was inflated. The card and text
        // views are used without null checks, so each layout needs them, while icon is touched
        // only through ?.let.
        val layoutFour      = holder.itemView.findViewById<ConstraintLayout> (R.id.constraint_card)
        val tvAmount        = holder.itemView.findViewById<TextView>         (R.id.tvAmount)
        val tvUnit          = holder.itemView.findViewById<TextView>         (R.id.tvUnit)
        val tvTypeOrName    = holder.itemView.findViewById<TextView>         (R.id.tvTypeOrName)
        val icon            = holder.itemView.findViewById<ImageView>        (R.id.icon)
        val params = layoutFour.layoutParams as ConstraintLayout.LayoutParams
        // With itemCount 3, position 0 anchors only the start edge, position 2 only the end edge,
        // and position 1 both. With a single item, position 0 matches the first branch, so only
        // the start edge is anchored.
        when (dataPosition) {
            0 -> {
                params.startToStart = ConstraintSet.PARENT_ID
            }
            itemCount - 1 -> {
                params.endToEnd = ConstraintSet.PARENT_ID
            }
            else -> {
                params.startToStart = ConstraintSet.PARENT_ID
                params.endToEnd = ConstraintSet.PARENT_ID
            }
        }
        // Reassigning layoutParams makes the view lay out again with the changed constraints.
        layoutFour.layoutParams = params
        getItem(dataPosition).run {
            // unitValue records whether totalCutAmount was present, so the per-type amount below
            // runs only when it was null.
            var unitValue: Unit? = null
            // A total cut amount takes priority over the type: its parsed value goes into tvAmount
            // and tvUnit is cleared.
            totalCutAmount?.let {
                //返回整数部分
                val parseString = CurrencyHelper.parseAmount(it.toString())
                tvAmount.text = CurrencyUtils.formatNumber(parseString.toFloat()) + ""
                tvUnit.text = ""
                unitValue = Unit
            }
            if (unitValue == null) {
                val vouType = this?.type?.toInt()
                // Types 1, 2 and 8 show cutAmount. Every other type shows the ratio passed through
                // CurrencyHelper.divideScaled, or 0 when that returns null.
                if (vouType == 2 || vouType == 1 || vouType == 8) {
                    tvAmount.text = (CurrencyUtils.formatNumber(CurrencyHelper.parseAmount(this.cutAmount.toString()).toFloat())) + ""
                } else {
                    //折扣券展示折算金额并保留2位小数
                    tvAmount.text = (CurrencyUtils.formatNumber(CurrencyHelper.divideScaled(this.ratio.toString(), "", 2, 4)?.toFloat() ?: 0f)) + ""
                }
                // A count of 3 gives "3", while a null or 0 count leaves the unit empty.
                val unit = if ((this.count ?: 0) > 0) "${this.count}" else ""
                tvUnit.text = unit
            }
            // A non-empty name is shown as is. Otherwise types 1 to 4 pick a voucher label, and
            // any other or missing type gets the red packet label.
            tvTypeOrName.text = if (!this?.name.isNullOrEmpty()) {
                this?.name
            } else {
                val type = this?.type?.toInt()
                when (type) {
                    1 -> AppContext.getContext().getString(R.string.consume_vou)
                    2 -> AppContext.getContext().getString(R.string.deduction_vou)
                    3 -> AppContext.getContext().getString(R.string.discount_vou)
                    4 -> AppContext.getContext().getString(R.string.consume_and_discount_vou)
                    else -> AppContext.getContext().getString(R.string.vou_red_packet)
                }
            }
            // Only type 2 shows the icon and makes the card open the rules dialog. Other types
            // hide the icon and clear the listener, because a recycled holder would otherwise keep
            // the listener from an earlier type 2 card.
            icon?.let { rulesIcon ->
                if (this?.type?.toInt() == 2) {
                    rulesIcon.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener(DebouncedClickListener(500L) {
                        DialogHelper.showDeductionVouUsageRulesDialog(holder.itemView.context, rulesIcon, screenType, countryCode, linkUrl)
                    })
                } else {
                    rulesIcon.visibility = View.GONE
                    holder.itemView.setOnClickListener(null)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val result = PatchProxy.proxy(arrayOf(parent, viewType), this, changeQuickRedirect, false, 16166, arrayOf(ViewGroup::class.java, Int::class.javaPrimitiveType), RecyclerView.ViewHolder::class.java)
        if (result.isSupported) {
            return result.result as RecyclerView.ViewHolder
        }
        // Type 3, the default, uses the across-screen layout when screenType matches
        // ScreenType.ACROSSSCREEN.type and the plain layout otherwise. Any other type uses the
        // compact layout.
        if (type == 3) {
            return if (screenType == ScreenType.ACROSSSCREEN.type) {
                AcrossScreenViewHolder.create(parent)
            } else {
                PlainViewHolder.create(parent)
            }
        }
        return CompactViewHolder.create(parent)
    }

    /**
     * The constructor is private, so create is the only way to build a holder.
     */
    class PlainViewHolder private constructor(binding: VipBuyPlaceLayoutBinding) : RecyclerView.ViewHolder(binding.rootView) {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                val result = PatchProxy.proxy(arrayOf(parent), this, changeQuickRedirect, false, 16168, arrayOf(ViewGroup::class.java), RecyclerView.ViewHolder::class.java)
                if (result.isSupported) {
                    return result.result as RecyclerView.ViewHolder
                }
                // Inflates without attaching, since RecyclerView adds the item view to the parent
                // itself.
                val binding = VipBuyPlaceLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return PlainViewHolder(binding)
            }
        }
    }

    class CompactViewHolder private constructor(binding: BuyPlaceFourBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                val result = PatchProxy.proxy(arrayOf(parent), this, changeQuickRedirect, false, 16169, arrayOf(ViewGroup::class.java), RecyclerView.ViewHolder::class.java)
                if (result.isSupported) {
                    return result.result as RecyclerView.ViewHolder
                }
                val binding = BuyPlaceFourBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return CompactViewHolder(binding)
            }
        }
    }

    class AcrossScreenViewHolder private constructor(binding: VipBuyPlaceAcrossLayoutBinding) : RecyclerView.ViewHolder(binding.rootView) {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null

            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                val result = PatchProxy.proxy(arrayOf(parent), this, changeQuickRedirect, false, 16167, arrayOf(ViewGroup::class.java), RecyclerView.ViewHolder::class.java)
                if (result.isSupported) {
                    return result.result as RecyclerView.ViewHolder
                }
                val binding = VipBuyPlaceAcrossLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return AcrossScreenViewHolder(binding)
            }
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
