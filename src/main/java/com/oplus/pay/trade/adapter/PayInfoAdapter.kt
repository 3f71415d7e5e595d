/*
 * Renders a list of PayInfo rows in a RecyclerView, picking a row layout from each item's
 * PayInfoType and from the useLargeLayout flag fixed at construction. getItemViewType turns each
 * item into its type code. onCreateViewHolder inflates one of four holder classes for that code.
 * onBindViewHolder sends the row to a per-type bind method and then passes the row view and
 * a_2.a(itemCount, position) to a_2.d. Row clicks, detail-dialog requests, the coupon count and
 * whether discount rows are hidden all come from constructor lambdas, so that state stays with the
 * caller and the adapter only reads it while binding.
 */
package com.oplus.pay.trade.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import app.binding.PayInfoItemBinding
import app.binding.PayinfoAcrossItemClickBinding
import app.binding.PayinfoAcrossItemNoclickBinding
import app.binding.PayinfoItemClickBinding
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.cardlist.a_2
import com.coui.appcompat.reddot.COUIHintRedDot
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.trade.utils.PayInfo
import com.oplus.pay.trade.utils.PayInfoType

/**
 * itemClick fires on row clicks for BALANCE, CREDIT and CONPOU rows only. The two dialog callbacks
 * receive the small icon view that was tapped. getCouponUseNumber and
 * shouldHideDiscountTemporarily are called again on every bind of their row type, so a rebind
 * picks up new values. useLargeLayout picks the "across" layouts for every holder this adapter
 * creates.
 */
class PayInfoAdapter(
    val itemClick: (PayInfo) -> Unit,
    val showBalanceDetailDialog: (View) -> Unit,
    val showCreditDetailDialog: (View) -> Unit,
    private val getCouponUseNumber: () -> Int,
    private val useLargeLayout: Boolean,
    private val shouldHideDiscountTemporarily: () -> Boolean = { false }
) : ListAdapter<PayInfo, RecyclerView.ViewHolder>(PayInfoDiffCallback()) {

    companion object {
        /**
         * The value is in dp, and each holder turns it into pixels with the app context. Top and
         * bottom spacing both use this one value.
         */
        private const val CARD_TOP_BOTTOM_PADDING = 32.0f
    }

    // This is the compact holder for PRODUCT, PRICE, ATTACH and DISCOUNT rows. The other three
    // holders repeat the same divider and spacing code and differ only in the binding they
    // inflate.
    class InfoViewHolder private constructor(itemCount: Int, binding: PayInfoItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {
        /**
         * This field is only assigned in init, from the adapter's item count at the moment the
         * holder was created.
         */
        private var itemCount = 0
        private val spacingTop: Int
        private val spacingBottom: Int

        init {
            this.itemCount = itemCount
            // The pixel value is computed once per holder, when the holder is built, not on each
            // bind.
            this.spacingTop = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
            this.spacingBottom = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
        }

        /**
         * Returns false for the holder at the last position. Example: with itemCount 4, position 3
         * gives false. When the root is a COUICardListSelectedItemLayout, it returns true only
         * when a_2.a(itemCount, position) yields 1 or 2. Any other root returns true.
         */
        override fun a(): Boolean {
            if (this.itemCount - 1 == this.bindingAdapterPosition) {
                return false
            }
            // 卡片分组中只有部分位置绘制分割线
            if (itemView is COUICardListSelectedItemLayout) {
                val positionInGroup = a_2.a(this.itemCount, this.bindingAdapterPosition)
                return positionInGroup == 1 || positionInGroup == 2
            }
            return true
        }

        /**
         * c() returns the bottom spacing and g() returns the top spacing. Both are the same pixel
         * value converted from CARD_TOP_BOTTOM_PADDING.
         */
        override fun c(): Int {
            return this.spacingBottom
        }

        override fun g(): Int {
            return this.spacingTop
        }

        override fun d(): View? {
            return i_2.b(this)
        }

        override fun e(): View? {
            return i_2.d(this)
        }

        companion object {
            /**
             * Inflates with attachToParent false, so that RecyclerView can add the view itself.
             */
            fun create(itemCount: Int, parent: ViewGroup): RecyclerView.ViewHolder {
                val binding = PayInfoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val viewHolder = InfoViewHolder(itemCount, binding)
                // Once this is set, RecyclerView will not put this holder back in its pool for
                // another position, so each holder keeps the itemCount it was built with.
                viewHolder.setIsRecyclable(false)
                return viewHolder
            }
        }
    }


    // This holder replaces InfoViewHolder for the four info row types when useLargeLayout is true.
    // Its itemView is binding.rootView of the across no-click layout.
    class LargeInfoViewHolder private constructor(itemCount: Int, binding: PayinfoAcrossItemNoclickBinding) :
        RecyclerView.ViewHolder(binding.rootView), COUIRecyclerView.c_2 {
        private var itemCount = 0
        private val spacingTop: Int
        private val spacingBottom: Int

        init {
            this.itemCount = itemCount
            this.spacingTop = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
            this.spacingBottom = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
        }

        /**
         * Uses the same rule as InfoViewHolder.a(): false at the last position, and inside a
         * card-list root true only when a_2.a returns 1 or 2.
         */
        override fun a(): Boolean {
            if (this.itemCount - 1 == this.bindingAdapterPosition) {
                return false
            }
            // 卡片分组中只有部分位置绘制分割线
            if (itemView is COUICardListSelectedItemLayout) {
                val positionInGroup = a_2.a(this.itemCount, this.bindingAdapterPosition)
                return positionInGroup == 1 || positionInGroup == 2
            }
            return true
        }

        override fun c(): Int {
            return this.spacingBottom
        }

        override fun g(): Int {
            return this.spacingTop
        }

        override fun d(): View? {
            return i_2.b(this)
        }

        override fun e(): View? {
            return i_2.d(this)
        }

        companion object {
            /**
             * Set as non-recyclable for the same reason as the other holders.
             */
            fun create(itemCount: Int, parent: ViewGroup): RecyclerView.ViewHolder {
                val binding = PayinfoAcrossItemNoclickBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val viewHolder = LargeInfoViewHolder(itemCount, binding)
                viewHolder.setIsRecyclable(false)
                return viewHolder
            }
        }
    }

    // This holder is used for BALANCE, CREDIT and CONPOU rows when useLargeLayout is true. Its
    // layout has to supply the ids that those bind methods look up.
    class LargeBalanceViewHolder private constructor(itemCount: Int, binding: PayinfoAcrossItemClickBinding) :
        RecyclerView.ViewHolder(binding.rootView), COUIRecyclerView.c_2 {
        private var itemCount = 0
        private val spacingTop: Int
        private val spacingBottom: Int

        init {
            this.itemCount = itemCount
            this.spacingTop = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
            this.spacingBottom = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
        }

        /**
         * Uses the same divider rule as the other holders, based on the itemCount stored when the
         * holder was created.
         */
        override fun a(): Boolean {
            if (itemCount - 1 == this.bindingAdapterPosition) {
                return false
            }
            // 卡片分组中只有部分位置绘制分割线
            if (itemView is COUICardListSelectedItemLayout) {
                val positionInGroup = a_2.a(itemCount, this.bindingAdapterPosition)
                return positionInGroup == 1 || positionInGroup == 2
            }
            return true
        }

        override fun c(): Int {
            return this.spacingBottom
        }

        override fun g(): Int {
            return this.spacingTop
        }

        override fun d(): View? {
            return i_2.b(this)
        }

        override fun e(): View? {
            return i_2.d(this)
        }

        companion object {
            fun create(itemCount: Int, parent: ViewGroup): RecyclerView.ViewHolder {
                val binding = PayinfoAcrossItemClickBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val viewHolder = LargeBalanceViewHolder(itemCount, binding)
                viewHolder.setIsRecyclable(false)
                return viewHolder
            }
        }
    }


    // This is the compact holder for BALANCE, CREDIT and CONPOU rows. The bind methods expect
    // R.id.icon_i and R.id.item_arrow, or R.id.img_point for coupons.
    class BalanceViewHolder private constructor(itemCount: Int, binding: PayinfoItemClickBinding) :
        RecyclerView.ViewHolder(binding.rootView), COUIRecyclerView.c_2 {
        private var itemCount = 0
        private val spacingTop: Int
        private val spacingBottom: Int

        init {
            this.itemCount = itemCount
            this.spacingTop = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
            this.spacingBottom = DisplayUtil.dpToPx(AppRuntime.getAppContext(), CARD_TOP_BOTTOM_PADDING)
        }

        /**
         * Uses the same divider rule as the other holders.
         */
        override fun a(): Boolean {
            if (itemCount - 1 == this.bindingAdapterPosition) {
                return false
            }
            // 卡片分组中只有部分位置绘制分割线
            if (itemView is COUICardListSelectedItemLayout) {
                val positionInGroup = a_2.a(itemCount, this.bindingAdapterPosition)
                return positionInGroup == 1 || positionInGroup == 2
            }
            return true
        }

        override fun c(): Int {
            return this.spacingBottom
        }

        override fun g(): Int {
            return this.spacingTop
        }

        override fun d(): View? {
            return i_2.b(this)
        }

        override fun e(): View? {
            return i_2.d(this)
        }

        companion object {
            fun create(itemCount: Int, parent: ViewGroup): RecyclerView.ViewHolder {
                val binding = PayinfoItemClickBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val viewHolder = BalanceViewHolder(itemCount, binding)
                viewHolder.setIsRecyclable(false)
                return viewHolder
            }
        }
    }

    // Two items count as the same item only when both title and desc match. So a changed desc is
    // seen as a removal plus an insertion, not an in-place change.
    class PayInfoDiffCallback : DiffUtil.ItemCallback<PayInfo>() {
        override fun areItemsTheSame(oldItem: PayInfo, newItem: PayInfo): Boolean {
            return (oldItem.title == newItem.title && oldItem.desc == newItem.desc)
        }

        override fun areContentsTheSame(oldItem: PayInfo, newItem: PayInfo): Boolean {
            // Uses PayInfo equality. Since title and desc already matched, only the other fields
            // can make this return false.
            return (oldItem == newItem)
        }
    }

    // The returned code is what onCreateViewHolder and onBindViewHolder compare against the
    // PayInfoType constants.
    override fun getItemViewType(position: Int): Int {
        return getItem(position).payInfoType.type
    }

    // Each holder receives the adapter's item count at creation time, which its divider rule then
    // uses. PRODUCT, PRICE, ATTACH and DISCOUNT get info holders. BALANCE, CREDIT and CONPOU get
    // balance holders.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        if (viewType == PayInfoType.PRODUCT.type) {
            viewHolder = if (useLargeLayout) {
                LargeInfoViewHolder.create(itemCount, parent)
            } else {
                InfoViewHolder.create(itemCount, parent)
            }
        } else if (viewType == PayInfoType.PRICE.type) {
            viewHolder = if (useLargeLayout) {
                LargeInfoViewHolder.create(itemCount, parent)
            } else {
                InfoViewHolder.create(itemCount, parent)
            }
        } else if (viewType == PayInfoType.ATTACH.type) {
            viewHolder = if (useLargeLayout) {
                LargeInfoViewHolder.create(itemCount, parent)
            } else {
                InfoViewHolder.create(itemCount, parent)
            }
        } else if (viewType == PayInfoType.DISCOUNT.type) {
            viewHolder = if (useLargeLayout) {
                LargeInfoViewHolder.create(itemCount, parent)
            } else {
                InfoViewHolder.create(itemCount, parent)
            }
        } else if (viewType == PayInfoType.BALANCE.type) {
            viewHolder = if (useLargeLayout) {
                LargeBalanceViewHolder.create(itemCount, parent)
            } else {
                BalanceViewHolder.create(itemCount, parent)
            }
        } else if (viewType == PayInfoType.CREDIT.type) {
            viewHolder = if (useLargeLayout) {
                LargeBalanceViewHolder.create(itemCount, parent)
            } else {
                BalanceViewHolder.create(itemCount, parent)
            }
        } else if (viewType == PayInfoType.CONPOU.type) {
            viewHolder = if (useLargeLayout) {
                LargeBalanceViewHolder.create(itemCount, parent)
            } else {
                BalanceViewHolder.create(itemCount, parent)
            }
        }
        // A viewType that matches none of the seven branches leaves viewHolder null, and the !!
        // then throws NullPointerException.
        return viewHolder!!
    }

    // Dispatches on holder.itemViewType to the bind method for that type. Unmatched types skip
    // binding but still reach the a_2.d call.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == PayInfoType.PRODUCT.type) {
            bindProductItem(holder.itemView, getItem(position))
        } else if (holder.itemViewType == PayInfoType.PRICE.type) {
            bindPriceItem(holder.itemView, getItem(position))
        } else if (holder.itemViewType == PayInfoType.ATTACH.type) {
            bindAttachItem(holder.itemView, getItem(position))
        } else if (holder.itemViewType == PayInfoType.DISCOUNT.type) {
            bindDiscountItem(holder.itemView, getItem(position))
        } else if (holder.itemViewType == PayInfoType.BALANCE.type) {
            bindBalanceItem(holder.itemView, getItem(position))
        } else if (holder.itemViewType == PayInfoType.CREDIT.type) {
            bindCreditItem(holder.itemView, getItem(position))
        } else if (holder.itemViewType == PayInfoType.CONPOU.type) {
            bindConpouItem(holder.itemView, getItem(position))
        }
        // This call runs after the type-specific binding, for every row. It uses the adapter's
        // current itemCount rather than the count stored in the holder.
        a_2.d(
            holder.itemView,
            a_2.a(itemCount, position)
        )
    }

    // For a signed item, the title label shows the expend_product string and the value shows
    // info.title. Otherwise title and desc fill the two fields directly.
    private fun bindProductItem(itemView: View, info: PayInfo) {
        val tvTitle = itemView.findViewById<TextView>(R.id.text_title)
        val tvValue = itemView.findViewById<TextView>(R.id.text_value)
        if (info.isSign) {
            tvTitle.text = itemView.resources.getString(R.string.expend_product)
            tvValue.text = info.title
        } else {
            tvTitle.text = info.title
            tvValue.text = info.desc
        }
    }

    // Only sets the two texts. Style and color come from the inflated layout.
    private fun bindPriceItem(itemView: View, info: PayInfo) {
        val tvTitle = itemView.findViewById<TextView>(R.id.text_title)
        val tvValue = itemView.findViewById<TextView>(R.id.text_value)
        tvTitle.text = info.title
        tvValue.text = info.desc
    }

    // Each setTextColor runs after its setTextAppearance, so the explicit color overrides any
    // color the style applies.
    private fun bindAttachItem(itemView: View, payInfo: PayInfo) {
        val title = itemView.findViewById<TextView>(R.id.text_title)
        val value = itemView.findViewById<TextView>(R.id.text_value)
        title.text = payInfo.title
        TextViewCompat.setTextAppearance(title, R.style.couiTextBodyM)
        title.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_secondary))
        // Goes through setDescriptionText so that the Uyghur-locale handling applies to the value
        // text.
        setDescriptionText(value, payInfo.desc)
        TextViewCompat.setTextAppearance(value, R.style.couiTextButtonM)
        value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_primary_text_red))
    }

    // Uses the same styling as ATTACH rows, followed by the temporary hide check.
    private fun bindDiscountItem(itemView: View, payInfo: PayInfo) {
        val title = itemView.findViewById<TextView>(R.id.text_title)
        val value = itemView.findViewById<TextView>(R.id.text_value)
        title.text = payInfo.title
        TextViewCompat.setTextAppearance(title, R.style.couiTextBodyM)
        title.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_secondary))
        setDescriptionText(value, payInfo.desc)
        TextViewCompat.setTextAppearance(value, R.style.couiTextButtonM)
        value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_primary_text_red))

        // 是否需要隐藏 Discount 信息
        if (shouldHideDiscountTemporarily()) {
            // INVISIBLE alone would still reserve the row's space, so the height is also set to 0
            // to collapse the row.
            itemView.visibility = View.INVISIBLE
            val layoutParams = itemView.layoutParams
            // Before the view has layout params, only the visibility changes.
            if (layoutParams != null) {
                layoutParams.height = 0
                itemView.layoutParams = layoutParams
            }
        } else {
            // This branch restores visibility and WRAP_CONTENT height, which undoes an earlier
            // hidden bind on the same view.
            itemView.visibility = View.VISIBLE
            val layoutParams = itemView.layoutParams
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                itemView.layoutParams = layoutParams
            }
        }
    }

    // The value color is chosen in steps. Red is the default. The go_to_use or credit_no_aviable
    // text becomes primary, or tertiary when disabled. Finally, a non-clickable item forces
    // primary.
    private fun bindBalanceItem(itemView: View, payInfo: PayInfo) {

        val title = itemView.findViewById<TextView>(R.id.text_title)
        val value = itemView.findViewById<TextView>(R.id.text_value)
        val littleIcon = itemView.findViewById<ImageView>(R.id.icon_i)
        val arrow = itemView.findViewById<ImageView>(R.id.item_arrow)

        title.text = payInfo.title
        TextViewCompat.setTextAppearance(title, R.style.couiTextBodyM)
        title.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_secondary))

        setDescriptionText(value, payInfo.desc)

        // The icon's visibility follows isDispalyLittleI, but its click listener is attached
        // either way.
        if (payInfo.isDispalyLittleI) {
            littleIcon.visibility = View.VISIBLE
        } else {
            littleIcon.visibility = View.GONE
        }
        // Passes 500 to DebouncedClickListener and hands the icon view to showBalanceDetailDialog.
        littleIcon.setOnClickListener(DebouncedClickListener(500) {
            showBalanceDetailDialog(littleIcon)
        })

        // Compares desc with the localized resource strings, so the match depends on the current
        // locale's text.
        if ((payInfo.desc == itemView.resources.getString(com.oplus.pay.R.string.go_to_use)) || (payInfo.desc == itemView.resources.getString(com.oplus.pay.R.string.credit_no_aviable))) {
            TextViewCompat.setTextAppearance(value, R.style.couiTextButtonM)
            value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_primary))
            // A disabled item also gets a disabled arrow. This method never sets the arrow back to
            // enabled.
            if (payInfo.disable) {
                value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_tertiary))
                arrow.isEnabled = false
            }
        } else {
            value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_primary_text_red))
        }
        // The whole row reports the same PayInfo instance that was bound.
        itemView.setOnClickListener(DebouncedClickListener(500) { itemClick(payInfo) })

        // This check runs last, so it overrides the earlier choice. Example: a disabled item
        // showing go_to_use is first set to tertiary, then changed to primary when isItemClick is
        // false.
        if (!payInfo.isItemClick) {
            TextViewCompat.setTextAppearance(value, R.style.couiTextButtonM)
            value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_primary))
        }
    }

    // Works like bindBalanceItem, except the info icon is always visible and opens the credit
    // dialog. There is no final isItemClick override.
    private fun bindCreditItem(itemView: View, payInfo: PayInfo) {

        val title = itemView.findViewById<TextView>(R.id.text_title)
        val value = itemView.findViewById<TextView>(R.id.text_value)
        val littleIcon = itemView.findViewById<ImageView>(R.id.icon_i)
        val arrow = itemView.findViewById<ImageView>(R.id.item_arrow)
        TextViewCompat.setTextAppearance(title, R.style.couiTextBodyM)
        title.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_secondary))

        title.text = payInfo.title

        setDescriptionText(value, payInfo.desc)

        littleIcon.visibility = View.VISIBLE
        littleIcon.setOnClickListener(DebouncedClickListener(500) {
            showCreditDetailDialog(littleIcon)
        })

        // Uses the same desc match as balance rows: primary button style, switched to tertiary
        // with a disabled arrow when payInfo.disable is true.
        if ((payInfo.desc == itemView.resources.getString(com.oplus.pay.R.string.go_to_use)) || (payInfo.desc == itemView.resources.getString(com.oplus.pay.R.string.credit_no_aviable))) {
            TextViewCompat.setTextAppearance(value, R.style.couiTextButtonM)
            value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_primary))
            if (payInfo.disable) {
                value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_tertiary))
                arrow.isEnabled = false
            }
        } else {
            value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_primary_text_red))
        }
        itemView.setOnClickListener(DebouncedClickListener(500) { itemClick(payInfo) })
    }

    // Unlike the other clickable rows, this one never sets a red value color. The value keeps the
    // layout's styling unless the coupon count is zero or less.
    private fun bindConpouItem(itemView: View, payInfo: PayInfo) {

        val title = itemView.findViewById<TextView>(R.id.text_title)
        val value = itemView.findViewById<TextView>(R.id.text_value)
        // The red dot is only shown or hidden here, so it is treated as a plain View.
        val redPoint = itemView.findViewById<COUIHintRedDot>(R.id.img_point) as View
        title.text = payInfo.title
        title.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_secondary))

        setDescriptionText(value, payInfo.desc)
        if (payInfo.isDispalyRedPoint) {
            redPoint.visibility = View.VISIBLE
        } else {
            redPoint.visibility = View.GONE
        }

        // The count is read on every bind. With 0 or a negative count, the value gets the primary
        // button style. With a positive count, the style is left unchanged.
        val couponUseNumber = getCouponUseNumber()
        if (couponUseNumber <= 0) {
            TextViewCompat.setTextAppearance(value, R.style.couiTextButtonM)
            value.setTextColor(itemView.context.resources.getColor(R.color.coui_color_label_primary))
        }

        // Row clicks pass the bound PayInfo to itemClick.
        itemView.setOnClickListener(DebouncedClickListener(500) {
            itemClick(payInfo)
        })
    }

    /**
     * 维吾尔语（ug）环境下在描述前加入从左到右标记，并按起始方向对齐
     */
    private fun setDescriptionText(textView: TextView, text: String) {
        // The language comes from the app context, not from the TextView's context.
        val language = AppRuntime.getAppContext().resources.configuration.locale.language
        // This is a substring test on the language code. For the plain code "ug", a value of
        // "12.00" is shown with U+200E placed before it.
        if (language.contains("ug")) {
            textView.text = "\u200E$text"
            textView.gravity = Gravity.START
        } else {
            // Gravity is only changed in the branch above. Here it keeps whatever value the layout
            // or an earlier bind left.
            textView.text = text
        }
    }
}
