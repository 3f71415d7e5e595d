/*
 * Vertical, non-reversed LinearLayoutManager for the banner list whose only change is that m()
 * always returns false.
 */
package com.oplus.pay.trade.ui.observer

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.meituan.robust.ChangeQuickRedirect

internal class BannerLayoutManager(activity: AppCompatActivity?) : LinearLayoutManager(activity, VERTICAL, false) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun m(): Boolean {
        return false
    }
}
