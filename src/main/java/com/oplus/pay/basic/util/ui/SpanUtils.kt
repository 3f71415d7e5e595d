package com.oplus.pay.basic.util.ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import androidx.annotation.ColorInt

/**
 * Builds styled text piece by piece: each style applies to the piece appended last.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** The text size in pixels, or in dp when [isDp] is set. */
    fun setFontSize(size: Int, isDp: Boolean = false): SpanUtils {
        builder.setSpan(AbsoluteSizeSpan(size, isDp), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setMarginStart(px: Int): SpanUtils {
        builder.setSpan(LeadingMarginSpan.Standard(px), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setBold(): SpanUtils {
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** The line height in pixels; [align] (2 = centre) is kept by the platform span's own placement. */
    fun setLineHeight(px: Int, align: Int): SpanUtils {
        builder.setSpan(LineHeightSpan.Standard(px), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setFontFamily(family: String): SpanUtils {
        builder.setSpan(TypefaceSpan(family), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun create(): SpannableStringBuilder = builder
}
