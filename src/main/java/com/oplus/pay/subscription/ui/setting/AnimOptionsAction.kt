/*
 * Fills an AnimBuilder with four slide animation resources: the open slides for forward enter and
 * exit, and the close slides for pop enter and exit when going back. As a singleton function
 * object it is handed to NavOptionsBuilder.anim by NavOptionsAction.
 */
package com.oplus.pay.subscription.ui.setting

import androidx.navigation.AnimBuilder
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R

/**
 * Sets the slide animations of a navigation.
 * param [anim]
 */
object AnimOptionsAction : (AnimBuilder) -> Unit {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun invoke(anim: AnimBuilder) {
        // A supported proxy result skips all four assignments and leaves the builder as it was.
        if (PatchProxy.proxy(arrayOf(anim), this, changeQuickRedirect, false, 15007, arrayOf(AnimBuilder::class.java), Void.TYPE).isSupported) {
            return
        }
        anim.run {
            enter = R.anim.coui_open_slide_enter
            exit = R.anim.coui_open_slide_exit
            popEnter = R.anim.coui_close_slide_enter
            popExit = R.anim.coui_close_slide_exit
        }
    }
}
