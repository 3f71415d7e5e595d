/*
 * Shows or hides a view by animating its height, then reports the end through an optional
 * callback. animateVisibility routes to expandView or collapseView. Each of these builds a 300 ms
 * ValueAnimator with the e_2 interpolator, whose updates write layoutParams.height, and attaches
 * an end listener that applies the final state. Expansion measures the content first and hands
 * back to WRAP_CONTENT at the end. Collapse runs from the current height to zero and then hides
 * the view. No animator is stored, so these methods keep no state between calls.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.coui.appcompat.animation.e_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.functions.Function0

/**
 * Shows or hides a view by animating its height.
 */
object VisibilityAnimator {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * onComplete is never called here; it is passed to the end listener and runs only after the
     * final height or visibility has been set.
     */
    fun animateVisibility(view: View, show: Boolean, onComplete: (() -> Unit)? = null) {
        if (PatchProxy.proxy(
                arrayOf(view, (if (show) 1 else 0).toByte(), onComplete),
                this,
                changeQuickRedirect,
                false,
                17549,
                arrayOf(View::class.java, java.lang.Boolean.TYPE, Function0::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (show) {
            expandView(view, onComplete)
        } else {
            collapseView(view, onComplete)
        }
    }

    private fun expandView(view: View, onComplete: (() -> Unit)?) {
        if (PatchProxy.proxy(
                arrayOf(view, onComplete),
                this,
                changeQuickRedirect,
                false,
                17551,
                arrayOf(View::class.java, Function0::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Prepare view for animation
        view.isVisible = true
        
        // Measure actual content height
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as? View)?.width ?: 0, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The measure just above allows up to the parent's width (zero when the parent is not a
        // View) and unbounded height. The resulting measuredHeight is the height the animation
        // grows to.
        val targetHeight = view.measuredHeight
        
        // Set initial state
        view.updateLayoutParams<ViewGroup.LayoutParams> {
            // Zero is set only after measuring, so the measurement sees the content while the
            // first frame starts fully closed.
            height = 0
        }
        
        // Animate the height up to the measured content height with the COUI interpolator
        ValueAnimator.ofInt(0, targetHeight).apply {
            addUpdateListener { updateExpandHeight(view, it) }
            interpolator = e_2()
            duration = 300L
            // The end listener replaces the fixed pixel height used during the animation with
            // WRAP_CONTENT, so later content changes can resize the view.
            addListener(ExpandEndListener(view, onComplete))
            start()
        }
    }

    private fun updateExpandHeight(view: View, animation: ValueAnimator) {
        if (PatchProxy.proxy(
                arrayOf(view, animation),
                null,
                changeQuickRedirect,
                true,
                17553,
                arrayOf(View::class.java, ValueAnimator::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val height = animation.animatedValue as Int
        view.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = height
        }
    }

    private fun collapseView(view: View, onComplete: (() -> Unit)?) {
        if (PatchProxy.proxy(
                arrayOf(view, onComplete),
                this,
                changeQuickRedirect,
                false,
                17552,
                arrayOf(View::class.java, Function0::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A view that has not been laid out reports height 0. It then animates from 0 to 0 and is
        // only hidden when the animation ends.
        val startHeight = view.height
        
        // Animate the height down to zero with the COUI interpolator
        ValueAnimator.ofInt(startHeight, 0).apply {
            addUpdateListener { updateCollapseHeight(view, it) }
            interpolator = e_2()
            duration = 300L
            // After the collapse ends, layoutParams.height stays 0 and the view is hidden.
            // expandView does not depend on that value because it measures again.
            addListener(CollapseEndListener(view, onComplete))
            start()
        }
    }

    private fun updateCollapseHeight(view: View, animation: ValueAnimator) {
        if (PatchProxy.proxy(
                arrayOf(view, animation),
                null,
                changeQuickRedirect,
                true,
                17554,
                arrayOf(View::class.java, ValueAnimator::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val height = animation.animatedValue as Int
        view.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = height
        }
    }

    /**
     * Finishes an expansion by restoring WRAP_CONTENT before calling onComplete, so the callback
     * sees the final layout params.
     */
    private class ExpandEndListener(
        private val view: View,
        private val onComplete: (() -> Unit)?
    ) : AnimatorListenerAdapter() {
        
        /**
         * Each listener class carries its own changeQuickRedirect, and this is the field its
         * PatchProxy guard passes in.
         */
        companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }
        
        override fun onAnimationEnd(animation: Animator) {
            if (PatchProxy.proxy(
                    arrayOf(animation),
                    this,
                    changeQuickRedirect,
                    false,
                    17556,
                    arrayOf(Animator::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // Reset to wrap content after expansion
            view.updateLayoutParams<ViewGroup.LayoutParams> {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            onComplete?.invoke()
        }
    }

    /**
     * Finishes a collapse by hiding the view, then calling onComplete once visibility is already
     * false.
     */
    private class CollapseEndListener(
        private val view: View,
        private val onComplete: (() -> Unit)?
    ) : AnimatorListenerAdapter() {
        
        companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }
        
        override fun onAnimationEnd(animation: Animator) {
            if (PatchProxy.proxy(
                    arrayOf(animation),
                    this,
                    changeQuickRedirect,
                    false,
                    17555,
                    arrayOf(Animator::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // Hide after collapse
            view.isVisible = false
            onComplete?.invoke()
        }
    }
}
