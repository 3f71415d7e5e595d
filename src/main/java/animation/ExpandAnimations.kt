/*
 * Animates view heights by writing layoutParams.height from ValueAnimator updates. toggleExpanded
 * moves a view between a 32 dp and a 46 dp height, using the view's tag ("expanded" or
 * "collapsed") both to decide whether to animate and to stop a running expansion. updateText
 * reveals a TextView by growing its height from zero while fading it in. It stores the shown text
 * in the tag and the running AnimatorSet in textAnimators, so a repeat call can cancel the fade.
 * Each named method first asks PatchProxy and returns early when the call is reported as
 * supported.
 */
package animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.DisplayUtil
import androidx.core.animation.doOnEnd
import java.util.WeakHashMap

/**
 * Height and fade animations for expandable UI components.
 */
object ExpandAnimations {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * One running fade per TextView; the entry is dropped when updateText cancels it or when that
     * same set ends.
     */
    private val textAnimators = WeakHashMap<TextView, AnimatorSet>()

    /**
     * Sets the view's height to its expanded or collapsed size, animating when it expands.
     */
    fun toggleExpanded(
        view: View,
        expanded: Boolean,
        duration: Long = 200L
    ) {
        if (PatchProxy.proxy(
                arrayOf(view, (if (expanded) 1 else 0).toByte(), duration),
                this,
                changeQuickRedirect,
                false,
                17559,
                arrayOf(View::class.java, java.lang.Boolean.TYPE, java.lang.Long.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Expanded picks 46 dp and collapsed picks 32 dp, so maxHeight is the pixel target height
        // in both branches.
        val minHeight = if (expanded) 46 else 32
        val maxHeight = DisplayUtil.dpToPx(AppContext.requiredContext, minHeight.toFloat())
        if (expanded) {
            // Only the change into expanded animates; a repeat expanded call just snaps the height
            // back if it has drifted.
            if (view.tag != "expanded") {
                view.tag = "expanded"
                val targetHeight = DisplayUtil.dpToPx(AppContext.requiredContext, 32f)
                
                ValueAnimator.ofInt(targetHeight, maxHeight).apply {
                    // A collapse call flips the tag mid-animation, and the next frame then cancels
                    // this animator so it cannot overwrite the collapsed height.
                    addUpdateListener { if (view.tag != "expanded") it.cancel() else updateExpandedHeight(view, it) }
                    this.duration = duration
                    start()
                }
            } else if (view.layoutParams.height != maxHeight) {
                view.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = maxHeight
                }
            }
        } else {
            // Collapsing never animates: the tag flip stops any running expansion and the height
            // jumps straight to 32 dp.
            view.tag = "collapsed"
            if (view.layoutParams.height != maxHeight) {
                view.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = maxHeight
                }
            }
        }
    }

    private fun updateExpandedHeight(view: View, animation: ValueAnimator) {
        if (PatchProxy.proxy(
                arrayOf(view, animation),
                null,
                changeQuickRedirect,
                true,
                17562,
                arrayOf(View::class.java, ValueAnimator::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val value = animation.animatedValue as Int
        view.updateLayoutParams<ViewGroup.LayoutParams> {
            height = value
        }
    }

    /**
     * Fades the text in while growing its height when its content has changed.
     */
    fun updateText(
        view: TextView,
        minHeight: Int = 14,
        duration: Long = 200L
    ) {
        if (PatchProxy.proxy(
                arrayOf(view, minHeight, duration),
                this,
                changeQuickRedirect,
                false,
                17557,
                arrayOf(TextView::class.java, Integer.TYPE, java.lang.Long.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val text = view.text.toString()
        // A visible view whose tag equals its current text counts as already shown, so the fade
        // runs once per distinct text.
        val hasText = view.isVisible && view.tag == text
        
        if (hasText) {
            // Stops a fade still in progress so it cannot keep changing height and alpha after the
            // snap below.
            textAnimators.remove(view)?.cancel()
            val maxHeight = DisplayUtil.dpToPx(AppContext.requiredContext, minHeight.toFloat())
            // The height is written only when both the laid-out and the requested height differ
            // from the target, which avoids a needless layout request.
            if (view.height != maxHeight && view.layoutParams.height != maxHeight) {
                view.updateLayoutParams<ViewGroup.LayoutParams> {
                    this.height = maxHeight
                }
            }
            view.alpha = 1f
        } else {
            // Recording the text first makes a second call with the same text take the
            // already-shown branch.
            view.tag = text
            view.isVisible = true
            val maxHeight = DisplayUtil.dpToPx(AppContext.requiredContext, minHeight.toFloat())
            // Zero alpha and, below, zero height keep the view unseen and taking no space before
            // the first frame.
            view.alpha = 0f
            
            view.updateLayoutParams<ViewGroup.LayoutParams> {
                height = 0
            }
            
            val animator = AnimatorSet()
            
            // Height animation
            val heightAnimator = ValueAnimator.ofInt(0, maxHeight).apply {
                addUpdateListener { updateTextHeight(view, it) }
            }
            
            // Alpha animation
            val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            // Height and alpha share one duration, so the view reaches full height and full
            // opacity on the same frame.
            animator.playTogether(heightAnimator, alphaAnimator)
            animator.duration = duration
            // The identity check keeps an older set that ends late from removing a newer set
            // stored for the same view.
            animator.doOnEnd { if (textAnimators[view] === animator) textAnimators.remove(view) }
            textAnimators[view] = animator
            animator.start()
        }
    }

    private fun updateTextHeight(view: TextView, animation: ValueAnimator) {
        if (PatchProxy.proxy(
                arrayOf(view, animation),
                null,
                changeQuickRedirect,
                true,
                17561,
                arrayOf(TextView::class.java, ValueAnimator::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val value = animation.animatedValue as Int
        view.updateLayoutParams<ViewGroup.LayoutParams> {
            height = value
        }
    }
}
