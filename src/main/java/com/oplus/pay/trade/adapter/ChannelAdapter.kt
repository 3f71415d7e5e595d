/*
 * Renders a list of payment channels in a RecyclerView, using either a card or a list layout as
 * chosen by cardStyle. Each V2Channel's showType picks the row kind: 0 is a channel row, 1 a
 * spacer, 2 a "more" row and 5 a title. onCreateViewHolder builds the matching holder and
 * onBindViewHolder fills it. A channel row is filled by a fixed chain of bind steps covering the
 * icon, title, tags, explanation, activity icon and check state, most of which dim or grey
 * disabled channels. Taps go to itemClickListener or moreChannelClickListener, and list updates go
 * through ListAdapter, diffed by ChannelDiffCallback.
 */
package com.oplus.pay.trade.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.widget.DebouncedClickListener
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.safe.ui.CaptchaUtils
import com.oplus.pay.trade.utils.MarketStyleCode
import viewbinding.CardChannelItemBinding
import viewbinding.CardMoreItemBinding
import viewbinding.ChannelTitleItemBinding
import viewbinding.ListChannelItemBinding
import viewbinding.ListMoreItemBinding
import viewbinding.SpacerItemBinding

/**
 * cardStyle picks card or list layouts for channel and more rows and also changes title and spacer
 * styling. signMode swaps the title for the sign-type prompt. quickPayType picks the quick-pay
 * title, but only when signMode is off.
 */
class ChannelAdapter(
    private val cardStyle: Boolean,
    private val signMode: Boolean,
    productName: String,
    val itemClickListener: OnItemClickListener,
    val moreChannelClickListener: OnMoreClickListener,
    private val quickPayType: Boolean = false
) : ListAdapter<V2Channel, RecyclerView.ViewHolder>(
    ChannelDiffCallback()
) {
    /**
     * The view type is the item's own showType, so callers must put one of the values handled
     * below (0, 1, 2 or 5) in V2Channel.showType.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).showType
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer and more rows bind without reading their item; channel and title rows read the
        // item at this position.
        when (holder.itemViewType) {
            1 -> {
                bindSpacer(holder.itemView)
            }
            2 -> {
                initMoreView(holder.itemView)
            }
            0 -> {
                bindItem(holder.itemView, getItem(position))
            }
            5 -> {
                bindTitle(holder.itemView, getItem(position))
            }
        }
        // When the list starts with a title row, the title itself gets no a_2 calls, and the
        // remaining rows are counted as if the title were absent.
        if (getItemViewType(0) == 5 && position == 0) {
            return
        }
        // Example: items [title, A, B, C] give itemCount 4, so binding position 2 passes k = 3 and
        // i = 1. Without a title row, position 2 of four items passes k = 4 and i = 2.
        val i = if (getItemViewType(0) == 5) position - 1 else position
        val k = if (getItemViewType(0) == 5) itemCount - 1 else itemCount
        val d = com.coui.appcompat.cardlist.a_2.a(k, i)
        com.coui.appcompat.cardlist.a_2.d(holder.itemView, d)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            2 -> {
                viewHolder = if (cardStyle) MoreViewHolder.create(parent)
                else AltMoreViewHolder.create(parent)
            }
            0 -> {
                // itemCount is the adapter count at the moment the holder is created. The holder
                // reads the current count from its adapter when it is bound to one.
                viewHolder = if (cardStyle) CardChannelViewHolder.create(itemCount, parent)
                else ListChannelViewHolder.create(itemCount, parent)
            }
            5 -> {
                viewHolder = TitleViewHolder.create(parent)
            }
            1 -> {
                viewHolder = SpacerViewHolder.create(parent)
            }
        }

        // A showType other than 0, 1, 2 or 5 leaves viewHolder null, so this !! throws
        // NullPointerException.
        return viewHolder!!
    }

    /**
     * Every step except bindIcon uses the views it finds by id without a null check, so both the
     * card and list channel layouts must contain those ids.
     */
    private fun bindItem(view: View, channel: V2Channel) {
        setRootView(view, channel)
        bindIcon(view, channel)
        bindTitleText(view, channel)
        bindGreenTag(view, channel)
        bindMarketingTag(view, channel)
        bindActivityIcon(view, channel)
        bindCheckBox(view, channel)
    }

    private fun setRootView(view: View, channel: V2Channel) {
        // The enabled state is set both ways on every bind because a view can be bound again with
        // a different channel.
        if (channel.disable) {
            view.isEnabled = false
            view.isClickable = false
        } else {
            view.isEnabled = true
            view.isClickable = true
        }
        // A new listener is set on each bind and captures this channel, so a reused view reports
        // the channel it currently shows.
        view.setOnClickListener(
            DebouncedClickListener(500L) {
                // Rows whose showType is 5 never forward an item click.
                if (channel.showType != 5) {
                    itemClickListener.onItemClick(it, channel)
                }
            }
        )
    }

    private fun initMoreView(view: View) {
        view.setOnClickListener(DebouncedClickListener(500L) { moreChannelClickListener.onMoreClick() })
    }
    private fun bindSpacer(view: View) {
        val params = view.layoutParams
        // Only the card layout resizes the spacer, to 80dp converted to pixels; in list layout the
        // inflated height stays.
        if (cardStyle) {
            params.height = DisplayUtil.dpToPx(view.context, 80f)
            view.layoutParams = params
        }
    }

    private fun bindTitle(view: View, channel: V2Channel) {
        val titleView = view.findViewById<TextView>(R.id.title_tips)
        val productNameTv = view.findViewById<TextView>(R.id.product_name)
        // There are four outcomes. Without signMode, the view shows the quick-pay or general pay
        // title, at 12sp in the secondary colour for card style or in the primary colour for list
        // style. In signMode, card style hides the title and shows the sign-type prompt in
        // product_name, while list style shows that prompt in the title view.
        if (!signMode) {
            val titleTxt: String = if (quickPayType) {
                view.resources.getString(R.string.opay_paysub_quick_pay)
            } else {
                view.resources.getString(R.string.general_pay)
            }
            titleView.text = titleTxt
            // setTextAppearance runs before the size and colour calls, so the 12sp and the colour
            // set after it take effect.
            TextViewCompat.setTextAppearance(titleView, R.style.couiTextHeadlineXS)
            if (cardStyle) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                titleView.setTextColor(
                    view.context.resources.getColor(R.color.coui_color_label_secondary)
                )
            } else {
                titleView.setTextColor(
                    view.context.resources.getColor(R.color.coui_color_label_primary)
                )
            }
        } else {
            if (cardStyle) {
                titleView.visibility = View.GONE
                productNameTv.visibility = View.VISIBLE
                productNameTv.text = view.resources.getString(R.string.choice_sign_type)
                productNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                productNameTv.setTextColor(
                    view.context.resources.getColor(R.color.coui_color_label_secondary)
                )
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = view.resources.getString(R.string.choice_sign_type)
                TextViewCompat.setTextAppearance(titleView, R.style.couiTextHeadlineXS)
                titleView.setTextColor(
                    view.context.resources.getColor(R.color.coui_color_label_primary)
                )
            }
        }
    }

    private fun bindIcon(
        view: View,
        channel: V2Channel
    ) {
        val iconImg = view.findViewById<ImageView>(R.id.iv_channel_icon)
        if (iconImg != null) {
            // The dark icon is used only when a dark path exists and the app context is in dark
            // mode; otherwise the default path loads, and nothing loads if that path is null.
            if (TextUtils.isEmpty(channel.imgPathDark)) {
                channel.imgPathDefault?.let { ImageLoader.loadRoundedImage(iconImg, it, 5) }
            } else if (CaptchaUtils.isDarkMode(AppRuntime.getContext())) {
                channel.imgPathDark?.let { ImageLoader.loadRoundedImage(iconImg, it, 5) }
            } else {
                channel.imgPathDefault?.let { ImageLoader.loadRoundedImage(iconImg, it, 5) }
            }
            // These two loads target the same ImageView after the channel icon, so a bank card or
            // free-password icon, when present, is requested last.
            channel.bankCardInfo?.imgPathDefault?.let { ImageLoader.loadRoundedImage(iconImg, it, 5) }
            channel.freePwdInfo?.bankCardIcon?.let { ImageLoader.loadRoundedImage(iconImg, it, 5) }
            // Alpha is set both ways because the view may have been dimmed for a previous disabled
            // channel.
            if (channel.disable) iconImg.alpha = 0.3f else iconImg.alpha = 1f
        }
    }

    private fun bindTitleText(view: View, channel: V2Channel) {
        val textTitle = view.findViewById<TextView>(R.id.tv_channel_title)
        val textMoreTitle = view.findViewById<TextView>(R.id.tv_channel_more_title)
        // Title priority: bank-platform channels show bankName(cardNo), or paymentName when cardNo
        // is empty. Otherwise a non-empty free-password front name shows name(loginId), or just
        // the name. Failing both, paymentName shows, possibly replaced by bindFreePwdName.
        // Example: bankName "Bank" and cardNo "1234" give "Bank(1234)".
        if (channel.paymentCode?.contains("bankplatform") == true) {
            val cardNo = channel.bankCardInfo?.cardNo
            if (TextUtils.isEmpty(cardNo)) {
                textTitle.text = channel.paymentName
            } else {
                textTitle.text = StringBuilder().append(channel.bankCardInfo?.bankName).append('(')
                    .append(cardNo).append(')').toString()
            }
        } else if (!TextUtils.isEmpty(channel.freePwdInfo?.bankCardFrontName)) {
            val loginId = channel.freePwdInfo?.userLoginId
            if (TextUtils.isEmpty(loginId)) {
                textTitle.text = channel.freePwdInfo?.bankCardFrontName
            } else {
                textTitle.text = StringBuilder().append(channel.freePwdInfo?.bankCardFrontName).append('(')
                    .append(loginId).append(')').toString()
            }
        } else {
            textTitle.text = channel.paymentName
            bindFreePwdName(channel, textTitle)
        }
        // These four language codes get end alignment on both title views.
        val tempList = listOf("ar", "fa", "iw", "ug")
        val currentLanguage: String = view.resources.configuration.locale.language
        if (tempList.contains(currentLanguage)) {
            textTitle.gravity = Gravity.END
            textMoreTitle.gravity = Gravity.END
        }
        // Colours are applied before the text may move between the two views, so both views carry
        // the right colour whichever one ends up visible.
        applyDisabledColor(textTitle, channel)
        applyDisabledColor(textMoreTitle, channel)
        val title = textTitle.text.toString()
        // The length is measured from the first "(" to the end. For "Pay(abcdefghijk)" that part
        // is "(abcdefghijk)", 13 chars, so the long branch runs. There, a narrow screen together
        // with a logo tag moves the text into tv_channel_more_title; every other case uses
        // tv_channel_title.
        if (title.contains("(") && title.substring(title.indexOf("("), title.length).length >= 13) {
            if (DeviceInfoHelper.isNarrowScreen(view.context) && !TextUtils.isEmpty(channel.logoContent)) {
                textTitle.visibility = View.GONE
                textMoreTitle.visibility = View.VISIBLE
                textMoreTitle.text = title
            } else {
                textMoreTitle.visibility = View.GONE
                textTitle.visibility = View.VISIBLE
                textTitle.text = title
            }
        } else {
            textMoreTitle.visibility = View.GONE
            textTitle.visibility = View.VISIBLE
            textTitle.text = title
        }
    }

    /**
     * Disabled channels get the grey colour here. Enabled ones get back the colour the view was
     * inflated with, kept on the view when it is first bound.
     */
    private fun applyDisabledColor(text: TextView, channel: V2Channel) {
        // as? yields null before the first call on this view, so the elvis branch reads the
        // current colours and stores them under the tv_channel_title id as the tag key.
        val normalColor = text.getTag(R.id.tv_channel_title) as? ColorStateList
            ?: text.textColors.also { text.setTag(R.id.tv_channel_title, it) }
        if (channel.disable) {
            // The grey is read from the app context's resources rather than the view's.
            val color = AppRuntime.getContext().resources.getColor(R.color.coui_color_label_quaternary)
            text.setTextColor(color)
        } else {
            text.setTextColor(normalColor)
        }
    }

    private fun bindFreePwdName(
        channel: V2Channel?,
        name: TextView?
    ) {
        var newName: String
        if (channel != null &&
            channel.freePwdInfo != null
        ) {
            // The text is replaced only when both bindId and userLoginId are non-empty. For
            // example, paymentName "Wallet" and login "u1" give "Wallet(u1)". Otherwise the
            // paymentName already set stays.
            if ((channel.freePwdInfo!!.bindId?.isNotEmpty() == true) &&
                channel.freePwdInfo!!.userLoginId?.isNotEmpty() == true
            ) {
                newName = channel.paymentName + "(" +
                    channel.freePwdInfo!!.userLoginId + ")"
                name?.text = newName
            }
        }
    }

    private fun bindGreenTag(
        view: View,
        channel: V2Channel
    ) {
        val tvDiscount = view.findViewById<TextView>(R.id.tv_green_solid)
        // The green tag shows logoContent. The same field also decides the narrow-screen title
        // branch in bindTitleText.
        if (TextUtils.isEmpty(channel.logoContent)) {
            tvDiscount.visibility = View.GONE
        } else {
            tvDiscount.visibility = View.VISIBLE
            tvDiscount.text = channel.logoContent
        }
        applyDisabledColor(tvDiscount, channel)
        // The background swaps to the disabled shape to match the greyed text set just above.
        if (channel.disable) {
            tvDiscount.setBackgroundResource(R.drawable.opay_ft_trade_center_shape_channel_discount_bg_disable)
        } else {
            tvDiscount.setBackgroundResource(R.drawable.opay_ft_trade_center_shape_subscript_top)
        }
    }

    private fun bindMarketingTag(
        view: View,
        channel: V2Channel
    ) {
        val marketingTextStyleCode = channel.marketingTextStyleCode
        // An empty style code hides both the orange tag and the explanation line. The yellow code
        // goes to the orange tag, and the two text-only codes go to the explanation line.
        if (TextUtils.isEmpty(marketingTextStyleCode)) {
            val tvBackGroupTagOne = view.findViewById<TextView>(R.id.tv_orange_one)
            tvBackGroupTagOne.visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_channel_explain).visibility = View.GONE
            return
        }
        if (marketingTextStyleCode == MarketStyleCode.PAYMENT_TEXT_YELLOW.styleCode) {
            bindOrangeTag(view, channel)
        } else if (marketingTextStyleCode == MarketStyleCode.PAYMENT_TEXT_ONLY.styleCode ||
            marketingTextStyleCode == MarketStyleCode.SIGNING_FREE_PWD_TEXT_ONLY.styleCode
        ) {
            bindExplain(view, channel)
        }
    }

    private fun bindOrangeTag(
        view: View,
        channel: V2Channel
    ) {
        val tvBackGroupTagOne = view.findViewById<TextView>(R.id.tv_orange_one)
        tvBackGroupTagOne.visibility = View.GONE
        // The orange tag stays hidden unless marketingText is non-empty. When it shows, the
        // explanation line is hidden, so only one marketing text appears.
        if (!channel.marketingText.isNullOrEmpty() && channel.marketingText!!.isNotEmpty()) {
            tvBackGroupTagOne.visibility = View.VISIBLE
            val tvBackGroupTagExplainText = view.findViewById<TextView>(R.id.tv_channel_explain)
            tvBackGroupTagExplainText.visibility = View.GONE
            tvBackGroupTagOne.text = channel.marketingText
            if (channel.disable) {
                tvBackGroupTagOne.setBackgroundResource(
                    R.drawable.opay_ft_trade_center_shape_channel_discount_bg_disable
                )
            } else {
                tvBackGroupTagOne.setBackgroundResource(
                    R.drawable.opay_ft_trade_center_shape_subscript_f02949
                )
            }
            applyDisabledColor(tvBackGroupTagOne, channel)
        }
    }

    private fun bindExplain(
        view: View,
        channel: V2Channel
    ) {
        val explain = view.findViewById<TextView>(R.id.tv_channel_explain)
        val signExplain = view.findViewById<TextView>(R.id.tv_orange_one)
        signExplain.visibility = View.GONE
        // Explanation priority: an unsigned free-password channel with signing market text shows
        // that text, then marketingText, then promotionPrompt. With none of them the line is
        // hidden. The orange tag is hidden in every case.
        if (channel.paymentType == "FREEPWD_PAY") {
            if (channel.freePwdInfo?.isSigned == BizResultType.NO.value &&
                channel.signingFreePwd?.marketText != null &&
                channel.signingFreePwd?.marketText?.isNotEmpty() == true
            ) {
                explain.text = channel.signingFreePwd?.marketText
                explain.visibility = View.VISIBLE
                applyDisabledColor(explain, channel)
                return
            }
        }
        if (!TextUtils.isEmpty(channel.marketingText)) {
            explain.text = channel.marketingText
            explain.visibility = View.VISIBLE
            applyDisabledColor(explain, channel)
            return
        }
        if (!TextUtils.isEmpty(channel.promotionPrompt)) {
            explain.setText(channel.promotionPrompt)
            explain.visibility = View.VISIBLE
        } else {
            explain.visibility = View.GONE
        }
        applyDisabledColor(explain, channel)
    }

    private fun bindActivityIcon(
        view: View,
        channel: V2Channel
    ) {
        val activityIcon = view.findViewById<ImageView>(R.id.iv_activity_icon)
        // smallIcon is known non-empty here, so the empty fallback only satisfies the non-null
        // parameter type.
        if (!TextUtils.isEmpty(channel.smallIcon)) {
            ImageLoader.loadImage(activityIcon, channel.smallIcon ?: "")
            activityIcon.visibility = View.VISIBLE
        } else {
            activityIcon.visibility = View.GONE
        }
    }

    private fun bindCheckBox(
        view: View,
        channel: V2Channel
    ) {
        val mCheckedTextView = view.findViewById<CheckedTextView>(R.id.cb_channel_choice)
        if (channel.disable) {
            mCheckedTextView.alpha = 0.3f
        } else {
            mCheckedTextView.alpha = 1f
        }
        // The check state comes only from channel.isChecked; this adapter does not change it on
        // click.
        mCheckedTextView.isChecked = channel.isChecked
    }

    /**
     * Declared as a fun interface so callers can pass a lambda. It receives the clicked view and
     * the channel captured at bind time.
     */
    fun interface OnItemClickListener {
        fun onItemClick(view: View, channel: V2Channel)
    }

    fun interface OnMoreClickListener {
        fun onMoreClick()
    }

    /**
     * Item identity includes disable, so a channel whose disable flag flips counts as a different
     * item (removed and inserted) rather than a changed one. Contents are compared with V2Channel
     * equality.
     */
    class ChannelDiffCallback : DiffUtil.ItemCallback<V2Channel>() {
        override fun areItemsTheSame(oldItem: V2Channel, newItem: V2Channel): Boolean {
            return oldItem.paymentCode == newItem.paymentCode &&
                oldItem.disable == newItem.disable
        }

        override fun areContentsTheSame(oldItem: V2Channel, newItem: V2Channel): Boolean {
            return oldItem == newItem
        }
    }

    class SpacerViewHolder private constructor(binding: SpacerItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                return SpacerViewHolder(SpacerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }
    }

    class MoreViewHolder private constructor(binding: CardMoreItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {
        companion object {
            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                return MoreViewHolder(CardMoreItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }

        /**
         * Card-style more rows return false.
         */
        override fun a(): Boolean = false
    }

    class AltMoreViewHolder private constructor(binding: ListMoreItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {

        companion object {
            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                return AltMoreViewHolder(
                    ListMoreItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }

        /**
         * List-style more rows return false as well.
         */
        override fun a(): Boolean = false
    }

    class ListChannelViewHolder private constructor(private var itemCount: Int, binding: ListChannelItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {
        companion object {
            fun create(itemCount: Int, parent: ViewGroup): RecyclerView.ViewHolder {
                val viewHolder = ListChannelViewHolder(
                    itemCount,
                    ListChannelItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
                // Holders of this type are marked non-recyclable at creation, so RecyclerView
                // keeps them out of its pool.
                viewHolder.setIsRecyclable(false)
                return viewHolder
            }
        }
        /**
         * Heights are computed once per holder from the app context: 84dp for the value g()
         * returns and 32dp for c().
         */
        private val itemHeight = DisplayUtil.dpToPx(AppRuntime.getContext(), 84f)
        private val subHeight = DisplayUtil.dpToPx(AppRuntime.getContext(), 32f)
        override fun a(): Boolean {
            // The live count of the adapter this holder is bound to is preferred; the count
            // captured at creation is used only when no adapter is attached.
            val itemCount = bindingAdapter?.itemCount ?: this.itemCount
            // The last row returns false. Otherwise, inside a COUICardListSelectedItemLayout it
            // returns true only when a_2.a yields 1 or 2, and any other item view returns true.
            if (itemCount - 1 == bindingAdapterPosition) {
                return false
            }
            if (itemView is COUICardListSelectedItemLayout) {
                val position = com.coui.appcompat.cardlist.a_2.a(itemCount, bindingAdapterPosition)
                return position == 1 || position == 2
            }
            return true
        }
        override fun c(): Int = subHeight
        override fun g(): Int = itemHeight
    }

    /**
     * Unlike the list holder, this holder stays recyclable and keeps its creation-time count in a
     * val.
     */
    class CardChannelViewHolder private constructor(private val itemCount: Int, binding: CardChannelItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {
        companion object {
            fun create(itemCount: Int, parent: ViewGroup): RecyclerView.ViewHolder {
                return CardChannelViewHolder(
                    itemCount,
                    CardChannelItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
        /**
         * Card rows give g() 72dp instead of the list row's 84dp; c() again returns 32dp.
         */
        private val itemHeight = DisplayUtil.dpToPx(AppRuntime.getContext(), 72f)
        private val subHeight = DisplayUtil.dpToPx(AppRuntime.getContext(), 32f)
        /**
         * Same rule as the list holder: false for the last row, true only for an a_2.a result of 1
         * or 2 inside a selected-item layout, and true otherwise.
         */
        override fun a(): Boolean {
            val itemCount = bindingAdapter?.itemCount ?: this.itemCount
            if (itemCount - 1 == bindingAdapterPosition) {
                return false
            }
            if (itemView is COUICardListSelectedItemLayout) {
                val position = com.coui.appcompat.cardlist.a_2.a(itemCount, bindingAdapterPosition)
                return position == 1 ||
                    position == 2
            }
            return true
        }
        override fun c(): Int = subHeight
        override fun g(): Int = itemHeight
    }

    class TitleViewHolder private constructor(binding: ChannelTitleItemBinding) :
        RecyclerView.ViewHolder(binding.root), COUIRecyclerView.c_2 {
        companion object {
            fun create(parent: ViewGroup): RecyclerView.ViewHolder {
                return TitleViewHolder(ChannelTitleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }
        /**
         * The title row always returns false.
         */
        override fun a(): Boolean = false
    }
}
