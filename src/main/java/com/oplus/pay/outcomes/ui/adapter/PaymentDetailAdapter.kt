/*
 * Feeds a COUIExpandableRecyclerView with a fixed three-group payment summary. Group 0 is the
 * product header, group 1 holds the discount rows as its children, and group 2 shows the payment
 * method. Group 1's own header is a zero-size, GONE view, so its rows sit directly under the
 * product header, whose discount line carries the expand indicator. Expansion is kept in
 * expandedStates, keyed by group position. The header reads entry 1 on every bind, while
 * setDiscountExpanded and animateDiscountExpanded update that entry and also push it to a header
 * holder already on screen.
 */
package com.oplus.pay.outcomes.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.coui.appcompat.expandable.COUIExpandableRecyclerView
import com.coui.appcompat.rotateview.COUIRotateView
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import app.paymentinfo.PaymentInfoFooter
import app.paymentinfo.PaymentInfoHeader
import app.paymentinfo.PaymentInfoItem
import app.currency.CurrencyHelper
import java.math.BigDecimal

/**
 * productInfo and paymentMethodInfo are fixed for the adapter's lifetime and may be null; a null
 * one leaves its group inflated but unbound. onDiscountClick runs when the non-zero discount line
 * is tapped.
 */
class PaymentDetailAdapter(
    private val context: Context,
    private val productInfo: PaymentInfoHeader?,
    private val paymentMethodInfo: PaymentInfoFooter?,
    private val onDiscountClick: (() -> Unit)?
) : COUIExpandableRecyclerView.b_2() {

    /**
     * Index is the group position. Null marks groups without children, and index 1 is the only
     * list that getChildrenCount and getChildItem read.
     */
    private val groups = mutableListOf<List<PaymentInfoItem>?>()
    /**
     * Entry 1 drives the discount indicator. It is written by the public setters and read on every
     * header bind, so the state survives view recycling.
     */
    private val expandedStates = HashMap<Int, Boolean>()
    private var details: List<PaymentInfoItem> = emptyList()
    /**
     * Needed to reach a bound header holder; while it is null, the expansion setters only store
     * state.
     */
    private var recyclerView: COUIExpandableRecyclerView? = null

    /**
     * Order matters: getGroupType and the view holders assume positions 0, 1 and 2 for the header,
     * the discounts and the footer.
     */
    init {
        // Product header group (not expandable)
        groups.add(null)
        // Discount group (expandable), filled by setDetails
        groups.add(emptyList())
        // Payment method footer
        groups.add(null)

        expandedStates[0] = false
        expandedStates[1] = false
        expandedStates[2] = false
    }

    /**
     * Every child belongs to group 1, so every child row gets a DiscountDetailViewHolder whatever
     * the viewType.
     */
    override fun a(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.opay_ft_outcomes_payment_detail_item,
            parent,
            false
        )
        return DiscountDetailViewHolder(itemView)
    }

    override fun h(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return when (viewType) {
            0 -> {
                val headerView = LayoutInflater.from(parent.context).inflate(
                    R.layout.opay_ft_outcomes_payment_header,
                    parent,
                    false
                )
                ProductHeaderViewHolder(headerView)
            }

            // Discount group header: zero size and GONE, so it takes no space and the discount
            // rows follow the product header directly.
            1 -> HiddenViewHolder(
                View(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(0, 0)
                    visibility = View.GONE
                }
            )

            2 -> {
                val footerView = LayoutInflater.from(parent.context).inflate(
                    R.layout.opay_ft_outcomes_payment_footer,
                    parent,
                    false
                )
                PaymentMethodViewHolder(footerView)
            }

            else -> EmptyViewHolder(
                View(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(0, 0)
                    visibility = View.GONE
                }
            )
        }
    }

    override fun g(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        holder: ViewHolder
    ) {
        // Only group 1 has children. getChildItem yields null for a bad index, and bindDiscount
        // then leaves the row as it was.
        if (groupPosition == 1) { // Discount group
            (holder as DiscountDetailViewHolder).bindDiscount(getChildItem(groupPosition, childPosition) as? PaymentInfoItem)
        }
    }

    override fun d(
        groupPosition: Int,
        isExpanded: Boolean,
        holder: ViewHolder
    ) {
        when (getGroupType(groupPosition)) {
            0 -> (holder as ProductHeaderViewHolder).bindProduct(productInfo, onDiscountClick)
            1 -> {
                val hiddenHolder = holder as HiddenViewHolder
                // A stored state takes precedence over the isExpanded passed in, keeping the value
                // set through the public setters.
                if (!expandedStates.containsKey(groupPosition)) {
                    expandedStates[groupPosition] = isExpanded
                }
                hiddenHolder.setExpanded(expandedStates[groupPosition] == true)
            }
            2 -> (holder as PaymentMethodViewHolder).bindPaymentMethod(paymentMethodInfo)
        }
    }

    override fun c(holder: ViewHolder?, position: Int) {
    }

    override fun f(holder: ViewHolder?, view: RecyclerView?) {
    }

    override fun getGroupCount(): Int = groups.size

    override fun getChildrenCount(groupPosition: Int): Int {
        return if (groupPosition == 1) {
            groups[groupPosition]?.size ?: 0
        } else {
            0
        }
    }

    /**
     * Returns null instead of throwing for any group other than 1, for a negative index, or for an
     * index past the end, e.g. childPosition 3 with two discounts.
     */
    fun getChildItem(groupPosition: Int, childPosition: Int): Any? {
        if (groupPosition != 1 || childPosition < 0) {
            return null
        }
        val group = groups[groupPosition]
        if (group == null || childPosition >= group.size) {
            return null
        }
        return group[childPosition]
    }

    /**
     * Child ids are the position alone; they stay distinct because group 1 is the only group with
     * children.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupTypeCount(): Int = 3

    /**
     * Every position beyond 1 maps to the footer type.
     */
    override fun getGroupType(groupPosition: Int): Int = when (groupPosition) {
        0 -> 0
        1 -> 1
        else -> 2
    }

    fun setRecyclerView(view: COUIExpandableRecyclerView?) {
        recyclerView = view
    }

    /**
     * Stores the state before touching the view so that a later bindProduct shows the same state.
     * Adapter position 0 is the product header because group 0 comes first and has no children. If
     * that holder is not attached, only the stored state changes.
     */
    fun setDiscountExpanded(expanded: Boolean, withAnimation: Boolean) {
        expandedStates[1] = expanded
        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(0)
        (viewHolder as? ProductHeaderViewHolder)?.setExpanded(expanded, withAnimation)
    }

    fun setDetails(details: List<PaymentInfoItem>) {
        this.details = details
        if (groups.size >= 2) {
            // Replacing index 1 is what makes getChildrenCount and getChildItem report the new
            // rows.
            groups[1] = details
            i()
        }
    }

    /**
     * Changes stored state only; no holder is updated here, so the header shows it on its next
     * bind.
     */
    fun setGroupExpanded(groupPosition: Int, expanded: Boolean) {
        if (expandedStates[groupPosition] != expanded) {
            expandedStates[groupPosition] = expanded
        }
    }

    /**
     * Same as setDiscountExpanded, except that the indicator's b always receives true as its
     * second argument.
     */
    fun animateDiscountExpanded(expanded: Boolean) {
        expandedStates[1] = expanded
        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(0)
        (viewHolder as? ProductHeaderViewHolder)?.animateExpanded(expanded)
    }

    inner class ProductHeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        private val productNameView: TextView = itemView.findViewById(R.id.tv_product_name)
        private val originalPriceView: TextView = itemView.findViewById(R.id.tv_original_price)
        private val discountHeaderView: View = itemView.findViewById(R.id.ll_discount_header)
        private val discountTitleView: TextView = itemView.findViewById(R.id.tv_discount_title)
        private val discountAmountView: TextView = itemView.findViewById(R.id.tv_discount_amount)
        private val descriptionLayout: LinearLayout = itemView.findViewById(R.id.layout_product_description)
        private val descriptionView: TextView = itemView.findViewById(R.id.tv_product_description_desc)
        private val expandIndicator: COUIRotateView = itemView.findViewById(R.id.expand_discount_indicator)

        //可组合商品信息
        private val combineLayout: LinearLayout = itemView.findViewById(R.id.combine_product_info_layout)
        //可组合商品名称
        private val combineGoodsNameView: TextView = combineLayout.findViewById(R.id.tv_combine_name)
        //可组合商品价格
        private val combineGoodsPriceView: TextView = combineLayout.findViewById(R.id.tv_combine_original_price)

        fun bindProduct(productInfo: PaymentInfoHeader?, onDiscountClick: (() -> Unit)?) {
            if (productInfo == null) return
            productNameView.text = productInfo.productName
            // A missing price is parsed as "0". In the China flavor the amount follows ¥ via
            // toPlainString; otherwise the currency symbol and a tab precede the BigDecimal's
            // toString.
            val amount = CurrencyHelper.parseAmount(productInfo.originalPrice ?: "0")
            originalPriceView.text = if (BizHelper.instance.isFlavorChina()) {
                "¥${amount.toPlainString()}"
            } else {
                "${productInfo.currencySymbol}\t$amount"
            }

            // A null name and an empty name both hide the combined-goods block.
            if (productInfo.combineGoodsName?.isNotEmpty() == true) {
                combineGoodsNameView.text = productInfo.combineGoodsName
                //价格前加货币符号和制表符
                val depositAmount = CurrencyHelper.parseAmount(productInfo.combineGoodsPrice ?: "0")
                val depositAmountStr = if (BizHelper.instance.isFlavorChina()) {
                    "¥${depositAmount.toPlainString()}"
                } else {
                    "${productInfo.currencySymbol}\t$depositAmount"
                }
                combineGoodsPriceView.text = depositAmountStr
                combineLayout.visibility = View.VISIBLE
            } else {
                combineLayout.visibility = View.GONE
            }

            val discount = CurrencyHelper.parseAmount(productInfo.totalDiscountAmount ?: "0")
            // compareTo ignores scale, so a parsed 0.00 counts as zero and hides the line, where
            // equals would not.
            val showDiscount = discount.compareTo(BigDecimal.ZERO) != 0
            // With a parsed 3.5, the China text is -¥3.5; elsewhere, with symbol $, it is -$, a
            // tab, then 3.5.
            val discountAmountText = if (BizHelper.instance.isFlavorChina()) {
                "-¥${discount.toPlainString()}"
            } else {
                "-${productInfo.currencySymbol}\t$discount"
            }
            PayLogUtil.logInfoWithTag("PaymentInfoAdapter", "showDiscountAmount:$discountAmountText")
            discountHeaderView.visibility = if (showDiscount) View.VISIBLE else View.GONE

            if (showDiscount) {
                discountTitleView.text = AppContext.getAppContext().getString(R.string.pay_result_discount_amount)
                discountAmountView.text = discountAmountText
                expandIndicator.visibility = View.VISIBLE
                // Re-applies the stored group 1 state with false as the second argument, so a
                // rebound header matches the current expansion.
                expandIndicator.b(expandedStates[1] == true, false)
                // The tap only invokes the callback; the adapter's own state changes only when one
                // of its setters is called.
                discountHeaderView.setOnClickListener { onDiscountClick?.invoke() }
                discountHeaderView.background = null
                discountHeaderView.isClickable = true
                discountHeaderView.isFocusable = true
            } else {
                // INVISIBLE keeps the indicator's space, although the whole header is already GONE
                // in this branch.
                expandIndicator.visibility = View.INVISIBLE
                discountHeaderView.setOnClickListener(null)
                discountHeaderView.isClickable = false
            }

            // Shown only for a non-empty description; otherwise the whole layout is GONE.
            if (productInfo?.signOrSignPayResultDesc?.isNotEmpty() == true) {
                descriptionLayout.visibility = View.VISIBLE
                descriptionView.text = productInfo.signOrSignPayResultDesc
            } else {
                descriptionLayout.visibility = View.GONE
            }


        }

        fun setExpanded(expanded: Boolean, withAnimation: Boolean) {
            expandIndicator.b(expanded, withAnimation)
        }

        fun animateExpanded(expanded: Boolean) {
            expandIndicator.b(expanded, true)
        }
    }

    inner class DiscountDetailViewHolder(itemView: View) : ViewHolder(itemView) {
        private val keyView: TextView = itemView.findViewById(R.id.tv_key)
        private val valueView: TextView = itemView.findViewById(R.id.tv_value)
        /**
         * Captured before any setTextColor call, so a recycled holder can restore the layout's
         * original colour when valueColor is null.
         */
        private val defaultValueColors = valueView.textColors

        fun bindDiscount(item: PaymentInfoItem?) {
            if (item == null) return
            keyView.text = item.key
            val amount = CurrencyHelper.parseAmount(item.value ?: "0")
            // Zero-value items still count as children but are hidden with GONE below, so they
            // take no space.
            val showItem = amount.compareTo(BigDecimal.ZERO) != 0
            val amountText = if (BizHelper.instance.isFlavorChina()) {
                "-¥${amount.toPlainString()}"
            } else {
                "-${item.currencySymbol}\t$amount"
            }
            PayLogUtil.logInfoWithTag("PaymentInfoAdapter", "DiscountDetailItemViewHolder#showDiscountAmount:$amountText")

            valueView.text = amountText
            // valueColor is passed to ContextCompat.getColor as a color resource id. When it is
            // null, the layout's default text color is restored.
            item.valueColor?.let {
                valueView.setTextColor(ContextCompat.getColor(context, it))
            } ?: valueView.setTextColor(defaultValueColors)
            itemView.visibility = if (showItem) View.VISIBLE else View.GONE
        }
    }

    inner class PaymentMethodViewHolder(itemView: View) : ViewHolder(itemView) {
        private val labelView: TextView = itemView.findViewById(R.id.tv_payment_method_label)
        private val valueView: TextView = itemView.findViewById(R.id.tv_payment_method)

        fun bindPaymentMethod(paymentMethod: PaymentInfoFooter?) {
            if (paymentMethod == null) return
            // The label is reset on each bind; a null footer leaves both views as inflated.
            labelView.text = AppContext.getAppContext().getString(R.string.pay_result_payment_method)
            valueView.text = paymentMethod.paymentMethod
        }
    }

    /**
     * Bound for group 1. setExpanded does nothing because the indicator lives in the product
     * header.
     */
    inner class HiddenViewHolder(itemView: View) : ViewHolder(itemView) {
        fun setExpanded(expanded: Boolean) {
            // No-op for the hidden discount group.
        }
    }

    inner class EmptyViewHolder(itemView: View) : ViewHolder(itemView)
}
