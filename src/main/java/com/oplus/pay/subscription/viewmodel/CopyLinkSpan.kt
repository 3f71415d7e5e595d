/*
 * Draws a LinkSpan's text in a fixed color resource, with no underline and no shadow.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.oplus.pay.R
import span.LinkSpan

class CopyLinkSpan(private val activity: Activity) : LinkSpan(activity) {
    override fun updateDrawState(ds: TextPaint) {
        // Runs first so that the color, underline and shadow set below replace the base styling.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(activity, R.color.opay_ft_pay_subscription_opay_paysub_0066ff_5c9dff)
        ds.isUnderlineText = false
        ds.clearShadowLayer()
    }
}
