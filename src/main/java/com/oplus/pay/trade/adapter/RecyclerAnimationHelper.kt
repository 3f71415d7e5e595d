/*
 * Turns off the animation a RecyclerView's item animator plays when an item changes, so rebound
 * rows update without it.
 */
package com.oplus.pay.trade.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object RecyclerAnimationHelper {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**关闭 数据更新动画*/
    fun disableChangeAnimations(_recyclerView: RecyclerView?) {
        // Returns at once when a patch handles this call through PatchProxy.
        if (PatchProxy.proxy(arrayOf(_recyclerView), this, changeQuickRedirect, false, 16139, arrayOf(RecyclerView::class.java), Void.TYPE).isSupported) return
        // 关闭 数据更新动画
        (_recyclerView?.itemAnimator as? SimpleItemAnimator)?.run {
            supportsChangeAnimations = false
        }
    }
}
