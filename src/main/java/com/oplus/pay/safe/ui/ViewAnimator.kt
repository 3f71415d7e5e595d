/*
 * Plays fixed property animations on a single View: slides that move and fade the view out and
 * then bring it back in, a horizontal shake, and a fade-in. Every method first asks PatchProxy
 * whether a patch handles the call and returns at once if so. Otherwise it builds several
 * independent AnimatorSets and starts each one immediately, staggering them only through
 * startDelay rather than by sequencing them. No animator is returned or stored, so callers cannot
 * cancel or await them through this object. Calling a method again while one runs starts more
 * animators on the same properties. Times below are milliseconds from the call.
 */
package com.oplus.pay.safe.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator
import com.coui.appcompat.animation.b_2
import com.coui.appcompat.animation.e_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object ViewAnimator {
    /**
     * Robust patch hook, handed to each PatchProxy.proxy call in this object together with the
     * method's arguments and parameter types.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Moves the view 100 px left while fading it out from 0 to 300 ms. From 217 ms it brings the
     * view back in from 40 px right of its place (translationX 40 to 0) while fading it in, until
     * 617 ms. The view therefore leaves to the left and re-enters from the right. The two phases
     * both drive translationX and alpha between 217 and 300 ms.
     */
    fun slideLeft(view: View) {
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 10017, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }

        // Exit phase: both sets use the same easing curve, with Bezier control points (0.33, 0)
        // and (0.4, 1), and start without delay.
        val set1 = AnimatorSet()
        set1.duration = 300
        set1.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator1 = ObjectAnimator.ofFloat(view, "translationX", 0f, -100f)
        // Animating translationY from 0 to 0 holds it at 0 while the set runs, resetting any
        // vertical offset.
        val animator2 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set1.playTogether(animator1, animator2)
        set1.startDelay = 0
        set1.start()

        val set2 = AnimatorSet()
        set2.duration = 300
        set2.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator3 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        set2.playTogether(animator3)
        set2.startDelay = 0
        set2.start()

        // The entry phase starts at 217 ms, before the 300 ms exit ends, and runs for 400 ms. It
        // ends at translationX 0 and alpha 1, which leaves the view in its resting state.
        val set3 = AnimatorSet()
        set3.duration = 400
        set3.interpolator = e_2()
        val animator4 = ObjectAnimator.ofFloat(view, "translationX", 40f, 0f)
        val animator5 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set3.playTogether(animator4, animator5)
        set3.startDelay = 217
        set3.start()

        val set4 = AnimatorSet()
        set4.duration = 400
        set4.interpolator =  e_2()
        val animator6 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        set4.playTogether(animator6)
        set4.startDelay = 217
        set4.start()
    }

    /**
     * Mirror of slideLeft with the same timings: the view exits 100 px to the right, then
     * re-enters from 40 px to the left (translationX -40 to 0).
     */
    fun slideRight(view: View) {
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 10015, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }

        val set1 = AnimatorSet()
        set1.duration = 300
        set1.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator1 = ObjectAnimator.ofFloat(view, "translationX", 0f, 100f)
        val animator2 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set1.playTogether(animator1, animator2)
        set1.startDelay = 0
        set1.start()

        val set2 = AnimatorSet()
        set2.duration = 300
        set2.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator3 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        set2.playTogether(animator3)
        set2.startDelay = 0
        set2.start()

        val set3 = AnimatorSet()
        set3.duration = 400
        set3.interpolator = e_2()
        val animator4 = ObjectAnimator.ofFloat(view, "translationX", -40f, 0f)
        val animator5 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set3.playTogether(animator4, animator5)
        set3.startDelay = 217
        set3.start()

        val set4 = AnimatorSet()
        set4.duration = 400
        set4.interpolator =  e_2()
        val animator6 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        set4.playTogether(animator6)
        set4.startDelay = 217
        set4.start()
    }

    /**
     * 震动动画
     */
    fun shake(view: View) {
        // From 217 to 617 ms the view fades in from alpha 0 while sliding from -40 to 0. From 300
        // ms, five 100 ms steps move translationX 0 to 10, 10 to -10, -10 to 5, 5 to -5 and -5 to
        // 0, ending at 800 ms. Each step's delay is the previous step's delay plus its 100 ms
        // duration. Changing one duration without shifting the later delays breaks this chain.
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 10013, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }

        val set1 = AnimatorSet()
        set1.duration = 400
        set1.interpolator = e_2()
        val animator1 = ObjectAnimator.ofFloat(view, "translationX", -40f, 0f)
        val animator2 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set1.playTogether(animator1, animator2)
        set1.startDelay = 217
        set1.start()

        val set2 = AnimatorSet()
        set2.duration = 400
        set2.interpolator =  e_2()
        val animator3 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        set2.playTogether(animator3)
        set2.startDelay = 217
        set2.start()

        // The shake steps start while the 217 ms slide is still running, so two animators drive
        // translationX from 300 to 617 ms.
        val set3 = AnimatorSet()
        set3.duration = 100
        set3.interpolator = b_2()
        val animator4 = ObjectAnimator.ofFloat(view, "translationX", 0f, 10f)
        val animator5 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set3.playTogether(animator4, animator5)
        set3.startDelay = 300
        set3.start()

        val set4 = AnimatorSet()
        set4.duration = 100
        set4.interpolator = b_2()
        val animator6 = ObjectAnimator.ofFloat(view, "translationX", 10f, -10f)
        val animator7 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set4.playTogether(animator6, animator7)
        set4.startDelay = 400
        set4.start()

        val set5 = AnimatorSet()
        set5.duration = 100
        set5.interpolator = b_2()
        val animator8 = ObjectAnimator.ofFloat(view, "translationX", -10f, 5f)
        val animator9 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set5.playTogether(animator8, animator9)
        set5.startDelay = 500
        set5.start()

        val set6 = AnimatorSet()
        set6.duration = 100
        set6.interpolator = b_2()
        val animator10 = ObjectAnimator.ofFloat(view, "translationX", 5f, -5f)
        val animator11 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set6.playTogether(animator10, animator11)
        set6.startDelay = 600
        set6.start()

        val set7 = AnimatorSet()
        set7.duration = 100
        set7.interpolator = b_2()
        // The last step ends at translationX 0, the same end value as the slide, so the view rests
        // in place from 800 ms.
        val animator12 = ObjectAnimator.ofFloat(view, "translationX", -5f, 0f)
        val animator13 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set7.playTogether(animator12, animator13)
        set7.startDelay = 700
        set7.start()
    }

    /**
     * 从左侧滑出动画
     */
    fun slideLeftOut(view: View) {
        // Runs the same four sets, values and delays as slideLeft, so the view ends at
        // translationX 0 and alpha 1 after 617 ms.
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 10016, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }

        val set1 = AnimatorSet()
        set1.duration = 300
        set1.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator1 = ObjectAnimator.ofFloat(view, "translationX", 0f, -100f)
        val animator2 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set1.playTogether(animator1, animator2)
        set1.startDelay = 0
        set1.start()

        val set2 = AnimatorSet()
        set2.duration = 300
        set2.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator3 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        set2.playTogether(animator3)
        set2.startDelay = 0
        set2.start()

        val set3 = AnimatorSet()
        set3.duration = 400
        set3.interpolator = e_2()
        val animator4 = ObjectAnimator.ofFloat(view, "translationX", 40f, 0f)
        val animator5 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set3.playTogether(animator4, animator5)
        set3.startDelay = 217
        set3.start()

        val set4 = AnimatorSet()
        set4.duration = 400
        set4.interpolator =  e_2()
        val animator6 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        set4.playTogether(animator6)
        set4.startDelay = 217
        set4.start()
    }

    /**
     * 从右侧滑出动画
     */
    fun slideRightOut(view: View) {
        // Runs the same sets, values and delays as slideRight, ending at translationX 0 and alpha
        // 1 after 617 ms.
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 10014, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }

        val set1 = AnimatorSet()
        set1.duration = 300
        set1.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator1 = ObjectAnimator.ofFloat(view, "translationX", 0f, 100f)
        val animator2 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set1.playTogether(animator1, animator2)
        set1.startDelay = 0
        set1.start()

        val set2 = AnimatorSet()
        set2.duration = 300
        set2.interpolator = PathInterpolator(0.33f, 0f, 0.4f, 1f)
        val animator3 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        set2.playTogether(animator3)
        set2.startDelay = 0
        set2.start()

        val set3 = AnimatorSet()
        set3.duration = 400
        set3.interpolator = e_2()
        val animator4 = ObjectAnimator.ofFloat(view, "translationX", -40f, 0f)
        val animator5 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f)
        set3.playTogether(animator4, animator5)
        set3.startDelay = 217
        set3.start()

        val set4 = AnimatorSet()
        set4.duration = 400
        set4.interpolator =  e_2()
        val animator6 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        set4.playTogether(animator6)
        set4.startDelay = 217
        set4.start()
    }

    /**
     * 渐显动画
     */
    fun fadeIn(view: View) {
        // Fades alpha from 0 to 1 over 200 ms after a 217 ms delay, so it finishes 417 ms after
        // the call. The delay matches the entry phase of the slide methods.
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 10018, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }

        val set1 = AnimatorSet()
        set1.duration = 200
        set1.interpolator =  b_2()
        // The start value 0 is explicit, so at 217 ms even an already visible view restarts from
        // fully transparent.
        val animator1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        set1.playTogether(animator1)
        set1.startDelay = 217
        set1.start()
    }

}
