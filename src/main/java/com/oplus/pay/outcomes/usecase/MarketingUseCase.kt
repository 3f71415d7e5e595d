/*
 * Handles marketing features: requestMarketing passes a request to MarketingManager and returns
 * its LiveData, uploadTrace sends a member-benefit tracking event, and showMarketingDetailDialog
 * shows a tooltip card for a RightDescription. The card is filled with the description text
 * followed by its action text and shown. Only then is its displayed text read back, so
 * buildClickableText can attach a LinkClickSpan over the action text. Clicking that span opens a
 * link that openDeepLink builds from the description's link details, passes the description as
 * JSON to the caller's callback and closes the card.
 */
package com.oplus.pay.outcomes.usecase

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.SpanUtils
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.marketing.model.response.MarketingPayResult
import com.oplus.pay.marketing.model.response.RightDescription
import com.oplus.pay.marketing.model.response.Link
import com.platform.usercenter.proxy.entity.LinkDataAccount
import com.oplus.pay.outcomes.OutcomesParam
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.PayTrackParams
import app.holder.BizEventReporter
import span.ClickableLinkSpan
import ui.tooltip.CardDialog
import json.GsonHolder
import java.util.ArrayList

/**
 * 营销用例
 */
object MarketingUseCase {

    /**
     * 请求营销支付结果
     * @param param 营销请求参数
     * @return 营销支付结果
     */
    fun requestMarketing(param: MarketingRequestParam): LiveData<Resource<MarketingPayResult>> {
        return MarketingManager.getMarketingPayResult(param)
    }

    /**
     * 上报埋点
     * @param outcomesParam 结果参数
     * @param url 链接
     */
    fun uploadTrace(outcomesParam: OutcomesParam?, url: String) {
        // Nothing is uploaded unless both outcomesParam and its bizExt are non-null.
        outcomesParam?.apply {
            bizExt?.apply {
                AutoTrace.get().upload(
                    PayTrackParams.buildMemberBenefitEvent(
                        processToken,
                        actualAmount,
                        channelId,
                        url
                    )
                )
            }
        }
    }


    /**
     * 显示营销详情弹窗
     * @param activity    Activity
     * @param attachView  View
     * @param description RightDescription
     * @param clickFunc   (String?) -> Unit
     */
    fun showMarketingDetailDialog(
        activity: Activity,
        attachView: View,
        description: RightDescription?,
        clickFunc: (String?) -> Unit,
    ) {
        val toolTips = CardDialog(activity, LinearLayout.VERTICAL)
        toolTips.setCancelable(true)
        toolTips.durationDismiss = 500

        val span = SpanUtils()

        val text = description?.text
        // The text and the action text are appended in that order, so the action text follows the
        // body. A missing part is only logged, and if both are missing the card content is empty.
        if (!text.isNullOrEmpty()) {
            val color = ContextCompat.getColor(AppContext.getContext(), R.color.coui_color_label_primary)
            span.append(text).setForegroundColor(color)
        } else {
            PayLogUtil.logWarnWithTag("MarketingUseCase", "showMarketingDetailDialog text is null or empty")
        }
        val actionText = description?.actionText
        if (!actionText.isNullOrEmpty()) {
            val color = ContextCompat.getColor(AppContext.getContext(), R.color.coui_color_label_theme_blue)
            span.append(actionText).setForegroundColor(color)
        } else {
            PayLogUtil.logWarnWithTag("MarketingUseCase", "showMarketingDetailDialog actionText is null or empty")
        }
        toolTips.setCancelable(true)
        toolTips.setContent(span.create().trim())
        toolTips.show(attachView, 256, true, DisplayUtil.dpToPx(activity, 0f), 0)
        // 将已显示文本中的 actionText 部分设为可点击，点击后打开链接并回调
        toolTips.getContentTextView()?.text?.apply {
            val spanText = buildClickableText(
                context = activity,
                fullText = this.toString(),
                target = actionText.orEmpty()
            ) {
                // A failure while opening the link is logged and swallowed, so the callback and
                // the dismiss still run.
                runCatching {
                    openDeepLink(activity, description)
                }.onFailure {
                    PayLogUtil.logErrorWithTag("MarketingUseCase", "showMarketingDetailDialog#openDeepLinkInfo1 ${it.message}")
                }
                // The callback receives the description serialized by GsonHolder, or null when
                // there is no description.
                clickFunc.invoke(description?.let { GsonHolder.toJson(it) })
                toolTips.dismiss()
            }

            // Copying the displayed text keeps its existing spans, such as the colors. Only the
            // LinkClickSpan objects are carried over from spanText, at the same offsets, which
            // line up because spanText was built from the same string.
            val cardDialogText = SpannableString(this)
            spanText.getSpans(0, spanText.length, LinkClickSpan::class.java).forEach {
                cardDialogText.setSpan(it, spanText.getSpanStart(it), spanText.getSpanEnd(it), spanText.getSpanFlags(it))
            }
            toolTips.getContentTextView().text = cardDialogText
        }
    }

    /**
     * 打开深链接
     */
    private fun openDeepLink(activity: Activity, description: RightDescription?) {
        description?.let {
            // Each list holds one entry when the matching link detail is present and is empty
            // otherwise. Only the type, package name and url are copied.
            val defaultLink = ArrayList<LinkDataAccount.LinkDetail>().apply {
                description.defaultLinkDetail?.let { info ->
                    add(
                        LinkDataAccount.LinkDetail(
                            info.linkType,
                            null,
                            info.packageName,
                            info.linkUrl,
                            null,
                            null
                        )
                    )
                }
            }
            val realLink = ArrayList<LinkDataAccount.LinkDetail>().apply {
                description.linkDetail?.let { info ->
                    add(
                        LinkDataAccount.LinkDetail(
                            info.linkType,
                            null,
                            info.packageName,
                            info.linkUrl,
                            null,
                            null
                        )
                    )
                }
            }

            // The default list and its type come before the real ones. A missing detail gives an
            // empty list and an empty type string.
            val link = Link(
                defaultLink,
                description.defaultLinkDetail?.linkType.orEmpty(),
                "",
                realLink,
                description.linkDetail?.linkType.orEmpty(),
                ""
            )
            BizEventReporter.openLink(activity, link)
        }
    }

    /**
     * 构建可点击的文字描述
     * @param context   Context
     * @param fullText  String
     * @param target    String
     * @param onClick   Function0<Unit>
     * @return SpannableStringBuilder
     */
    private fun buildClickableText(
        context: Context,
        fullText: String,
        target: String,
        onClick: () -> Unit
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder(fullText)
        runCatching {
            // Only the first occurrence of target is marked. For example, in "Get 5% back.
            // Details" with target "Details", start is 13 and end is 20. An absent target gives -1
            // and an empty one gives a zero-length exclusive span, and setSpan rejects both. In
            // those cases the error is logged and the text is returned without a link.
            val startIndex = fullText.indexOf(target)
            val endIndex = startIndex + target.length
            builder.setSpan(
                LinkClickSpan(context, onClick),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.onFailure {
            PayLogUtil.logErrorWithTag("MarketingUseCase", "createSpannableString#${it.message}")
        }
        return builder
    }

    /**
     * 可点击的链接
     * @param context   Context
     * @param onClick   Function0<Unit>
     */
    private class LinkClickSpan(
        context: Context,
        private val onClick: () -> Unit
    ) : ClickableLinkSpan(context) {
        /**
         * The base span's click handling runs first, then the callback supplied to
         * buildClickableText.
         */
        override fun onClick(widget: View) {
            super.onClick(widget)
            onClick.invoke()
        }
    }
}
