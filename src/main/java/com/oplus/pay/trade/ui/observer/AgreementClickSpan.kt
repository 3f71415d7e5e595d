/*
 * Clickable agreement text span that, when tapped, opens the jump url held by the observer's view
 * model through observer.openSettings. It passes the activity still held by the observer and the
 * payment request's country code.
 */
package com.oplus.pay.trade.ui.observer

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import app.widget.ClickableSpanWithColors

internal class AgreementClickSpan constructor(
    context: AppCompatActivity?,
    private val observer: CocoinRechargeObserver,
    normalColor: Int,
    pressColor: Int
) : ClickableSpanWithColors(context, normalColor, pressColor) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onClick(widget: View) {
        if (PatchProxy.proxy(
                arrayOf<Any>(widget),
                this,
                changeQuickRedirect,
                false,
                18636,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null jump url, or an activity no longer available from activityRef, makes the tap do
        // nothing.
        val jumpUrl = observer.getViewModel().getJumpUrlData().value
        if (jumpUrl == null) {
            return
        }
        val activity: AppCompatActivity? =
            observer.activityRef.get()
        activity?.let {
            // A missing pay request or country code is passed on as an empty string.
            val countryCode: String = observer.getViewModel().getPayRequestData().value?.mCountryCode ?: ""
            observer.openSettings(
                jumpUrl,
                it,
                countryCode
            )
        }
    }
}
