/*
 * Builds and shows the payment screen's dialogs: a give-up confirmation with an optional banner
 * image, a service-opening confirmation, a server-driven exit dialog, and anchored CardDialog
 * tooltips for coin, points and deduction-voucher rules. Rule text for the coin and voucher
 * tooltips is read as JSON from the country's biz config through Gson and assembled with
 * SpanUtils. After showing, those two tooltips reread their plain text from the content view and
 * re-apply a clickable link span plus a bold, primary-colored title. The give-up path runs
 * showQuitDialog → buildQuitDialog → createQuitDialog, with ButtonClickListener routing button
 * presses to the report callback and the give-up action. The only state kept between calls is a
 * per-tooltip last-click timestamp captured by each link handler.
 */
package com.oplus.pay.trade.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.BidiFormatter
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.Banner
import com.oplus.pay.config.model.response.CoCoinUsageRulesConfig
import com.oplus.pay.config.model.response.DeductionVouUsageRulesConfig
import com.oplus.pay.marketing.model.response.ExitInfoParam
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.ui.WebPageShowActivity
import com.oplus.pay.ui.util.UiHelper
import androidx.appcompat.app.AlertDialog
import app.widget.DebouncedClickListener
import span.ClickableLinkSpan
import mq.WebViewContainerHelper
import ui.tooltip.CardDialog
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import java.lang.ref.SoftReference
import java.net.URLDecoder
import java.net.URLEncoder

object DialogHelper {

    private fun rewriteUrlList(list: List<String?>?): List<String?>? {
        val processedList = mutableListOf<String>()
        list?.let { // 给每个链接中 http 开始的部分追加 &from=3 并重新 URL 编码
            if (it.isNotEmpty()) {
                for (oritem in list) {
                    // Every entry must contain "http"; otherwise indexOf returns -1 and the
                    // substring calls throw.
                    val item = URLDecoder.decode(oritem, "utf-8")
                    val urlWithFrom = "$item&from=3"
                    val beginIndex = urlWithFrom.indexOf("http")
                    val urlPart = urlWithFrom.substring(beginIndex, urlWithFrom.length)
                    val endItem = URLEncoder.encode(urlPart, "utf-8")
                    // The prefix is cut from the decoded item without the suffix, while the
                    // encoded tail includes "&from=3".
                    processedList.add(item.substring(0, item.indexOf("http")) + endItem)
                }
                return processedList
            } else {
                return list
            }
        } ?: return list
    }

    /**
     * This is the action run when the user confirms leaving the payment.
     */
    interface GiveUpListener {
        fun onGiveUp()
    }

    /**
     * Adapts a plain lambda to GiveUpListener so showQuitDialog can pass its normalBack function.
     */
    private class GiveUpAdapter(private val onBack: () -> Unit) :
        GiveUpListener {
        override fun onGiveUp() {
            onBack()
        }
    }

    /**
     * Handles both buttons of the give-up dialog. It reports the choice through the callback
     * before acting on it.
     */
    private class ButtonClickListener(
        private val listener: GiveUpListener,
        private val tryLoggerReport: (
            exitPacketType: String,
            exitPacketFrom: String,
            benefitName: String,
        ) -> Unit,
    ) :
        DialogInterface.OnClickListener {
        /**
         * The dialog is dismissed first for any button, so the positive branch's second dismiss
         * only repeats it.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            when (which) {
                // Reports exit type "1" from "client" with an empty benefit name, then runs the
                // give-up action.
                DialogInterface.BUTTON_NEGATIVE -> { // 取消
                    tryLoggerReport("1", "client", "")
                    listener.onGiveUp()
                }
                // Reports exit type "2" and leaves the user on the payment screen.
                DialogInterface.BUTTON_POSITIVE -> { // 继续支付
                    tryLoggerReport("2", "client", "")
                    dialog.dismiss()
                }
                else -> Unit
            }
        }
    }

    /**
     * Returns null when the activity is null or finishing, so callers can fall back to closing the
     * screen. Both buttons share the one listener taken from the SoftReference.
     */
    private fun createQuitDialog(
        activity: Activity?,
        isFoldScreen: Boolean,
        card: Banner?,
        listener: SoftReference<DialogInterface.OnClickListener>,
    ): AlertDialogBuilder? {
        val inflater = LayoutInflater.from(activity)
        val exitView = inflater.inflate(R.layout.opay_ft_trade_center_dialog_new_quite_layout, null)
        if (activity != null && !activity.isFinishing) {
            return AlertDialogBuilder(activity, UiHelper.getWarningDialogStyle(activity, isFoldScreen))
                .setTitle(R.string.trade_center_pay_give_up_title)
                .setMessage(R.string.trade_center_pay_give_up_tips)
                .setNegativeButton(R.string.pay_give_up, listener.get())
                .setPositiveButton(R.string.continue_pay, listener.get())
                .apply {
                    // The inflated banner layout is only attached when the banner has an image
                    // URL; otherwise the dialog shows just its title, message and buttons.
                    if (!TextUtils.isEmpty(card?.imgUrl)) {
                        setView(exitView)
                        val banner = exitView.findViewById<CustomImageView>(R.id.img_banner)
                        ImageLoader.loadImage(banner, card?.imgUrl ?: "")
                        // Taps are debounced by 500 ms. A banner without openUrl shows the image
                        // but opens nothing.
                        banner.setOnClickListener(
                            DebouncedClickListener(500L) {
                                card?.openUrl?.let { url ->
                                    val intent =
                                        Intent(exitView.context, WebPageShowActivity::class.java)
                                    intent.putExtra(
                                        "web_page_url",
                                        url,
                                    )
                                    activity.startActivity(intent)
                                }
                            },
                        )
                    }
                } as AlertDialogBuilder
        } else {
            return null
        }
    }

    /**
     * Runs the base link behavior and then the given callback.
     */
    private class CallbackClickSpan(context: Context, private val onClick: () -> Unit) : ClickableLinkSpan(context) {
        override fun onClick(widget: View) {
            super.onClick(widget)
            onClick.invoke()
        }
    }

    /**
     * Marks only the first occurrence of clickableText as clickable. With an empty clickableText,
     * indexOf returns 0 and a zero-length span is set at index 0.
     */
    private fun createClickableText(
        context: Context,
        fullText: String,
        clickableText: String,
        onClick: () -> Unit,
    ): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(fullText)
        val start = fullText.indexOf(clickableText)
        // If the link text is absent, the text is returned without any span.
        if (start < 0) {
            return ssb
        }
        val end = start + clickableText.length
        ssb.setSpan(
            CallbackClickSpan(context, onClick),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return ssb
    }

    /**
     * Wraps the give-up action and report callback into one button listener before delegating to
     * createQuitDialog.
     */
    private fun buildQuitDialog(
        activity: Activity,
        isFoldScreen: Boolean,
        card: Banner?,
        listener: GiveUpListener,
        tryLoggerReport: (
            exitPacketType: String,
            exitPacketFrom: String,
            benefitName: String,
        ) -> Unit,
    ): AlertDialogBuilder? {
        return createQuitDialog(
            activity,
            isFoldScreen,
            card,
            SoftReference<DialogInterface.OnClickListener>(
                ButtonClickListener(listener, tryLoggerReport),
            ),
        )
    }

    /**
     *  创建服务开通确认弹窗
     */
    fun createServiceConfirmDialog(
        activity: Activity,
        isFoldScreen: Boolean,
        listener: DialogInterface.OnClickListener,
    ): AlertDialog {
        // The same listener receives both buttons, so it has to tell them apart by the which
        // argument.
        val builder = AlertDialogBuilder(activity, UiHelper.getWarningDialogStyle(activity, isFoldScreen))
        builder.setTitle(R.string.trade_center_service_confirm_open)
        builder.setMessage(R.string.trade_center_service_dialog_tips_new)
        builder.setPositiveButton(R.string.trade_center_service_dialog_postive_btn_tips, listener)
            .setNegativeButton(R.string.cancel, listener).create()
        // show() both builds and displays the dialog handed back to the caller.
        return builder.show()
    }

    /**
     * 显示余额详情弹窗
     */
    fun showBalanceDetailDialog(
        activity: Activity?,
        attachView: View,
        processToken: String,
        screenType: String,
        countryCode: String,
    ): CardDialog {
        val mTextPrimaryColor =
            activity?.resources?.getColor(R.color.coui_color_label_primary) ?: Color.BLACK
        val mTextSecondColor =
            activity?.resources?.getColor(R.color.coui_color_label_primary) ?: Color.BLACK
        val spanUtils = SpanUtils().append("可币使用规则:").setForegroundColor(mTextPrimaryColor).setBold()
        // The config holds the coin rules as a JSON string. If it is missing or Gson fails to
        // parse it, the tooltip shows only the bold heading.
        val cocoinRule =
            ConfigHelper.getBizConfig(ConfigHelper.buildCacheKey("", countryCode, ""))?.coCoinUsageRulesConfig
        var coCoinUsageRulesConfig: CoCoinUsageRulesConfig? = null
        if (cocoinRule != null) {
            coCoinUsageRulesConfig = try {
                Gson().fromJson(cocoinRule, CoCoinUsageRulesConfig::class.java)
            } catch (e: Exception) {
                null
            }
            if (coCoinUsageRulesConfig != null) {
                spanUtils.append(coCoinUsageRulesConfig.coCoinUsageRulesDesc ?: "")
                    .setForegroundColor(mTextSecondColor)
            }
        }
        // On ACROSSSCREEN layouts the tooltip is offset by 64 dp; otherwise the offset is 0.
        val y = if (ScreenType.ACROSSSCREEN.type == screenType) {
            64f
        } else {
            0f
        }
        val tooltip = CardDialog(activity!!, 1)
        tooltip.setDismissOnTouchOutside(true)
        tooltip.setDuration(500)
        tooltip.setDismissOnTouchOutside(true)
        // Trimming removes leading and trailing whitespace from the assembled span text.
        tooltip.setContent(spanUtils.create()?.trim())
        tooltip.showWithDirection(
            attachView,
            128,
            true,
            DisplayUtil.dpToPx(activity!!, y),
            0,
        )
        // The first tap always passes, because clickTime starts at 0. Each later tap resets the
        // timestamp, so any tap within 500 ms of the previous tap is ignored.
        var clickTime = 0L
        val processLink: () -> Unit = {
            if (System.currentTimeMillis() - clickTime > 500) {
                val linkUrl = coCoinUsageRulesConfig?.linkUrl
                // Only the first rewritten URL is used. It is decoded again before being handed to
                // the web container.
                val processedList = rewriteUrlList(linkUrl)
                val firstUrl = processedList?.firstOrNull()
                if (firstUrl != null) {
                    val url =
                        URLDecoder.decode(firstUrl, "UTF-8")
                    WebViewContainerHelper.openWebContainer(activity, countryCode, url, null)
                }
            }
            clickTime = System.currentTimeMillis()
        }
        // The text is reread as a plain string after showing, which drops the SpanUtils styling.
        // That is why the heading color and bold are applied again below.
        val end = tooltip.getContentTextView().text.toString()
        val start = end.indexOf("可币使用规则:")
        val spanText = createClickableText(
            activity,
            end,
            coCoinUsageRulesConfig?.linkText ?: "",
            onClick = processLink,
        )
        val str = SpannableString(spanText)
        // 7 is the length of the heading "可币使用规则:" (six characters plus the colon), so the span
        // covers exactly the heading.
        str.setSpan(
            ForegroundColorSpan(mTextPrimaryColor),
            start,
            start + 7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        str.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            start + 7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        tooltip.getContentTextView().text = str
        return tooltip
    }

    /**
     * Builds a points-rules tooltip from the asset's credit info, with two optional sections,
     * "使用条件" and "使用数量". Each section has a bold heading followed by numbered lines, all at a 23
     * dp line height. The tooltip has no link.
     */
    fun showPointsUsageRulesDialog(
        activity: Activity?,
        attachView: View,
        assetInfo: V2Assets?,
        screenType: String,
    ): CardDialog {
        val mTextPrimaryColor =
            activity?.resources?.getColor(R.color.coui_color_label_primary) ?: Color.BLACK
        val mTextSecondColor =
            activity?.resources?.getColor(R.color.coui_color_label_primary) ?: Color.BLACK
        // The activity must be non-null here, because the first dpToPx call dereferences it with
        // !!.
        val spanUtils = SpanUtils().append("积分使用规则:").setForegroundColor(mTextPrimaryColor).setBold()
            .setLineHeight(DisplayUtil.dpToPx(activity!!, 23f), 2)
        assetInfo?.creditInfo?.let { creditInfo ->
            val bidiFormatter = BidiFormatter.getInstance()
            creditInfo.creditConditionDesc?.let {
                if (it.isNotEmpty()) {
                    spanUtils.append("使用条件").setForegroundColor(mTextPrimaryColor)
                        .setBold()
                        .setLineHeight(DisplayUtil.dpToPx(activity, 23f), 2)
                    for (item in it) {
                        // Numbers come from indexOf, so a repeated entry gets the number of its
                        // first occurrence; for example, ["a","b","a"] yields 1, 2, 1.
                        spanUtils.append("${it.indexOf(item) + 1}. $item")
                            .setForegroundColor(mTextSecondColor)
                            .setLineHeight(DisplayUtil.dpToPx(activity, 23f), 2)
                    }
                }
            }
            creditInfo.creditQuantityDesc?.let {
                if (it.isNotEmpty()) {
                    spanUtils.append("使用数量").setForegroundColor(mTextPrimaryColor).setBold()
                        .setLineHeight(DisplayUtil.dpToPx(activity, 23f), 2)
                    for (item in it) {
                        spanUtils.append("${it.indexOf(item) + 1}. $item")
                            .setForegroundColor(mTextSecondColor)
                            .setLineHeight(DisplayUtil.dpToPx(activity, 23f), 2)
                    }
                }
            }
        }
        // Uses the same 64 dp offset rule as the balance tooltip.
        val y = if (ScreenType.ACROSSSCREEN.type == screenType) {
            64f
        } else {
            0f
        }
        val tooltip = CardDialog(activity, 1)
        tooltip.setDismissOnTouchOutside(true)
        tooltip.setDuration(500)
        tooltip.setDismissOnTouchOutside(true)
        tooltip.setContent(spanUtils.create().trim())
        tooltip.showWithDirection(
            attachView,
            128,
            true,
            DisplayUtil.dpToPx(activity, y),
            0,
        )
        return tooltip
    }

    /**
     * 显示抵扣券使用规则弹窗
     */
    fun showDeductionVouUsageRulesDialog(
        context: Context,
        attachView: View,
        screenType: String,
        countryCode: String,
        linkUrl: String,
    ): CardDialog {
        val mTextPrimaryColor =
            context.resources.getColor(R.color.coui_color_label_primary)
        val mTextSecondColor =
            context.resources.getColor(R.color.coui_color_label_primary)
        val spanUtils = SpanUtils()

        // Reads the voucher rules JSON from the country's biz config. A missing or unparsable
        // value leaves both the content and title empty.
        val deduRule =
            ConfigHelper.getBizConfig(ConfigHelper.buildCacheKey("", countryCode, ""))?.deductionVouUsageRulesConfig
        var config: DeductionVouUsageRulesConfig? = null
        var title = ""

        if (deduRule != null) {
            config = try {
                Gson().fromJson(deduRule, DeductionVouUsageRulesConfig::class.java)
            } catch (e: Exception) {
                null
            }
            if (config != null) {
                // The title is remembered so it can be restyled after the text is reread from the
                // view.
                title = config.title
                spanUtils.append(config.title).setForegroundColor(mTextPrimaryColor)
                spanUtils.setBold()
                spanUtils.append(config.deductionVouUsageRulesDesc).setForegroundColor(mTextSecondColor)
                spanUtils.append(config.linkText).setForegroundColor(mTextSecondColor)
            }
        }
        // Unlike the other tooltips, this one switches the direction value between 256 and 128 by
        // screen type instead of applying a vertical offset.
        val gravity = if (ScreenType.ACROSSSCREEN.type == screenType) {
            256
        } else {
            128
        }
        val dialog = CardDialog(context, 1)
        dialog.setDismissOnTouchOutside(true)
        dialog.setDuration(500)
        dialog.setContent(spanUtils.create()?.trim())
        dialog.showWithDirection(attachView, gravity, true, 0, 0)
        var clickTime = 0L
        // Uses the same 500 ms tap filter as the balance tooltip. It opens the caller's linkUrl
        // rather than a URL from the config, with a fixed page title.
        val processLink: () -> Unit = {
            if (System.currentTimeMillis() - clickTime > 500) {
                val intent = Intent(context, WebPageShowActivity::class.java)
                intent.putExtra("web_page_url", linkUrl)
                intent.putExtra(
                    "web_page_title",
                    context.resources.getString(R.string.trade_center_service_play_card_explain),
                )
                context.startActivity(intent)
            }
            clickTime = System.currentTimeMillis()
        }
        // The shown text is reread as plain text, the config's link text is made clickable, and
        // the title is restyled.
        val end = dialog.getContentTextView().text.toString()
        val spanText = createClickableText(context, end, config?.linkText ?: "", onClick = processLink)
        val str = SpannableString(spanText)
        // With an empty title, indexOf returns 0 and both spans have zero length.
        val start = spanText.indexOf(title)
        str.setSpan(
            ForegroundColorSpan(mTextPrimaryColor),
            start,
            start + title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        str.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            start + title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        dialog.getContentTextView().text = str
        return dialog
    }

    /**
     *  显示退出弹窗
     */
    fun showQuitDialog(
        activity: Activity,
        card: Banner?,
        payReq: PayRequest,
        normalBack: () -> Unit,
        isFoldScreen: Boolean,
        callback: (
            exitPacketType: String,
            exitPacketFrom: String,
            benefitName: String,
        ) -> Unit,
    ): AlertDialog? {
        var builder: AlertDialogBuilder? = null
        // Returns null when the activity is finishing, which is handled just below.
        builder = buildQuitDialog(
            activity = activity,
            isFoldScreen = isFoldScreen,
            card = card,
            listener = GiveUpAdapter(normalBack),
            tryLoggerReport = callback,
        )
        // Without a dialog there is nothing to confirm, so the screen is closed directly and a
        // warning is logged. The method then returns null.
        if (builder == null) {
            activity.finish()
            PayLogUtil.logWarnWithTag("DialogHelper", "getLocalExitDialog is null")
        }
        // The dialog is not cancelable, so it can only be closed through one of its two buttons.
        builder?.setCancelable(false)
        val dialog = builder?.show()

        // 根据是否为全面屏手势设置弹窗的系统 UI 标志
        if (isFoldScreen) {
            // On fold screens, gesture navigation selects the hide-navigation layout flag;
            // otherwise the fullscreen layout flag is used. The deprecated systemUiVisibility is
            // set on the dialog's decor view.
            dialog?.window?.let {
                @Suppress("DEPRECATION")
                val type =
                    if (WindowInsetsUtil.isFullScreenGesture(AppContext.getAppContext())) {
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
                it.decorView.systemUiVisibility = type
            }
        }
        return dialog
    }

    /**
     * Builds a non-cancelable dialog from server-provided exit text. The same listener receives
     * both buttons.
     */
    fun createExitInfoDialog(
        activity: Activity,
        it: ExitInfoParam,
        isFoldScreen: Boolean,
        listener: DialogInterface.OnClickListener,
    ): AlertDialog {
        val builder = AlertDialogBuilder(
            activity,
            UiHelper.getWarningDialogStyle(activity, isFoldScreen),
        )
        // When no title is given, the HTML content is used as the title and there is no message.
        // Otherwise the title and the HTML message are shown separately.
        if (it.titleText.isNullOrEmpty()) {
            builder.setTitle(Html.fromHtml(it.contentText))
        } else {
            builder.setTitle(it.titleText)
            builder.setMessage(Html.fromHtml(it.contentText))
        }
        return builder.setCancelable(false).setPositiveButton(it.confirmText, listener)
            .setNegativeButton(it.cancelText, listener).show()
    }

    fun onNavBarChanged(hideBottomNav: Boolean) {
    }
}
