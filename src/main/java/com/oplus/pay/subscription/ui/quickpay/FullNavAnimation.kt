/*
 * Sets the four slide animations for a navigation action; FullNavOptions passes this object to its
 * navigation options builder. If a supported Robust patch redirect is present, it handles the
 * builder and nothing is set here.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.navigation.AnimBuilder
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R

object FullNavAnimation : (AnimBuilder) -> Unit {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override operator fun invoke(anim: AnimBuilder) {
        if (PatchProxy.proxy(
                arrayOf<Any>(anim),
                this,
                changeQuickRedirect,
                false,
                14157,
                arrayOf<Class<*>?>(AnimBuilder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The open-slide enter and exit resources go to the first two setters, and the close-slide
        // pair to the last two; swapping the calls would swap the animations.
        anim.e(R.anim.coui_open_slide_enter)
        anim.f(R.anim.coui_open_slide_exit)
        anim.g(R.anim.coui_close_slide_enter)
        anim.h(R.anim.coui_close_slide_exit)
    }
}
