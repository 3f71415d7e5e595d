/*
 * Gesture callback whose fling handler returns true for every fling.
 */
package com.oplus.pay.subscription.observer

import app.scroll.GestureCallback

class ForwardAllEvents : GestureCallback {
    override fun onFling(p1: Float, p2: Float, p3: Float, p4: Float): Boolean {
        return true
    }
}
