/*
 * Shows a modal privacy-consent dialog whose message contains a tappable privacy-term link.
 * showPrivacyNotice builds the dialog and wires agree to positive, and refuse or cancel to
 * negative. buildPrivacyMessage picks a message template by SDK level, inserts the privacy-term
 * text into it and passes the result to createClickableText. createClickableText wraps each link
 * text in a ClickableLinkSpan that forwards taps, by index, to the matching ClickAction. The link
 * reacts to taps only after showPrivacyNotice sets a movement method on the message view of the
 * shown dialog.
 */
package com.oplus.pay.biz.cta

import android.content.Context
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.oplus.pay.R
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import span.ClickableLinkSpan
import span.LinkMovementHolder

/**
 * 隐私说明弹窗
 */
object PrivacyNoticeHelper {
    /**
     * Callback for one clickable segment; createClickableText calls the one whose index matches
     * its link text.
     */
    interface ClickAction {
        fun onClick()
    }

    fun showPrivacyNotice(
        context: Context, onSpanClick: () -> Unit, negative: () -> Unit,
        positive: () -> Unit
    ) {
        val builder = COUIAlertDialogBuilder(context)
        builder.setTitle(context.resources.getString(R.string.pay_notice_title))
        builder.setMessage(buildPrivacyMessage(context, onSpanClick))
        builder.setPositiveButton(R.string.pay_notice_agree) { _, _ ->
            positive()
        }
        builder.setNegativeButton(R.string.pay_notice_refuse) { _, _ ->
            negative()
        }
        val dialog = builder.show()
        // Touching outside cannot dismiss the dialog, so it closes only through the buttons or a
        // cancel.
        dialog.setCanceledOnTouchOutside(false)

        val message: TextView? = dialog.findViewById<TextView>(android.R.id.message)

        if (message != null) {
            // Without a link movement method the TextView does not deliver taps to its
            // ClickableSpans.
            message.movementMethod = LinkMovementHolder.movementMethod
        }
        // A cancel, such as the back key, is treated like refusing, so the caller gets negative()
        // on both paths.
        dialog.setOnCancelListener {
            negative()
        }
    }

    private fun buildPrivacyMessage(context: Context, onSpanClick: () -> Unit): CharSequence {
        val linkText = java.util.ArrayList<String>()

        val privacyTerm = context.getString(R.string.pay_privacy_term)
        linkText.add(privacyTerm)

        // API 29 and above use a different message template.
        val aboveQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        // The privacy-term string is the format argument, so it appears word for word in the
        // message, where createClickableText searches for it.
        val descTips = context.resources.getString(
            if (aboveQ) R.string.secure_payment_desc_over_q_final else R.string.secure_payment_desc_less_q_final,
            privacyTerm,
        )

        val spans = java.util.ArrayList<ClickAction>()
        // Adds one ClickAction per link text so spans stays index-aligned with linkText; here
        // there is one entry, forwarding to onSpanClick.
        repeat(linkText.size) {
            spans.add(object : ClickAction {
                override fun onClick() {
                    onSpanClick()
                }
            })
        }
        return createClickableText(context, descTips, linkText, spans)
    }

    /**
     * 给一部分字符串添加点击事件
     *
     * @param context   context
     * @param fullText  整个字符串
     * @param linkText  需要添加点击事件的文字区域
     * @param spans     具体点击哪一个分段（interface，使用者做具体的实现）
     * @return 处理了点击事件的 CharSequence
     */
    @JvmStatic
    fun createClickableText(
        context: Context,
        fullText: String, linkText: List<String>?,
        spans: List<ClickAction>?
    ): SpannableStringBuilder {
        val charSeq: SpannableStringBuilder = SpannableStringBuilder(fullText)
        if (linkText != null) {
            linkText.forEachIndexed { index, link ->
                val mIndexLinkStart: Int = fullText.indexOf(link)
                val mIndexLinkEnd: Int = mIndexLinkStart + link.length
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                charSeq.setSpan(
                    object : ClickableLinkSpan(context) {
                        override fun onClick(widget: View) {
                            // The super call runs ClickableLinkSpan's own click handling before
                            // the caller's action.
                            super.onClick(widget)
                            // If spans is null, the text is still spanned but a tap triggers no
                            // callback.
                            spans?.get(index)?.onClick()
                        }
                    }, mIndexLinkStart, mIndexLinkEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return charSeq
    }
}
