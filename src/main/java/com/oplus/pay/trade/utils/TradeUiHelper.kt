/*
 * Builds the styled, clickable text for the trade screen: a contract line whose agreement names
 * open web pages, and size-styled summaries of a combined order's vouchers or of a screen amount.
 * buildContractSpan joins a possibly shortened title with a localized agreement sentence, finds
 * each agreement name in that text by search, and attaches one of three click spans to it. When
 * clicked, each span can open WebPageShowActivity with a URL, a title and the request's pay id,
 * and uploads a click trace tagged "0", "1" or "2". The voucher and amount builders take font
 * sizes from AppContext.requiredContext and return null when their input is null.
 */
package com.oplus.pay.trade.utils

import app.analytics.TradeTrackEvents
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.ui.WebPageShowActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.currency.CurrencyHelper
import app.dialog2.putRecombinePayId
import java.math.BigDecimal
import app.widget.ClickableSpanWithColors

/**
 * trade模块UI工具类
 */
object TradeUiHelper {



    /**
     * 构建服务协议文本
     */
    fun buildContractSpan(
        activity: Activity?,
        contractTitle: String?,
        contractUrl: String?,
        autoRenewContractUrl: String?,
        playCardExplainUrl: String?,
        isSuperPrivilege: Boolean,
        payRequest: com.oplus.pay.trade.model.PayRequest,
    ): SpannableStringBuilder {
        // A null or empty title returns an empty builder, so neither the agreement sentence nor
        // any click span is produced.
        if (TextUtils.isEmpty(contractTitle)) {
            PayLogUtil.logInfo("contractTitle IS NULL ")
            return SpannableStringBuilder("")
        }

        // 检查字符串长度，如果超过35个字符则截断
        val maxLength = 35
        // Titles over 35 characters keep their first 35 and gain "...", so a 40-character title
        // becomes 38 characters. The !! holds because isEmpty above already returned false for
        // null.
        val displayTitle = if (contractTitle!!.length > maxLength) {
            contractTitle.substring(0, maxLength) + "..."
        } else {
            contractTitle
        }

        val spanContext = AppContext.requiredContext
        val serviceAgreement = spanContext.getString(R.string.trade_center_service_contract_title)
        val autoRenewAgreement = spanContext.getString(R.string.trade_center_service_auto_renew)
        val playCardExplain = spanContext.getString(R.string.trade_center_service_play_card_explain)
        // The sentence is formatted from the same three resource strings read just above, which is
        // what lets indexOf below find each name inside it.
        val contractAgreement = spanContext.getString(
            R.string.trade_center_service_and_new,
            spanContext.getString(R.string.trade_center_service_play_card_explain),
            spanContext.getString(R.string.trade_center_service_contract_title),
            spanContext.getString(R.string.trade_center_service_auto_renew)
        )
        // Every index below is a position in this combined string. indexOf returns the first
        // match, so if the title itself contains one of the agreement names, that span lands on
        // the title's copy.
        val total = "$displayTitle$contractAgreement"

        val indexService = total.indexOf(serviceAgreement)
        val lengthService = serviceAgreement.length
        val indexRenewService = total.indexOf(autoRenewAgreement)
        val lengthAutoRenew = autoRenewAgreement.length

        // playCardExplain 的索引和长度
        val indexPlayCardExplain = total.indexOf(playCardExplain)
        val lengthPlayCardExplain = playCardExplain.length

        // 创建点击协议的逻辑
        val spanBuilder = SpannableStringBuilder(total)

        // Covers the service-agreement name, from indexService to indexService + lengthService
        // with the end excluded. It uses theme blue as the normal color and the translucent blue
        // as the pressed color. EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge
        // outside the span.
        spanBuilder.setSpan(
            ContractClickSpan(
                contractUrl, activity, payRequest, isSuperPrivilege,
                AppContext.requiredContext,
                AppContext.requiredContext.resources.getColor(R.color.coui_color_label_theme_blue),
                AppContext.requiredContext.resources.getColor(R.color.opay_lib_ui_color_4D0575FA)
            ),
            indexService,
            indexService + lengthService,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Same layout and colors as the service span, but it is bound to the auto-renew name and
        // URL.
        spanBuilder.setSpan(
            AutoRenewClickSpan(
                autoRenewContractUrl,
                activity,
                payRequest,
                isSuperPrivilege,
                AppContext.requiredContext,
                AppContext.requiredContext.resources.getColor(R.color.coui_color_label_theme_blue),
                AppContext.requiredContext.resources.getColor(R.color.opay_lib_ui_color_4D0575FA)
            ),
            indexRenewService,
            indexRenewService + lengthAutoRenew,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        // The play-card span is added only when its name occurs in the text and a URL was given.
        // Otherwise the name stays plain, so its click handler never runs without a URL.
        if (indexPlayCardExplain >= 0 && !TextUtils.isEmpty(playCardExplainUrl)) {
            spanBuilder.setSpan(
                PlayCardExplainClickSpan(
                    activity, playCardExplainUrl, payRequest, isSuperPrivilege,
                    AppContext.requiredContext,
                    AppContext.requiredContext.resources.getColor(R.color.coui_color_label_theme_blue),
                    AppContext.requiredContext.resources.getColor(R.color.opay_lib_ui_color_4D0575FA)
                ),
                indexPlayCardExplain,
                indexPlayCardExplain + lengthPlayCardExplain,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        return spanBuilder
    }

    /**
     * 构建合单凭证信息文本
     */
    fun buildVoucherSpan(combineOrderInfoResponse: CombineOrderInfo?): SpannableStringBuilder? {
        // A null response skips the block and the method returns null.
        combineOrderInfoResponse?.let { response ->
            val voucher = response.voucherInfos?.getOrNull(0)
            // Only the first voucher's type chooses the layout. A missing list, an empty list or a
            // null type all yield null here and take the amount layout.
            val type = voucher?.type
            // Codes 3 and 4, which VoucherTypeMapper returns for TYPE_DISCOUNT and
            // TYPE_CONSUMEANDDISCOUNT, take the discount layout in the else branch. Every other
            // numeric code shows the first voucher's count value.
            if (type == null || (Integer.parseInt(type) != 3 && Integer.parseInt(type) != 4)) {
                val amount = voucher?.vouCount ?: ""
                // The count displayed is the size of the whole voucher list, not of the first
                // voucher alone. For example, three vouchers show "3".
                val numSize = response.voucherInfos?.size ?: 0
                // The first voucher's vouCount is parsed by CurrencyHelper and narrowed to Float
                // before CurrencyUtils formats it for display.
                val ratio = CurrencyHelper.parseAmount(amount).toFloat()
                // Each append is followed by its own size and font, which style that segment only.
                // The formatted amount is 16dp and the voucher count is 12dp, each converted to
                // pixels against the app context.
                val span = SpanUtils()
                    .append("")
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 10F))
                    .setFontFamily("sans-serif-medium")
                    .append(CurrencyUtils.formatNumber(ratio))
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 16F))
                    .setFontFamily("sans-serif-medium")
                    .append("")
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 10F))
                    .setFontFamily("sans-serif-medium")
                    .append(numSize.toString())
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 12F))
                    .setFontFamily("sans-serif-medium")
                    .create()
                return span

            } else {
                // The first voucher must exist here, because reaching this branch needs its type
                // to be non-null.
                val discount = response.voucherInfos?.get(0)!!
                // The voucher's discount goes through divideScaled at scale 2 with half-up
                // rounding. A null result becomes 0.0.
                val ratio = CurrencyHelper.divideScaled(discount.discount, "", 2, BigDecimal.ROUND_HALF_UP)?.toFloat() ?: 0.0F
                val lang = AppContext.requiredContext.resources.configuration.locale.language
                val formatNumber = if (lang.contains("")) {
                    CurrencyUtils.formatNumber(ratio)
                } else {
                    "" + (100 - Integer.parseInt(discount.discount))
                }
                val discountText = if (lang.contains("")) {
                    AppContext.requiredContext.getString(R.string.rebate)
                } else {
                    "%"
                }
                val numSize = response.voucherInfos?.size ?: 0
                // The discount layout sets the number at 16dp, the suffix text at 9dp and the
                // voucher count at 12dp, all in sans-serif-medium.
                val span = SpanUtils()
                    .append(formatNumber)
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 16F))
                    .setFontFamily("sans-serif-medium")
                    .append(discountText)
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 9F))
                    .setFontFamily("sans-serif-medium")
                    .append("")
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 10F))
                    .setFontFamily("sans-serif-medium")
                    .append(numSize.toString())
                    .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 12F))
                    .setFontFamily("sans-serif-medium")
                    .create()
                return span
            }
        }
        return null
    }

    /**
     * 构建屏幕金额信息文本
     */
    fun buildScreenAmountSpan(screenAmount: Int?, screenType: String): SpannableStringBuilder? {
        // A null amount returns null. Otherwise the Int is turned into a string and parsed by the
        // same CurrencyHelper path used for voucher counts, then shown at 12dp.
        screenAmount?.let { amount ->
            val ratio = CurrencyHelper.parseAmount(amount.toString()).toFloat()
            // 横屏判断结果未被使用
            screenType == ScreenType.ACROSSSCREEN.type
            val span = SpanUtils()
                .append("")
                .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 12F))
                .setFontFamily("sans-serif-medium")
                .append(CurrencyUtils.formatNumber(ratio))
                .setFontSize(DisplayUtil.dpToPx(AppContext.requiredContext, 12F))
                .setFontFamily("sans-serif-medium")
                .create()
            return span
        }
        return null
    }

    /**
     * 协议点击类
     */
    class ContractClickSpan(
        private val url: String?,
        private val activity: Activity?,
        private val payRequest: com.oplus.pay.trade.model.PayRequest,
        private val isSuperPrivilege: Boolean,
        context: Context,
        normalColor: Int,
        pressColor: Int
    ) : ClickableSpanWithColors(context, normalColor, pressColor) {
        /**
         * With an empty or null URL the click is only logged. With a URL, the page opens only when
         * an activity was given and is not finishing. The trace is uploaded whenever the URL is
         * non-empty, even if no page was opened.
         */
        override fun onClick(widget: View) {
            PayLogUtil.logInfoWithTag("UiHelper", "TouchableSpan.onClick: Service contract clicked, widget=${widget.javaClass.simpleName}")
            if (!TextUtils.isEmpty(url)) {
                activity?.let { activity ->
                    if (!activity.isFinishing) {
                        PayLogUtil.logInfoWithTag("UiHelper", "TouchableSpan.onClick: Starting WebPageShowActivity for service contract")
                        // The intent carries the agreement URL, the localized service-contract
                        // name as page title, and the pay id of the request.
                        val intent = Intent(activity, WebPageShowActivity::class.java)
                        intent.putExtra("web_page_url", url)
                        intent.putExtra(
                            "web_page_title",
                            activity.resources.getString(R.string.trade_center_service_contract_title)
                        )
                        intent.putRecombinePayId(payRequest.mPayId)
                        activity.startActivity(intent)
                    }
                }
                // Type "0" marks the service contract in the trace. The token sent is
                // processToken, or mToken when processToken is null.
                AutoTrace.get().upload(
                    TradeTrackEvents.buildClickBuyPlacePrivateInfoParams(
                        isSuperPrivilege.toString(),
                        payRequest.mCurrencyCode,
                        payRequest.mSource,
                        payRequest.mPartnerOrder,
                        payRequest.processToken ?: payRequest.mToken,
                        "0",
                        payRequest.mPartnerId,
                        "click"
                    )
                )
            }
        }
    }

    /**
     * 自动续费协议点击类
     */
    class AutoRenewClickSpan(
        private val url: String?,
        private val activity: Activity?,
        private val payRequest: com.oplus.pay.trade.model.PayRequest,
        private val isSuperPrivilege: Boolean,
        context: Context,
        normalColor: Int,
        pressColor: Int
    ) : ClickableSpanWithColors(context, normalColor, pressColor) {
        /**
         * Mirrors the service-contract handler: it needs a non-empty URL to do anything, and it
         * opens the page only for a live activity.
         */
        override fun onClick(widget: View) {
            PayLogUtil.logInfoWithTag("UiHelper", "TouchableSpan.onClick: Auto renew contract clicked, widget=${widget.javaClass.simpleName}")
            if (!TextUtils.isEmpty(url)) {
                activity?.let { activity ->
                    if (!activity.isFinishing) {
                        PayLogUtil.logInfoWithTag("UiHelper", "TouchableSpan.onClick: Starting WebPageShowActivity for auto renew contract")
                        val intent = Intent(activity, WebPageShowActivity::class.java)
                        intent.putExtra("web_page_url", url)
                        intent.putExtra(
                            "web_page_title",
                            activity.resources.getString(R.string.trade_center_service_auto_renew)
                        )
                        intent.putRecombinePayId(payRequest.mPayId)
                        activity.startActivity(intent)
                    }
                }
                // Type "1" marks the auto-renew agreement. The other trace fields are the same
                // request values used for the service contract.
                AutoTrace.get().upload(
                    TradeTrackEvents.buildClickBuyPlacePrivateInfoParams(
                        isSuperPrivilege.toString(),
                        payRequest.mCurrencyCode,
                        payRequest.mSource,
                        payRequest.mPartnerOrder,
                        payRequest.processToken ?: payRequest.mToken,
                        "1",
                        payRequest.mPartnerId,
                        "click"
                    )
                )
            }
        }
    }

    /**
     * PlayCard说明点击类
     */
    class PlayCardExplainClickSpan(
        private val activity: Activity?,
        private val url: String?,
        private val payRequest: com.oplus.pay.trade.model.PayRequest,
        private val isSuperPrivilege: Boolean,
        context: Context,
        normalColor: Int,
        pressColor: Int
    ) : ClickableSpanWithColors(context, normalColor, pressColor) {
        /**
         * No URL check is made here. buildContractSpan attaches this span only when the play-card
         * URL is non-empty. The trace is uploaded on every click, even when the activity is null
         * or finishing.
         */
        override fun onClick(widget: View) {
            PayLogUtil.logInfoWithTag("UiHelper", "TouchableSpan.onClick: Play card explain clicked, widget=${widget.javaClass.simpleName}")
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    PayLogUtil.logInfoWithTag("UiHelper", "TouchableSpan.onClick: Starting WebPageShowActivity for play card explain")
                    val intent = Intent(activity, WebPageShowActivity::class.java)
                    intent.putExtra("web_page_url", url)
                    intent.putExtra(
                        "web_page_title",
                        activity.resources.getString(R.string.trade_center_service_play_card_explain)
                    )
                    intent.putRecombinePayId(payRequest.mPayId)
                    activity.startActivity(intent)
                }
            }
            // Type "2" marks the play-card explanation. The fields are otherwise the same as in
            // the two agreement handlers.
            AutoTrace.get().upload(
                TradeTrackEvents.buildClickBuyPlacePrivateInfoParams(
                    isSuperPrivilege.toString(),
                    payRequest.mCurrencyCode,
                    payRequest.mSource,
                    payRequest.mPartnerOrder,
                    payRequest.processToken ?: payRequest.mToken,
                    "2",
                    payRequest.mPartnerId,
                    "click"
                )
            )
        }
    }
}
