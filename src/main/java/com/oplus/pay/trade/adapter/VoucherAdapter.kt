/*
 * Renders a RecyclerView list of vouchers in which each item's showType picks its row kind: 0 is a
 * selectable voucher, 4 is a voucher with a receive button, 3 is a tips banner, and 1 inflates a
 * bottom layout. onCreateViewHolder inflates one layout per type, and switches to across-screen
 * layouts for types 0 and 4 when screenType matches. onBindViewHolder then runs a chain of bind
 * helpers, each of which finds one child view by id and fills its text, colour or click handler
 * from the Voucher. The checked state compares each row against the current value of a LiveData
 * and a preselected id, and user actions leave through VoucherActionListener. The helpers read
 * strings and colours through AppContext.requiredContext or the view's context, so they rely on
 * the row layouts holding the ids they look up.
 */
package com.oplus.pay.trade.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import click.ClickListener
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.tips.def.COUIDefaultTopTips
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.utils.CurrencyUtils
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.trade.utils.TextSizeUtils
import com.oplus.pay.trade.utils.TimeTagUtil
import app.currency.CurrencyHelper
import app.binding.CouponVipAcrossScreenItemBinding
import app.binding.CouponVipItemBinding
import app.binding.VoucherItemAcrossScreenBinding
import app.binding.VoucherItemBinding
import app.binding.VoucherItemBottomBinding
import app.binding.VoucherItemTipsBinding
import ui.tooltip.CardDialog
import app.widget.DebouncedClickListener
import app.widget.TextStyleHelper
import java.math.BigDecimal

/**
 * selectedId and currentVoucher feed only bindChoice, and currentVoucher is read through .value at
 * bind time rather than observed here, so a change to it shows only after rows are rebound.
 * tagMaxLength is parsed with toInt in bindVipTag, so it must be null or numeric. screenType is
 * compared with ScreenType.ACROSSSCREEN.type to choose layouts.
 */
class VoucherAdapter(
    private val selectedId: String?,
    private val currentVoucher: LiveData<Voucher>,
    val listener: VoucherActionListener,
    private val screenType: String,
    private val tagMaxLength: String?
) : ListAdapter<Voucher, RecyclerView.ViewHolder>(VoucherDiffCallback()) {

    /**
     * Fills tv_use_time from item.isOverStriking: "0" shows an end value in the normal time
     * colour, "1" to "3" use expiry wording in red with "3" in bold, "4" shows a countdown, and
     * any other code clears the text.
     */
    private fun bindUseTime(
        view: View,
        item: Voucher
    ) {
        val tvTip = view.findViewById<TextView>(R.id.tv_use_time)
        // Stays null for "4" and for unknown codes, and the text step below clears the view
        // whenever it is null.
        var strId: Int? = null
        when (item.isOverStriking) {
            "0" -> {
                strId = R.string.trade_center_vou_list_indate_to
                tvTip.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTip.setTextColor(
                    AppContext
                        .requiredContext.resources
                        .getColor(R.color.opay_ft_trade_center_vou_time_text)
                )
            }

            "1" -> {
                strId = R.string.trade_center_vou_expiration_date
                tvTip.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTip.setTextColor(
                    AppContext.requiredContext.resources
                        .getColor(R.color.opay_lib_ui_vou_small_red_new)
                )
            }

            "2" -> {
                strId = R.string.trade_center_vou_due_tomorrow
                tvTip.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTip.setTextColor(
                    AppContext.requiredContext.resources
                        .getColor(R.color.opay_lib_ui_vou_small_red_new)
                )
            }

            "3" -> {
                strId = R.string.trade_center_vou_due_today
                tvTip.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvTip.setTextColor(
                    AppContext.requiredContext.resources
                        .getColor(R.color.opay_lib_ui_vou_small_red_new)
                )
            }
            // 领取后的倒计时
            "4" -> {
                tvTip.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTip.setTextColor(
                    AppContext.requiredContext.resources
                        .getColor(R.color.opay_lib_ui_vou_small_red_new)
                )
                // For "4", usableTime holds milliseconds: a null value counts as 0, and a
                // non-numeric one makes toLong throw.
                val usableTime: Long = item.usableTime?.toLong() ?: 0L
                // 3600 * 24 * 1000 is one day in milliseconds (86,400,000), so only strictly more
                // than a full day reaches the day wording.
                if (usableTime > (3600 * 24 * 1000)) {
                    // Integer division drops the remainder: 172,800,000 ms gives 2 days and
                    // 100,000,000 ms gives 1.
                    val days: Long = usableTime / (3600 * 24 * 1000)
                    // Passes quantity 2 or 1 so the plural form follows the day count, while days
                    // itself fills the format argument.
                    if (days > 1) {
                        tvTip.text = AppContext.requiredContext.resources.getQuantityString(
                            R.plurals.trade_center_vou_receive_valid_days,
                            2,
                            days
                        )
                    } else {
                        tvTip.text =
                            AppContext.requiredContext.resources.getQuantityString(
                                R.plurals.trade_center_vou_receive_valid_days,
                                1,
                                days
                            )
                    }
                } else {
                    // Up to one full day, the remaining time is shown as HH:mm:ss through
                    // TimeTagUtil, so exactly 86,400,000 ms lands here rather than in the day
                    // branch.
                    tvTip.text = AppContext.requiredContext.resources.getString(
                        R.string.trade_center_vou_receive_valid_hhmmss,
                        TimeTagUtil.formatTime(usableTime, "HH:mm:ss")
                    )
                }
            }

            else -> {
                tvTip.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTip.setTextColor(
                    AppContext.requiredContext.resources
                        .getColor(R.color.opay_ft_trade_center_vou_time_text)
                )
            }
        }
        // The countdown text is already set and strId is null, so going on would overwrite it with
        // an empty string; the return also skips the grey recolouring at the end.
        if (item.isOverStriking == "4") {
            return
        }
        var timeString = ""
        if (strId != null && !TextUtils.isEmpty(item.usableTime)) {
            // For "0", usableTime is split on '-' and element 1 (the text between the first and
            // second '-') fills the string; a value with no '-' makes get(1) throw.
            timeString = if (strId == R.string.trade_center_vou_list_indate_to) {
                val startEndTime = item.usableTime ?: ""
                AppContext
                    .requiredContext.getString(
                        strId,
                        startEndTime.split("-")?.get(1) ?: ""
                    )
            } else {
                AppContext.requiredContext.getString(strId, item.usableTime)
            }
            tvTip.text = timeString.trim()
        } else {
            tvTip.text = ""
        }
        // Runs last so that a voucher that is neither received nor usable turns grey whatever
        // colour the branch above chose.
        if (!item.isRecived && item.usable != "1") {
            tvTip.setTextColor(
                AppContext
                    .requiredContext.resources
                    .getColor(R.color.opay_ft_trade_center_vou_list_item_tilte_bg)
            )
        }
    }

    /**
     * Reads the locale from the application configuration, not from a view, so it follows the
     * app-wide setting.
     */
    private fun isRtl(): Boolean {
        return TextUtilsCompat.getLayoutDirectionFromLocale(
            AppContext
                .requiredContext.resources.configuration.locale
        ) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Builds the popup text from item.type, and amounts pass through CurrencyHelper.parseAmount
     * and then CurrencyUtils.formatNumber before filling the format string. type must parse as Int
     * or toInt throws.
     */
    private fun getTypeDescription(item: Voucher): String =
        when (item.type.toInt()) {
            1 -> {
                AppContext.requiredContext.getString(R.string.vou_consume_des)
            }

            2 -> {
                AppContext.requiredContext.getString(
                    R.string.vou_deduction_des,
                    CurrencyUtils
                        .formatNumber(
                            CurrencyHelper
                                .parseAmount(item.minConsume)
                                .toFloat()
                        )
                )
            }

            3 -> {
                AppContext.requiredContext.getString(
                    R.string.vou_discount_des,
                    CurrencyUtils.formatNumber(CurrencyHelper.parseAmount(item.minConsume).toFloat()),
                    CurrencyUtils
                        .formatNumber(CurrencyHelper.parseAmount(item.maxConsume).toFloat())
                )
            }

            4 -> {
                // A positive minimum spend picks the three-argument string with min, max and
                // usableAmt, while zero or less picks the two-argument form without the minimum.
                // minConsume is parsed raw here, so it must be numeric.
                if (item.minConsume.toFloat() > 0) {
                    AppContext.requiredContext.getString(
                        R.string.vou_discount_des_consume,
                        CurrencyUtils.formatNumber(
                            CurrencyHelper
                                .parseAmount(item.minConsume)
                                .toFloat()
                        ),
                        CurrencyUtils.formatNumber(
                            CurrencyHelper
                                .parseAmount(item.maxConsume)
                                .toFloat()
                        ),
                        CurrencyUtils.formatNumber(CurrencyHelper.parseAmount(item.usableAmt).toFloat())
                    )
                } else {
                    AppContext.requiredContext.getString(
                        R.string.vou_discount_des_consume_4,
                        CurrencyUtils.formatNumber(
                            CurrencyHelper
                                .parseAmount(item.maxConsume)
                                .toFloat()
                        ),
                        CurrencyUtils
                            .formatNumber(CurrencyHelper.parseAmount(item.usableAmt).toFloat())
                    )
                }
            }

            8 -> {
                AppContext.requiredContext.getString(R.string.vou_red_packet_desc)
            }

            else -> {
                // Unknown types reuse the no-minimum wording of type 4.
                AppContext.requiredContext
                    .getString(
                        R.string.vou_discount_des_consume_4,
                        CurrencyUtils.formatNumber(
                            CurrencyHelper
                                .parseAmount(item.maxConsume)
                                .toFloat()
                        ),
                        CurrencyUtils.formatNumber(
                            CurrencyHelper
                                .parseAmount(item.usableAmt)
                                .toFloat()
                        )
                    )
            }
        }

    /**
     * Shows str in a new CardDialog anchored to view, which closes on a touch outside it; each
     * call builds a fresh dialog.
     */
    private fun showTipPopup(
        view: View,
        str: String
    ) {
        val tipDialog = CardDialog(view.context, 1)
        tipDialog.setDismissOnTouchOutside(true)
        tipDialog.setContent(str)
        tipDialog.show(view, 4, true, 0, 0)
    }

    private fun bindChoice(
        view: View,
        item: Voucher
    ) {
        // Only usable vouchers (usable == "1") are enabled or can be checked. A row is checked
        // when its id equals the current voucher's id, except that a row whose id is selectedId
        // must also match the current index. For example, with two rows of id selectedId at
        // indexes 0 and 1 and a current index of 1, only the second is checked, while a row with
        // any other id needs only the id match.
        val cb = view.findViewById<CheckedTextView>(R.id.cb_vou_choice)
        // The selected voucher id must also match the current index to be checked
        val bool = item.id == currentVoucher.value?.id &&
            (
                item.id != selectedId ||
                    item.index == currentVoucher.value?.index
                )
        if (item.usable == "1") {
            cb.setChecked(bool)
        } else {
            cb.setChecked(false)
        }
        cb.setEnabled(item.usable == "1")
    }

    /**
     * Sets only the colour of tv_des: grey when the voucher is neither received nor usable, and
     * the time colour otherwise.
     */
    private fun bindDescription(
        view: View,
        item: Voucher
    ) {
        val tvDesc = view.findViewById<TextView>(R.id.tv_des)
        if (item.isRecived == false && item.usable != "1") {
            tvDesc.setTextColor(
                AppContext
                    .requiredContext.resources
                    .getColor(R.color.opay_ft_trade_center_vou_list_item_tilte_bg)
            )
        } else {
            tvDesc.setTextColor(
                AppContext
                    .requiredContext.resources
                    .getColor(R.color.opay_ft_trade_center_vou_time_text)
            )
        }
    }

    /**
     * The title comes first from item.type and is replaced by item.name when that is non-empty. An
     * unknown type with an empty name leaves whatever text the recycled view already holds.
     */
    private fun bindName(
        view: View,
        item: Voucher
    ) {
        val title = view.findViewById<TextView>(R.id.tv_name)
        TextStyleHelper.setBoldTypeface(title)
        when (item.type.toInt()) {
            1 -> {
                title.text = title.context.getString(R.string.consume_vou)
            }

            2 -> {
                title.text = title.context.getString(R.string.deduction_vou)
            }

            3 -> {
                title.text = title.context.getString(R.string.discount_vou)
            }

            4 -> {
                title.text = title.context.getString(R.string.consume_and_discount_vou)
            }

            8 -> {
                title.text = title.context.getString(R.string.vou_red_packet) // 红包
            }

            else -> {
            }
        }
        // Uses the same greying rule as bindDescription and bindUseTime: not received and not
        // usable.
        if (item.isRecived == false && item.usable != "1") {
            title.setTextColor(
                AppContext
                    .requiredContext.resources
                    .getColor(R.color.opay_ft_trade_center_vou_list_item_tilte_bg)
            )
        } else {
            title.setTextColor(
                AppContext
                    .requiredContext.resources
                    .getColor(R.color.opay_ft_trade_center_color_tips)
            )
        }

        if (!TextUtils.isEmpty(item.name)) {
            title.text = item.name
        }
    }

    /**
     * Picks the amount panel background by layout direction alone; the item plays no part in the
     * choice.
     */
    private fun bindAmountBackground(
        view: View,
        item: Voucher
    ) {
        val layout = view.findViewById<LinearLayout>(R.id.layout_amount)

        if (isRtl()) {
            layout.setBackgroundResource(R.drawable.opay_ft_trade_center_shape_vou_list_amount_rtl_bg)
        } else {
            layout.setBackgroundResource(R.drawable.opay_ft_pay_subscription_shape_vou_list_amount_bg)
        }
    }

    /**
     * Shows the tag subject in tvVipTab only when its measured length is within tagMaxLength, and
     * a null limit lets any length through.
     */
    private fun bindVipTag(
        view: View,
        item: Voucher
    ) {
        val tvTabContent: TextView = view.findViewById(R.id.tvVipTab)
        item.tagInfo?.subject?.let {
            val tagMaxLengthValue = tagMaxLength?.toInt()
            if (!TextUtils.isEmpty(it)) {
                // Length comes from TextSizeUtils.getTextLength rather than String.length; with
                // tagMaxLength "6", a subject measuring 8 is hidden.
                val length: Int = TextSizeUtils.getTextLength(it)
                if (tagMaxLengthValue == null || length <= tagMaxLengthValue) {
                    tvTabContent.visibility = View.VISIBLE
                    tvTabContent.text = it
                    if (item.usable != "1") {
                        tvTabContent.setTextColor(
                            AppContext
                                .requiredContext.resources
                                .getColor(R.color.opay_ft_trade_center_vou_list_item_tilte_bg)
                        )
                    } else {
                        tvTabContent.setTextColor(
                            AppContext
                                .requiredContext.resources
                                .getColor(R.color.opay_lib_ui_color_black_alpha_45)
                        )
                    }
                } else {
                    tvTabContent.visibility = View.GONE
                }
            }
        }
        // Covers a null tagInfo or subject, which skips the let block and would otherwise leave
        // the recycled view's earlier visibility.
        if (TextUtils.isEmpty(item.tagInfo?.subject)) {
            tvTabContent.visibility = View.GONE
        }
    }

    /**
     * The tap target is the enclosing img_des_layout, but the popup anchors on the logo inside it,
     * and its text is built at tap time from the item captured at bind time.
     */
    private fun bindDescriptionLogo(
        view: View,
        item: Voucher
    ) {
        val logo = view.findViewById<ImageView>(R.id.img_des_logo)
        val layout = view.findViewById<LinearLayout>(R.id.img_des_layout)
        layout.setOnClickListener(
            object : ClickListener() {
                override fun onSingleClick(clickView: View) {
                    showTipPopup(logo, getTypeDescription(item))
                }
            }
        )
    }

    /**
     * Full binding for showType 0 rows, including the checkbox and the whole-row click, which type
     * 4 rows do not get.
     */
    private fun bindVoucherItem(
        view: View,
        item: Voucher
    ) {
        bindVipTag(view, item)
        bindAmountBackground(view, item)
        bindAmount(view, item)
        bindUnit(view, item)
        bindChoice(view, item)
        bindName(view, item)
        bindDescription(view, item)
        bindDescriptionLogo(view, item)
        bindUseTime(view, item)
        bindItemClick(view, item)
    }

    /**
     * Row taps go through a DebouncedClickListener built with a 500 ms window before they reach
     * listener.onItemClick.
     */
    private fun bindItemClick(
        view: View,
        item: Voucher
    ) {
        view.setOnClickListener(
            DebouncedClickListener(500L) {
                listener.onItemClick(item)
            }
        )
    }

    /**
     * Binds the type 3 banner, which depends on no Voucher; the null close drawable leaves the
     * banner with no close icon.
     */
    @SuppressLint("ResourceAsColor")
    private fun bindTips(view: View) {
        val tips = view.findViewById<COUIDefaultTopTips>(R.id.tips)
        tips.setTipsText(view.context.getString(R.string.vou_tips))
        tips.setStartIcon(
            ContextCompat.getDrawable(
                tips.context,
                R.drawable.opay_ft_trade_center_icon_vou_info
            )
        )

        tips.setTipsTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.coui_color_error
            )
        )
        tips.setCloseDrawable(null)
    }

    /**
     * Fits the amount text to the amount panel. The width is 80dp minus 8dp on each side, then 5dp
     * less, so about 59dp in pixels; at density 3 that is 240 - 48 - 15 = 177px.
     */
    private fun bindAmount(
        view: View,
        item: Voucher
    ) {
        val tvAmount = view.findViewById<TextView>(R.id.tv_amount)
        val context = tvAmount.context
        val width = DisplayUtil.dpToPx(context, 80f) - (DisplayUtil.dpToPx(context, 8f) * 2)
        val specWidth = width - DisplayUtil.dpToPx(context, 5f)
        tvAmount.setIncludeFontPadding(false)
        // Types 1, 2 and 8 show vouCount as a formatted number, sized by TextSizeUtils.fitTextSize
        // starting from 36 with no tail text.
        if (2 == item.type.toInt() ||
            1 == item.type.toInt() ||
            8 == item.type.toInt()
        ) {
            val minFontSize = 36
            val tailText = ""
            val tailMinFontSize = 12
            val size = TextSizeUtils.fitTextSize(
                specWidth,
                CurrencyUtils.formatNumber(CurrencyHelper.parseAmount(item.vouCount).toFloat()),
                minFontSize,
                tailText,
                tailMinFontSize
            )
            tvAmount.text =
                SpanUtils().append(CurrencyUtils.formatNumber(CurrencyHelper.parseAmount(item.vouCount).toFloat())).setFontSize(
                    size,
                    false
                ).create()
        } else {
            // Other types show a scaled discount: divideScaled rounds to 2 places half-up, and a
            // null result becomes zero so the float conversion never sees null.
            val discount: BigDecimal =
                CurrencyHelper.divideScaled(
                    item.discount,
                    "",
                    2,
                    BigDecimal.ROUND_HALF_UP
                )
                    ?: BigDecimal.ZERO
            val f = discount.toFloat()
            val language: String = context.resources.configuration.locale.language
            var disCont: String = "" + CurrencyUtils.formatNumber(f)
            if (!language.contains("")) {
                disCont = "" + (100 - item.discount.toInt())
            }
            var tail = ""
            if (language.contains("")) {
                tail = context.getString(R.string.rebate)
            }
            val mainFontSize =
                if (!language.contains("")) 33 else 36
            // The main number and its tail string are fitted together into specWidth, and the tail
            // is then drawn at 12dp with a 3dp start margin.
            val size = TextSizeUtils.fitTextSize(specWidth, disCont, mainFontSize, tail, 12)
            tvAmount.text =
                SpanUtils().append(disCont).setFontSize(size)
                    .setMarginStart(DisplayUtil.dpToPx(context, 3f)).append(tail)
                    .setFontSize(DisplayUtil.dpToPx(context, 12f))
                    .create()
        }
    }

    /**
     * Sets the unit label beside the amount. The colour at the end applies to every type, while an
     * unmatched type keeps its earlier text and visibility.
     */
    private fun bindUnit(
        view: View,
        item: Voucher
    ) {
        val tvUnit = view.findViewById<TextView>(R.id.tv_unit)
        if (2 == item.type.toInt() ||
            1 == item.type.toInt() ||
            8 == item.type.toInt()
        ) {
            tvUnit.setVisibility(View.VISIBLE)
            // The wording switches above 100: "150" takes kebis and "100" takes kebi. vouCount
            // must parse as Float.
            if (item.vouCount.toFloat() > 100) {
                tvUnit.text = tvUnit.context.getString(R.string.kebis)
            } else {
                tvUnit.text = tvUnit.context.getString(R.string.kebi)
            }
        } else if (
            3 == item.type.toInt() ||
            4 == item.type.toInt()
        ) {
            val language: String = view.context.resources.configuration.locale.language
            if (language.contains("")) {
                tvUnit.setVisibility(View.GONE)
            } else {
                tvUnit.text = tvUnit.context.getString(R.string.rebate)
            }
        }
        tvUnit.setTextColor(tvUnit.context.resources.getColor(R.color.opay_ft_trade_center_vou_amount_bg))
    }

    /**
     * Fills tv_Tips in type 4 rows with item.tips in a bold typeface.
     */
    private fun bindTipsText(
        view: View,
        item: Voucher
    ) {
        val tips = view.findViewById<TextView>(R.id.tv_Tips)
        TextStyleHelper.setBoldTypeface(tips)
        tips.text = item.tips
    }

    /**
     * Makes the receive button visible and forwards taps to listener.onReceive; unlike the row
     * click, this handler is not wrapped in a debounce.
     */
    private fun bindReceiveButton(
        view: View,
        item: Voucher
    ) {
        val tips = view.findViewById<COUIButton>(R.id.btn_Recive)
        tips.visibility = View.VISIBLE
        tips.setOnClickListener {
            listener.onReceive(item)
        }
    }

    companion object {}

    /**
     * The item's own showType is the view type, so the list must carry only the values that
     * onCreateViewHolder handles (0, 1, 3 and 4).
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).showType
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Type 4 binds the same parts as type 0 except the checkbox and row click, and adds the
        // receive button and tips text. Type 1 rows and any other type are left as inflated.
        when (holder.itemViewType) {
            0 -> bindVoucherItem(
                holder.itemView,
                getItem(position)
            )

            4 -> {
                bindVipTag(holder.itemView, getItem(position))
                bindAmountBackground(holder.itemView, getItem(position))
                bindAmount(holder.itemView, getItem(position))
                bindUnit(holder.itemView, getItem(position))
                bindReceiveButton(holder.itemView, getItem(position))
                bindTipsText(holder.itemView, getItem(position))
                bindName(holder.itemView, getItem(position))
                bindDescription(holder.itemView, getItem(position))
                bindDescriptionLogo(holder.itemView, getItem(position))
                bindUseTime(holder.itemView, getItem(position))
            }

            3 -> bindTips(holder.itemView)

            else -> {
            }
        }
    }

    /**
     * Any viewType outside 0, 1, 3 and 4 yields null, and the trailing !! then throws a
     * NullPointerException.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> if (screenType == ScreenType.ACROSSSCREEN.type) {
                AcrossScreenVoucherHolder.create(parent)
            } else {
                VoucherHolder.create(parent)
            }

            4 -> if (screenType == ScreenType.ACROSSSCREEN.type) {
                AcrossScreenItemHolder.create(parent)
            } else {
                ItemHolder.create(parent)
            }

            3 -> TipsHolder.create(parent)

            1 -> ConsumeVoucherHolder.create(
                parent
            )

            else -> null
        }!!

    /**
     * Each holder's private constructor is reached only through create, which inflates the binding
     * against parent with attachToRoot false so that RecyclerView adds the view itself.
     */
    class ItemHolder private constructor(binding: CouponVipItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        companion object {
            fun create(parent: ViewGroup): ItemHolder {
                val itemBinding = CouponVipItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ItemHolder(itemBinding)
            }
        }
    }

    /**
     * Across-screen counterpart of ItemHolder, created for type 4 when screenType matches.
     */
    class AcrossScreenItemHolder private constructor(binding: CouponVipAcrossScreenItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        companion object {
            fun create(parent: ViewGroup): AcrossScreenItemHolder {
                val itemBinding = CouponVipAcrossScreenItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return AcrossScreenItemHolder(itemBinding)
            }
        }
    }

    /**
     * Across-screen counterpart of VoucherHolder, created for type 0 when screenType matches.
     */
    class AcrossScreenVoucherHolder private constructor(binding: VoucherItemAcrossScreenBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        companion object {
            fun create(parent: ViewGroup): AcrossScreenVoucherHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = VoucherItemAcrossScreenBinding.inflate(inflater, parent, false)
                return AcrossScreenVoucherHolder(binding)
            }
        }
    }

    class VoucherHolder private constructor(binding: VoucherItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): VoucherHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = VoucherItemBinding.inflate(inflater, parent, false)
                return VoucherHolder(binding)
            }
        }
    }

    /**
     * Holder for type 1 rows, into which onBindViewHolder writes nothing.
     */
    class ConsumeVoucherHolder private constructor(binding: VoucherItemBottomBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): ConsumeVoucherHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = VoucherItemBottomBinding.inflate(inflater, parent, false)
                return ConsumeVoucherHolder(binding)
            }
        }
    }

    /**
     * Holder for the type 3 banner that bindTips fills.
     */
    class TipsHolder private constructor(binding: VoucherItemTipsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): TipsHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = VoucherItemTipsBinding.inflate(inflater, parent, false)
                return TipsHolder(binding)
            }
        }
    }

    /**
     * Callbacks for user actions: onReceive comes from the receive button of type 4 rows, and
     * onItemClick from taps on type 0 rows.
     */
    interface VoucherActionListener {
        fun onReceive(voucher: Voucher)
        fun onItemClick(voucher: Voucher)
    }
}
