/*
 * Applies AnimOptionsAction's slide animations to a NavOptionsBuilder, so nav options built with
 * it carry the open slides for forward moves and the close slides for pops.
 */
package com.oplus.pay.subscription.ui.setting

import androidx.navigation.NavOptionsBuilder
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Builds navigation options with the slide animations.
 * param [builder]
 */
object NavOptionsAction : (NavOptionsBuilder) -> Unit {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun invoke(builder: NavOptionsBuilder) {
        if (PatchProxy.proxy(arrayOf(builder), this, changeQuickRedirect, false, 15005, arrayOf(NavOptionsBuilder::class.java), Void.TYPE).isSupported) {
            return
        }
        // anim runs AnimOptionsAction on the builder's animation settings.
        builder.anim(AnimOptionsAction)
    }

}
