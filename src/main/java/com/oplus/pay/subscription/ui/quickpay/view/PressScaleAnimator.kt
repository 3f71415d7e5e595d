/*
 * Gives a list item a pressed look: it shrinks the item to a scale read from resources and raises
 * its elevation, then restores both on release. Both animator sets are built once in the
 * constructor and then reused. onPress and onRelease each finish the other set if it is still
 * running before starting their own, because both sets drive the same three view properties. The
 * release set ends with haptic feedback.
 */
package com.oplus.pay.subscription.ui.quickpay.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.View
import androidx.core.view.animation.PathInterpolatorCompat
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext

internal class PressScaleAnimator(private val itemView: View) {
    private var releaseAnimator: AnimatorSet? = null
    private var pressAnimator: AnimatorSet? = null

    /**
     * Elevation in pixels at the pressed end. The press set rises to it and the release set starts
     * from it, so the two sets meet at the same value.
     */
    private val raisedElevation = 16.0f
    private val pressedScale: Float

    /**
     * pressedScale must be set before prepareAnimators runs, because the animators take their
     * start and end values when they are created.
     */
    init {
        val typedValue = TypedValue()
        AppContext.getAppContext().resources.getValue(
            R.dimen.opay_paysub_view_item_scale,
            typedValue,
            true
        )
        // The value is read as a raw float, so the resource must hold a plain float, not a
        // dimension with units.
        pressedScale = typedValue.float

        prepareAnimators()
    }

    private fun prepareAnimators() {
        createPressAnimator()
        createReleaseAnimator()
    }

    private fun createPressAnimator() {
        // Each child of the press set has its own 300 ms duration and curve. Both scale axes share
        // one curve and elevation uses another.
        val elevationAnimator =
            ObjectAnimator.ofFloat(itemView, "elevation", 0f, raisedElevation).apply {
                duration = 300
                interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f)
            }

        val scaleXAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, pressedScale).apply {
                duration = 300
                interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            }

        val scaleYAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, pressedScale).apply {
                duration = 300
                interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            }

        pressAnimator = AnimatorSet().apply {
            // The play().with().with() chain starts all three animators together.
            play(scaleXAnimator)?.with(scaleYAnimator)?.with(elevationAnimator)
        }
    }

    private fun createReleaseAnimator() {
        val scaleXAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleX", pressedScale, 1.0f)

        val scaleYAnimator =
            ObjectAnimator.ofFloat(itemView, "scaleY", pressedScale, 1.0f)

        val elevationAnimator =
            ObjectAnimator.ofFloat(itemView, "elevation", raisedElevation, 0f)

        // Here the duration and interpolator are set on the set itself, which applies them to
        // every child. All three properties therefore take 400 ms on the same curve.
        releaseAnimator = AnimatorSet().apply {
            duration = 400
            interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            play(scaleXAnimator)?.with(scaleYAnimator)?.with(elevationAnimator)
            addListener(object : AnimatorListenerAdapter() {
                // end() also triggers this callback, so cutting a release short from onPress still
                // fires the haptic feedback.
                override fun onAnimationEnd(animation: Animator) {
                    // haptic feedback once the item is back at its resting size
                    itemView.performHapticFeedback(302, 0)
                }
            })
        }
    }

    fun onRelease() {
        // The release animators start from a fixed pressedScale and raisedElevation. Ending the
        // press first puts the view at exactly those values, so the release has no visual jump.
        if(pressAnimator?.isRunning == true) {
            pressAnimator?.end()
        }
        releaseAnimator?.start()
    }

    fun onPress() {
        // For the same reason, ending a running release snaps the view back to scale 1 and
        // elevation 0, which is where the press animators start.
        if(releaseAnimator?.isRunning == true) {
            releaseAnimator?.end()
        }
        pressAnimator?.start()
    }

}
