/*
 * Starts spring animations on a view for vertical translation, uniform scale or alpha, each toward
 * a caller-given target with a caller-given start velocity. Each entry point first cancels the
 * view's ViewPropertyAnimator animation, then builds and starts SpringAnimation objects that share
 * one spring setting.
 */
package com.oplus.pay.outcomes.ui

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

object SpringAnimationHelper {
    /**
     * 带初速度的弹簧动画
     */
    fun springWithVelocity(view: View, velocity: Float, target: Float) {
        // cancel previous view animation
        cancelAnimation(view)

        SpringAnimation(
            view,
            DynamicAnimation.TRANSLATION_Y,
            target
        ).apply {
            // Stiffness 200 with damping ratio 1.0 is critical damping, so the value settles on
            // the target without overshooting. All three public methods use this same pair.
            spring.stiffness = 200.0f
            spring.dampingRatio = 1.0f
            // The velocity is in the animated property's units per second, which for TRANSLATION_Y
            // is pixels per second.
            setStartVelocity(velocity)
        }.start()
    }

    /**
     * 同时对两个属性做弹簧动画
     */
    fun springTwoProperties(view: View, velocity: Float, target: Float) {
        // cancel previous view animation
        cancelAnimation(view)
        // Both scale axes get the same target and velocity, so the view scales uniformly. For
        // example, a target of 1.0f brings it back to its natural size.
        SpringAnimation(
            view,
            DynamicAnimation.SCALE_X,
            target
        ).apply {
            spring.stiffness = 200.0f
            spring.dampingRatio = 1.0f
            setStartVelocity(velocity)
        }.start()
        SpringAnimation(
            view,
            DynamicAnimation.SCALE_Y,
            target
        ).apply {
            spring.stiffness = 200.0f
            spring.dampingRatio = 1.0f
            setStartVelocity(velocity)
        }.start()
    }

    fun springSingleProperty(view: View, velocity: Float, target: Float) {
        // cancel previous view animation
        cancelAnimation(view)

        SpringAnimation(
            view,
            DynamicAnimation.ALPHA,
            target
        ).apply {
            spring.stiffness = 200.0f
            spring.dampingRatio = 1.0f
            setStartVelocity(velocity)
        }.start()
    }

    private fun cancelAnimation(view: View) {
        view.animate().cancel()
    }
}
