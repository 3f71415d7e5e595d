/*
 * Runs the given action once, on the first layout change it is told of, and ignores every
 * coordinate.
 */
package com.oplus.pay.trade.adapter

import android.view.View

/**
 * 用于在布局变化时自动移除监听器并执行回调的轻量实现。
 */
class OneShotLayoutListener(private val action: () -> Unit) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Detaching before the action means a later layout, including one the action causes,
        // cannot run it again.
        view.removeOnLayoutChangeListener(this)
        action()
    }
}
