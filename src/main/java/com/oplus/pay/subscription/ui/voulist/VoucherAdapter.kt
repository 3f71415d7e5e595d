/*
 * Turns a list of SubVoucher objects into rows of a ListView-style adapter. Each row shows a
 * title, an amount with a unit, a validity line, a colored description and an info icon. getView
 * inflates a new row only when no view can be reused, and keeps its child views in a ViewHolder
 * stored as the row's tag. It then runs the binders in a fixed order: title, then amount and unit
 * (bindUnit plus bindAmountText on the China flavor, bindAmountAndUnit otherwise), validity,
 * description color and the tooltip click. Every binder reads the same shared vouchers list, and
 * several compare the constructor's mStatus with the used and expired statuses to choose between
 * vouAmt and vouCount.
 */
package com.oplus.pay.subscription.ui.voulist

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.currency.CurrencyHelper
import listeners.ViewClickListener
import app.widget.TextStyleHelper
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.subscription.model.response.SubVoucher
import com.oplus.pay.subscription.utils.VoucherStatus
import ui.tooltip.CardDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * mContext is used only to inflate rows. currencyCode is appended as the unit in amounts and
 * tooltip texts outside the China flavor. mStatus is compared with VoucherStatus.USED and EXPIRED
 * to pick which amount field is shown.
 */
class VoucherAdapter(
    private val mContext: Context,
    private val currencyCode: String,
    private var mStatus: String
) : BaseAdapter() {

    /**
     * Starts empty and is filled through getVouchers. getCount and getVoucher read it on every
     * call, so callers that change it must call notifyDataSetChanged before the list redraws.
     */
    private var vouchers: MutableList<SubVoucher> = ArrayList()

    /**
     * Returns the adapter's own list rather than a copy, so callers add or clear vouchers in
     * place.
     */
    fun getVouchers(): MutableList<SubVoucher> {
        return vouchers
    }

    /**
     * Makes the amount shrink after layout, used only on the non-China path. The first call on a
     * view records its original px size and adds one layout listener. Later calls on a recycled
     * view only restore that size, so the existing listener measures the new text from full size
     * again.
     */
    private fun bindAutoFit(tvAmount: TextView) {
        // a recycled row keeps its one listener and starts again from the full text size
        val fullSize = tvAmount.getTag(R.id.tv_amount) as Float?
        if (fullSize != null) {
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fullSize)
            return
        }
        // The tag key R.id.tv_amount both holds the original size and marks the view as already
        // having a listener, which keeps listeners from piling up on recycled rows.
        tvAmount.setTag(R.id.tv_amount, tvAmount.textSize)
        tvAmount.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            // shrink the text size until the text fits the laid-out width
            val maxWidth = v.width.toFloat()
            val paint = tvAmount.paint
            val text = tvAmount.text.toString()
            var textWidth = paint.measureText(text)
            var textSize = tvAmount.textSize
            // Scales the size in proportion to the overflow. For example, width 200, measured text
            // 250 and size 40 give 40 * 200 / 250 = 32.0, which becomes 32 px. The text is
            // measured again because glyph widths do not scale exactly, and the loop repeats until
            // the text fits.
            while (textWidth > maxWidth) {
                // The float is turned into its decimal text so BigDecimal parses the printed
                // value. setScale(2, DOWN) and then toInt() truncate, so every step lands on a
                // whole pixel size.
                val scaledSize = "" + textSize * maxWidth / textWidth
                tvAmount.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    BigDecimal(scaledSize).setScale(2, RoundingMode.DOWN).toInt().toFloat()
                )
                textWidth = paint.measureText(text)
                textSize = tvAmount.textSize
            }
        }
    }

    /**
     * Formats in UTC so a millisecond duration prints as clock time without the device's offset.
     * For example, 3,723,000 ms gives "01:02:03" with "HH:mm:ss". bindValidity only passes
     * durations of at most one day here.
     */
    private fun formatDate(timestamp: Long, format: String): String {
        val date = Date(timestamp)
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(date)
    }

    /**
     * Builds the tooltip text for the info icon from the numeric voucher type. A null type throws
     * at the !! and a non-numeric type throws NumberFormatException. The China flavor converts
     * amounts with CurrencyHelper.parseAmount. Other flavors use divideScaled with scale 2, fall
     * back to 0 when it returns null, and add currencyCode after each amount.
     */
    private fun describeVoucher(voucher: SubVoucher): String {
        return when (voucher.type!!.toInt()) {
            1 -> AppContext.getAppContext().getString(R.string.vou_consume_des)
            2 -> {
                if (BizHelper.isFlavorChina()) {
                    AppContext.getAppContext().getString(
                        R.string.vou_deduction_des,
                        formatAmount(CurrencyHelper.parseAmount(voucher.minConsume!!).toFloat())
                    )
                } else {
                    AppContext.getAppContext().getString(R.string.reduce_vou)
                    val minConsume =
                        CurrencyHelper.divideScaled(voucher.minConsume!!, "", 2)?.toFloat() ?: 0f
                    AppContext.getAppContext().getString(
                        R.string.allow_vou_limit,
                        formatAmount(minConsume),
                        currencyCode
                    )
                }
            }
            3 -> {
                if (BizHelper.isFlavorChina()) {
                    AppContext.getAppContext().getString(
                        R.string.vou_discount_des,
                        formatAmount(CurrencyHelper.parseAmount(voucher.minConsume!!).toFloat()),
                        formatAmount(CurrencyHelper.parseAmount(voucher.maxConsume!!).toFloat())
                    )
                } else {
                    AppContext.getAppContext().getString(R.string.discount_vou)
                    val minConsume =
                        CurrencyHelper.divideScaled(voucher.minConsume!!, "", 2)?.toFloat() ?: 0f
                    val maxConsume =
                        CurrencyHelper.divideScaled(voucher.maxConsume!!, "", 2)?.toFloat() ?: 0f
                    AppContext.getAppContext().getString(
                        R.string.os_vou_discount_des,
                        formatAmount(minConsume),
                        currencyCode,
                        formatAmount(maxConsume),
                        currencyCode
                    )
                }
            }
            4 -> {
                // The raw minConsume string is compared before any conversion: "0" selects the
                // shorter text that has no minimum, and any positive value selects the text that
                // includes the minimum.
                if (voucher.minConsume!!.toFloat() > 0f) {
                    AppContext.getAppContext().getString(
                        R.string.vou_discount_des_consume,
                        formatAmount(CurrencyHelper.parseAmount(voucher.minConsume!!).toFloat()),
                        formatAmount(CurrencyHelper.parseAmount(voucher.maxConsume!!).toFloat()),
                        formatAmount(CurrencyHelper.parseAmount(voucher.usableAmt!!).toFloat())
                    )
                } else {
                    AppContext.getAppContext().getString(
                        R.string.vou_discount_des_consume_4,
                        formatAmount(CurrencyHelper.parseAmount(voucher.maxConsume!!).toFloat()),
                        formatAmount(CurrencyHelper.parseAmount(voucher.usableAmt!!).toFloat())
                    )
                }
            }
            // Any type not listed above gets the same text as type 4 without a minimum, so it also
            // needs maxConsume and usableAmt to be non-null.
            8 -> AppContext.getAppContext().getString(R.string.vou_red_packet_desc)
            else -> AppContext.getAppContext().getString(
                R.string.vou_discount_des_consume_4,
                formatAmount(CurrencyHelper.parseAmount(voucher.maxConsume!!).toFloat()),
                formatAmount(CurrencyHelper.parseAmount(voucher.usableAmt!!).toFloat())
            )
        }
    }

    /**
     * Drops the fraction only for whole values. 5.0f gives "5" and 5.5f gives "5.5"; a non-whole
     * value uses Float's own string form.
     */
    private fun formatAmount(amount: Float): String {
        val intValue = amount.toInt()
        val intAmount = amount
        return if (intAmount == intValue.toFloat()) {
            "$intValue"
        } else "$amount"
    }

    /**
     * Each bind replaces the click listener, so a recycled row always shows the tooltip for the
     * voucher it currently displays, anchored on the logo image.
     */
    private fun bindLogo(imgDesLayout: LinearLayout, vou: SubVoucher) {
        val imgVoudes = imgDesLayout.findViewById<ImageView>(com.oplus.pay.R.id.img_des_logo)
        // findViewById also checks the view it is called on. The layout passed in from getView
        // already has this id, so the listener goes on that same layout.
        imgDesLayout.findViewById<LinearLayout>(com.oplus.pay.R.id.img_des_layout)
            .setOnClickListener(object : ViewClickListener() {
                override fun onViewClick(view: View) {
                    showTip(
                        imgVoudes,
                        describeVoucher(
                            vou
                        )
                    )
                }
            })
    }

    @SuppressLint("")
    private fun bindAmountAndUnit(amountView: TextView, unitView: TextView, vou: SubVoucher) {
        val isUse = vou.usable == "1"
        var unitAmount = 0f
        when (vou.type!!.toInt()) {
            3, 4 -> {
                unitView.visibility = View.VISIBLE
                val locale = AppContext.getAppContext()
                // The language check chooses between two forms: the discount divided with scale 2,
                // or 100 minus the discount followed by a percent sign.
                if (DeviceLanguageCache.getCachedLanguage(locale).contains("")) {
                    val rat = CurrencyHelper.divideScaled(
                        vou.discount
                            ?: "", "", 2
                    )?.toFloat() ?: 0f
                    amountView.text = formatAmount(rat)
                    unitView.text = AppContext.getAppContext().getString(R.string.rebate)
                } else {
                    // The subtract result is parsed as a Float and printed with Float.toString, so
                    // a whole result keeps its ".0". A result of 80 shows as "80.0%".
                    val discount = CurrencyHelper.subtract(
                        "100",
                        vou.discount ?: ""
                    ).toFloat().toString() + "%"
                    amountView.text = discount
                    unitView.text = AppContext.getAppContext().getString(R.string.rebate)
                }

                setColorByUsable(amountView, isUse, R.color.opay_lib_ui_color_ffffff, R.color.opay_lib_ui_color_ffffff)
                setColorByUsable(unitView, isUse, R.color.opay_lib_ui_color_ffffff, R.color.opay_lib_ui_color_ffffff)
            }
            2, 1, 8 -> {
                // Used and expired lists show vouAmt for types 1 and 8 but keep vouCount for type
                // 2. Every other status shows vouCount for all three types. A null field becomes
                // "" before division, and a null division result shows 0.
                unitAmount = if (mStatus == VoucherStatus.USED.status || mStatus == VoucherStatus.EXPIRED.status) {
                    if (vou.type != null && vou.type!!.toInt() == 2) {
                        CurrencyHelper.divideScaled(
                            vou.vouCount
                                ?: "", "", 2
                        )?.toFloat() ?: 0f
                    } else {
                        CurrencyHelper.divideScaled(
                            vou.vouAmt
                                ?: "", "", 2
                        )?.toFloat() ?: 0f
                    }
                } else {
                    CurrencyHelper.divideScaled(
                        vou.vouCount
                            ?: "", "", 2
                    )?.toFloat() ?: 0f
                }
                amountView.text = this.formatAmount(unitAmount)
                setColorByUsable(amountView, isUse, R.color.opay_lib_ui_color_ffffff, R.color.opay_lib_ui_color_ffffff)
                unitView.text = currencyCode
                setColorByUsable(unitView, isUse, R.color.opay_lib_ui_color_ffffff, R.color.opay_lib_ui_color_ffffff)
            }
        }
        // Runs after the text is set, so the layout listener measures this voucher's amount from
        // the original size.
        bindAutoFit(amountView)
    }

    /**
     * Binds the amount on the China flavor. The font size is fitted before layout with
     * computeFittingTextSize instead of with a layout listener.
     */
    private fun bindAmountText(tvAmount: TextView, vou: SubVoucher) {
        tvAmount.setTextColor(
            tvAmount.context.resources.getColor(
                R.color.opay_ft_pay_subscription_opay_paysub_vou_amount_bg
            )
        )
        val maxTvAmountWidthInDp = 80
        val marginlrInDp = 8
        val paddinglrInDp = 5
        // The width available to the amount is 80dp minus 8dp margins on both sides minus 5dp
        // padding, or 59dp converted to px. At density 3 that is 240 - 48 - 15 = 177 px.
        val tvAmountWidth =
            DisplayUtil.dpToPx(tvAmount.context, maxTvAmountWidthInDp.toFloat()) - 2 * DisplayUtil.dpToPx(
                tvAmount.context,
                marginlrInDp.toFloat()
            ) - DisplayUtil.dpToPx(tvAmount.context, paddinglrInDp.toFloat())
        tvAmount.includeFontPadding = false
        when (vou.type?.toInt()) {
            1, 8 -> {
                if (mStatus == VoucherStatus.USED.status || mStatus == VoucherStatus.EXPIRED.status) {
                    // When vouAmt is null the text is left unchanged, so a recycled row keeps the
                    // previous voucher's amount.
                    vou.vouAmt?.let { vouAmt ->
                        val size = computeFittingTextSize(
                            tvAmountWidth,
                            formatAmount(CurrencyHelper.parseAmount(vouAmt).toFloat()),
                            36,
                            "",
                            12
                        )
                        tvAmount.text = SpanUtils()
                            .append(formatAmount(CurrencyHelper.parseAmount(vouAmt).toFloat()))
                            .setFontSize(size, false)
                            .create()
                    }
                } else {
                    // Types 1 and 8 on any other status, and type 2 on every status, show
                    // vouCount; vouCount must be non-null or the !! throws. All of these start
                    // from 36dp and have no suffix.
                    val size = computeFittingTextSize(
                        tvAmountWidth,
                        formatAmount(CurrencyHelper.parseAmount(vou.vouCount!!).toFloat()),
                        36,
                        "",
                        12
                    )
                    tvAmount.text = SpanUtils()
                        .append(formatAmount(CurrencyHelper.parseAmount(vou.vouCount!!).toFloat()))
                        .setFontSize(size, false)
                        .create()
                }
            }
            2 -> {
                val size = computeFittingTextSize(
                    tvAmountWidth,
                    formatAmount(CurrencyHelper.parseAmount(vou.vouCount!!).toFloat()),
                    36,
                    "",
                    12
                )
                tvAmount.text = SpanUtils()
                    .append(formatAmount(CurrencyHelper.parseAmount(vou.vouCount!!).toFloat()))
                    .setFontSize(size, false)
                    .create()
            }
            else -> {
                // Passes the enum's ordinal. For HALF_UP that ordinal is 4, the same value as the
                // legacy BigDecimal.ROUND_HALF_UP int constant.
                val r = CurrencyHelper.divideScaled(
                    vou.discount!!,
                    "",
                    2,
                    RoundingMode.HALF_UP.ordinal
                )
                val rate = r?.toFloat() ?: 0F
                val localLanguage: String = tvAmount.context.resources.configuration.locale.language
                val percent: String
                // The second form subtracts the integer discount from 100, so "15" shows "85". A
                // discount with a fraction, such as "15.5", throws NumberFormatException at toInt.
                percent = if (localLanguage.contains("")) {
                    formatAmount(rate)
                } else {
                    val cent = 100
                    "" + (cent - vou.discount!!.toInt())
                }

                var discountStr = ""
                if (localLanguage.contains("")) {
                    discountStr = tvAmount.context.getString(R.string.rebate)
                }
                val layoutHeight = 36
                val unitAmount = 33
                // The starting size follows the same language test, 36dp or 33dp. The suffix is
                // measured at 12dp, the same size the span gives it below, so the fitted width
                // matches what is drawn.
                val textSize = computeFittingTextSize(
                    tvAmountWidth,
                    percent,
                    if (localLanguage.contains("")) layoutHeight else unitAmount,
                    discountStr,
                    12
                )

                // Text containing a percent sign is forced left-to-right, so number and suffix
                // keep their order under right-to-left layouts. Other text inherits its direction
                // from the parent.
                if (discountStr.contains("%")) {
                    tvAmount.textDirection = View.TEXT_DIRECTION_LTR
                } else {
                    tvAmount.textDirection = View.TEXT_DIRECTION_INHERIT
                }
                // The number uses the fitted px size and a 3dp start margin, and the suffix
                // follows at 12dp converted to px.
                tvAmount.text = SpanUtils()
                    .append(percent).setFontSize(textSize)
                    .setMarginStart(DisplayUtil.dpToPx(tvAmount.context, 3f))
                    .append(
                        discountStr
                    )
                    .setFontSize(DisplayUtil.dpToPx(tvAmount.context, 12f))
                    .create()
            }
        }
    }

    /**
     * Any type other than 1, 2, 3, 4 or 8 leaves the title text unchanged, so a recycled row shows
     * the previous title. The color is still set on every bind.
     */
    private fun bindTitle(titleTv: TextView, vou: SubVoucher) {
        TextStyleHelper.setBoldTypeface(titleTv)
        when (vou.type?.toInt()) {
            1 -> {
                titleTv.text = titleTv.context.getString(R.string.consume_vou)
            }
            2 -> {
                titleTv.text = titleTv.context.getString(R.string.deduction_vou)
            }
            3 -> {
                titleTv.text = titleTv.context.getString(R.string.discount_vou)
            }
            4 -> {
                titleTv.text = titleTv.context.getString(R.string.consume_and_discount_vou)
            }
            8 -> {
                titleTv.text = titleTv.context.getString(R.string.vou_red_packet)
            }
        }

        // Any usable value other than "1", including null, takes the unusable color.
        if (vou.usable != "1") {
            titleTv.setTextColor(
                AppContext.getAppContext().resources.getColor(
                    R.color.opay_ft_pay_subscription_opay_paysub_vou_list_item_tilte_bg
                )
            )
        } else {
            titleTv.setTextColor(
                AppContext.getAppContext().resources.getColor(
                    R.color.opay_ft_pay_subscription_opay_paysub_color_tips
                )
            )
        }
    }

    /**
     * Types 1, 8 and 2 pick between the two kebi strings by count: "100" gives kebi and "100.5"
     * gives kebis. A null vouCount throws at the !!.
     */
    private fun bindUnit(unitTv: TextView, vou: SubVoucher) {
        when (vou.type!!.toInt()) {
            1, 8 -> {
                unitTv.visibility = View.VISIBLE
                val voucount: Float? = vou.vouCount?.toFloat()
                if (voucount!! > 100) {
                    unitTv.text = unitTv.context.getString(R.string.kebis)
                } else {
                    unitTv.text = unitTv.context.getString(R.string.kebi)
                }
                unitTv.setTextColor(
                    unitTv.context.resources.getColor(
                        R.color.opay_ft_pay_subscription_opay_paysub_vou_amount_bg
                    )
                )
            }
            2 -> {
                unitTv.visibility = View.VISIBLE
                val voucount: Float? = vou.vouCount?.toFloat()
                if (voucount!! > 100) {
                    unitTv.text = unitTv.context.getString(R.string.kebis)
                } else {
                    unitTv.text = unitTv.context.getString(R.string.kebi)
                }
                unitTv.setTextColor(
                    unitTv.context.resources.getColor(
                        R.color.opay_ft_pay_subscription_opay_paysub_vou_amount_bg
                    )
                )
            }
            // One language branch hides the unit and the other sets the rebate text; both set the
            // same color.
            3, 4 -> {
                val language = unitTv.context.resources.configuration.locale.language
                if (language.contains("")) {
                    unitTv.visibility = View.GONE
                    unitTv.setTextColor(
                        unitTv.context.resources.getColor(
                            R.color.opay_ft_pay_subscription_opay_paysub_vou_amount_bg
                        )
                    )
                } else {
                    unitTv.text = unitTv.context.getString(
                        R.string.rebate
                    )
                    unitTv.setTextColor(
                        unitTv.context.resources.getColor(
                            R.color.opay_ft_pay_subscription_opay_paysub_vou_amount_bg
                        )
                    )
                }
            }
            else -> {
                unitTv.setTextColor(
                    unitTv.context.resources.getColor(
                        R.color.opay_ft_pay_subscription_opay_paysub_vou_amount_bg
                    )
                )
            }
        }
    }

    /**
     * isOverStriking picks the validity wording and color. "0" is the normal end-date line, "1" to
     * "3" are red expiry notices, "4" is a red countdown written here and then returned from, and
     * any other value clears the text because no tip is chosen.
     */
    private fun bindValidity(tvValid: TextView, vou: SubVoucher) {
        var tipResourcesId: Int? = null
        when (vou.isOverStriking) {
            "0" -> {
                tipResourcesId = R.string.trade_center_vou_list_indate_to
                tvValid.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValid.setTextColor(
                    AppContext.getAppContext().resources.getColor(
                        R.color.opay_ft_pay_subscription_opay_paysub_vou_time_text
                    )
                )
            }
            "1" -> {
                tipResourcesId = R.string.trade_center_vou_expiration_date
                tvValid.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValid.setTextColor(
                    AppContext.getAppContext().resources.getColor(
                        R.color.opay_lib_ui_vou_small_red_new
                    )
                )
            }
            "2" -> {
                tipResourcesId = R.string.trade_center_vou_due_tomorrow
                tvValid.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValid.setTextColor(
                    AppContext.getAppContext().resources.getColor(
                        R.color.opay_lib_ui_vou_small_red_new
                    )
                )
            }
            "3" -> {
                tipResourcesId = R.string.trade_center_vou_due_today
                tvValid.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValid.setTextColor(
                    AppContext.getAppContext().resources.getColor(
                        R.color.opay_lib_ui_vou_small_red_new
                    )
                )
            }
            "4" -> {
                tvValid.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValid.setTextColor(
                    AppContext.getAppContext().resources.getColor(
                        R.color.opay_lib_ui_vou_small_red_new
                    )
                )
                // usableTime is read as milliseconds left; a null value counts as 0 and a
                // non-numeric value throws. days is the length of one day in ms, 86,400,000.
                val countDown = (vou.usableTime?.toLong() ?: 0L)
                val days = 24 * 60 * 60 * 1000
                // More than one day shows whole days, truncated. For example, 200,000,000 ms gives
                // 2 days and 90,000,000 ms gives 1 day. The quantity passed is 1 or 2 only to
                // choose the plural form, and day is the number shown.
                if (countDown > days) {
                    val day = countDown / days

                    if (day > 1) {
                        tvValid.text = AppContext.getAppContext().resources.getQuantityString(
                            R.plurals.trade_center_vou_receive_valid_days,
                            2,
                            day
                        )
                    } else {
                        tvValid.text = AppContext.getAppContext().resources.getQuantityString(
                            R.plurals.trade_center_vou_receive_valid_days,
                            1,
                            day
                        )
                    }
                } else {
                    // At most one day shows a clock countdown. Exactly 86,400,000 ms prints
                    // "00:00:00".
                    tvValid.text =
                        AppContext.getAppContext().resources.getString(
                            R.string.trade_center_vou_receive_valid_hhmmss,
                            formatDate(countDown, "HH:mm:ss")
                        )
                }
            }
            else -> {
                tvValid.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvValid.setTextColor(
                    AppContext.getAppContext().resources.getColor(
                        R.color.opay_ft_pay_subscription_opay_paysub_vou_time_text
                    )
                )
            }
        }

        // the countdown text is already set
        if (vou.isOverStriking == "4") {
            return
        }
        var validTime = ""
        if (tipResourcesId != null && !TextUtils.isEmpty(vou.usableTime)) {
            // The end-date form shows only the part after the first "-" in usableTime. A value
            // with no "-" makes split return one element, and index 1 then throws
            // IndexOutOfBoundsException. The other tips show the whole usableTime.
            validTime = if (tipResourcesId == R.string.trade_center_vou_list_indate_to) {
                AppContext.getAppContext().getString(
                    R.string.trade_center_vou_list_indate_to,
                    (vou.usableTime ?: "").split("-")[1]
                )
            } else {
                AppContext.getAppContext().getString(
                    tipResourcesId,
                    vou.usableTime
                )
            }
        }

        // The text is always set, and is empty when no tip was chosen or usableTime is empty,
        // which clears text left on a recycled row.
        tvValid.text = validTime.trim()
        // Runs after the per-status colors, so the gray for unusable vouchers overrides even the
        // red expiry colors.
        if (vou.usable != "1") {
            tvValid.setTextColor(
                AppContext.getAppContext().resources.getColor(
                    R.color.opay_ft_pay_subscription_opay_paysub_vou_list_item_tilte_bg
                )
            )
        }
    }

    /**
     * Every call in this adapter passes the same resource for both colors, so the result is the
     * same color whether the voucher is usable or not.
     */
    private fun setColorByUsable(
        unitTv: TextView,
        isUse: Boolean,
        usableColor: Int,
        unableColor: Int
    ) {
        if (isUse) {
            unitTv.setTextColor(AppContext.getAppContext().resources.getColor(usableColor))
        } else {
            unitTv.setTextColor(AppContext.getAppContext().resources.getColor(unableColor))
        }
    }

    /**
     * Builds a new CardDialog on each tap, colors its text, lets a touch outside dismiss it, and
     * shows it relative to the anchor view.
     */
    private fun showTip(anchor: View, content: String) {
        val context = anchor.context
        val tips = CardDialog(context, 1)
        tips.getContentTextView().setTextColor(
            anchor.context.resources.getColor(
                R.color.opay_ft_pay_subscription_opay_paysub_color_credit_dialog_text
            )
        )
        tips.setDismissOnTouchOutside(true)
        tips.setContent(content)
        tips.showWithDirection(anchor, 4, false, 0, 0)
    }

    /**
     * Returns the text size in px, shrunk in steps of 2, at which [text] plus [suffix]
     * and a 2dp gap fit into [maxWidth]; 0 if there is no width or no text.
     */
    fun computeFittingTextSize(
        maxWidth: Int,
        text: String?,
        textSizeDp: Int,
        suffix: String?,
        suffixSizeDp: Int
    ): Int {
        // The suffix is measured once at its own size and stays fixed while the main text shrinks.
        var suffixWidth = 0f
        if (maxWidth > 0 && !TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(suffix)) {
                val suffixPaint = TextPaint()
                suffixPaint.textSize =
                    DisplayUtil.dpToPx(AppContext.getAppContext(), suffixSizeDp.toFloat()).toFloat()
                suffixWidth = suffixPaint.measureText(suffix)
            }
            val paint = TextPaint()
            var size = DisplayUtil.dpToPx(AppContext.getAppContext(), textSizeDp.toFloat())
            paint.textSize = size.toFloat()
            // The loop stops at the first size where text, suffix and the 2dp gap fit. It also
            // stops once a further step of 2 would reach 0, so the smallest result is 1 or 2 px,
            // returned even if the text still overflows.
            while (size - 2 > 0 && paint.measureText(text) + suffixWidth +
                DisplayUtil.dpToPx(AppContext.getAppContext(), 2f) > maxWidth
            ) {
                size -= 2
                paint.textSize = size.toFloat()
            }
            return size
        }
        return 0
    }

    override fun getCount(): Int {
        return vouchers!!.size
    }

    override fun getItem(i: Int): Any {
        return getVoucher(i)
    }

    /**
     * The position is the id, so an id names a different voucher once the list changes.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * New rows are inflated with the parent for layout params but not attached, and reused rows
     * read their ViewHolder back from the tag. Every binder runs on each call, so no field set for
     * an earlier voucher survives unless a binder skips it.
     */
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View? {
        var view = view
        val holder: ViewHolder
        if (view == null) {
            holder = ViewHolder()
            // Both flavors inflate the same row layout; only the binders used for amount and unit
            // differ.
            val layoutResId: Int = R.layout.opay_ft_pay_subscription_opay_paysub_vou_item_cn
            view = LayoutInflater.from(mContext).inflate(layoutResId, viewGroup, false)
            holder.layoutAmount = view.findViewById(R.id.layout_amount)
            holder.tvAmount = view.findViewById(R.id.tv_amount)
            holder.tvUnit = view.findViewById(R.id.tv_unit)
            holder.tvVipTab = view.findViewById(R.id.tvVipTab)
            holder.tvTitle = view.findViewById(R.id.tv_name)
            holder.tvValid = view.findViewById(R.id.tv_use_time)
            holder.tvDes = view.findViewById(R.id.tv_des)
            holder.imgDesLayout = view.findViewById(R.id.img_des_layout)
            view!!.tag = holder
        } else {
            // The cast assumes every reused view was inflated by this adapter and carries a
            // ViewHolder tag.
            holder = view.tag as ViewHolder
        }
        bindTitle(holder.tvTitle!!, getVoucher(i))
        if (BizHelper.isFlavorChina()) {
            bindUnit(holder.tvUnit!!, getVoucher(i))
            bindAmountText(holder.tvAmount!!, getVoucher(i))
        } else {
            bindAmountAndUnit(holder.tvAmount!!, holder.tvUnit!!, getVoucher(i))
        }
        bindValidity(holder.tvValid!!, getVoucher(i))
        bindTitleColor(holder.tvDes!!, getVoucher(i))
        bindLogo(holder.imgDesLayout!!, getVoucher(i))
        return view
    }

    /**
     * Despite its name, colors the description view: the time-text color when usable is "1", and
     * the gray otherwise.
     */
    private fun bindTitleColor(tvDes: TextView, vou: SubVoucher) {
        if (vou.usable == "1") {
            tvDes.setTextColor(
                AppContext.getAppContext().resources.getColor(
                    R.color.opay_ft_pay_subscription_opay_paysub_vou_time_text
                )
            )
        } else {
            tvDes.setTextColor(
                AppContext.getAppContext().resources.getColor(
                    R.color.opay_ft_pay_subscription_opay_paysub_vou_list_item_tilte_bg
                )
            )
        }
    }

    /**
     * Reads the shared list directly, so a position outside it throws IndexOutOfBoundsException.
     */
    fun getVoucher(i: Int): SubVoucher {
        return vouchers!![i]
    }

    /**
     * Holds the child views looked up once when a row is inflated, so rebinding a recycled row
     * does not search the view tree again.
     */
    class ViewHolder {
        var tvTitle: TextView? = null
        var tvValid: TextView? = null
        var tvDes: TextView? = null
        var layoutAmount: LinearLayout? = null
        var tvAmount: TextView? = null
        var tvUnit: TextView? = null
        var tvVipTab: TextView? = null
        var imgDesLayout: LinearLayout? = null
    }
}
