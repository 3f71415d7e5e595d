package com.oplus.pay.outcomes.ui

import android.view.View
import f3.DynamicAnimation
import f3.SpringAnimation

/**
 * Each entry point cancels only the view's animate() chain; springs started by earlier calls keep
 * running.
 */
object SpringAnimationHelper {
    /**
     * 带初速度的弹簧动画
     */
    fun springWithVelocity(view: View, velocity: Float, target: Float) {
        // cancel previous view animation
        cancelAnimation(view)

        // The three methods build the same spring and differ only in the property passed, so keep
        // the 200.0f and 1.0f values in step across them.
        SpringAnimation(
            view,
            DynamicAnimation.w,
            target
        ).apply {
            v().h(200.0f)
            v().e(1.0f)
            o(velocity)
        }.q()
    }

    /**
     * 同时对两个属性做弹簧动画
     */
    fun springTwoProperties(view: View, velocity: Float, target: Float) {
        // cancel previous view animation
        cancelAnimation(view)
        SpringAnimation(
            view,
            DynamicAnimation.r,
            target
        ).apply {
            v().h(200.0f)
            v().e(1.0f)
            o(velocity)
        }.q()
        // Both springs get the same target and velocity, so the two properties move together.
        SpringAnimation(
            view,
            DynamicAnimation.s,
            target
        ).apply {
            v().h(200.0f)
            v().e(1.0f)
            o(velocity)
        }.q()
    }

    fun springSingleProperty(view: View, velocity: Float, target: Float) {
        // cancel previous view animation
        cancelAnimation(view)

        SpringAnimation(
            view,
            DynamicAnimation.q,
            target
        ).apply {
            v().h(200.0f)
            v().e(1.0f)
            o(velocity)
        }.q()
    }

    private fun cancelAnimation(view: View) {
        view.animate().cancel()
    }
}
