/*
 * Animates a view's layout height by running a ValueAnimator whose update listener writes each
 * animated int into layoutParams.height and then calls requestLayout. collapse shrinks the view
 * from its measured height to 0 and then hides it. expand measures the view's natural height at
 * the parent's width and grows it to that height. Both put the height back to WRAP_CONTENT when
 * they finish, so later content changes resize the view normally. Each call starts its own
 * animator and keeps no reference to it, so two calls on one view both write the height until one
 * of them stops.
 */
package animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

object HeightAnimator {

    /**
     * Leaves the height fixed at toHeight afterwards, because there is no end listener to restore
     * WRAP_CONTENT. No interpolator is set, so the animator's default interpolator applies; for
     * example, 0 to 200 runs over 320 ms.
     */
    fun animateHeight(view: View, fromHeight: Int, toHeight: Int, duration: Long = 320L) {
        val animator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            this.duration = duration
            addUpdateListener { animation ->
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
        }
        animator.start()
    }

    fun collapse(view: View, duration: Long = 300L, onEnd: (() -> Unit)? = null) {
        var height = view.measuredHeight
        // 尚未测量时按父布局宽度重新测量
        if (height <= 0) {
            val parentWidth = (view.parent as View).width
            view.measure(
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            height = view.measuredHeight
        }
        // Resets alpha first, so a view that is still faded from other code collapses fully
        // opaque.
        view.alpha = 1f
        val animator = ValueAnimator.ofInt(height, 0).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // The view is hidden before the height goes back to WRAP_CONTENT, so the layout
                // never shows it at full height again, and a later expand measures it from its
                // natural size.
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                    view.alpha = 1f
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    onEnd?.invoke()
                }

                // Cancellation leaves the view in the same state as normal completion: hidden,
                // opaque and wrap-content.
                override fun onAnimationCancel(animation: Animator) {
                    view.visibility = View.GONE
                    view.alpha = 1f
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    onEnd?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        animator.start()
    }

    fun expand(
        view: View,
        duration: Long = 300L,
        fromHeight: Int = 0,
        onEnd: (() -> Unit)? = null
    ) {
        // The view's parent must be a View with a laid-out width, because that width becomes the
        // exact width for measuring.
        val parentWidth = (view.parent as View).width
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The height the view takes when it is unbounded vertically at the parent's width; this is
        // the end height of the animation.
        val target = view.measuredHeight
        // 起始高度限制在 0 到目标高度之间
        val safeStart = fromHeight.coerceAtLeast(0).coerceAtMost(target)
        view.layoutParams.height = safeStart
        // The view is made visible at the start height, so the growth is shown from that height
        // on.
        view.visibility = View.VISIBLE
        view.alpha = 1f
        // If there is nothing to animate, the method finishes at once and calls onEnd
        // synchronously. For example, fromHeight 500 with a target of 300 clamps to 300, so no
        // animator starts.
        if (safeStart == target) {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            onEnd?.invoke()
            return
        }
        val animator = ValueAnimator.ofInt(safeStart, target).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                view.layoutParams.height = animation.animatedValue as Int
                view.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Going back to WRAP_CONTENT replaces the fixed pixel target, so the view can
                // still resize if its content changes later.
                override fun onAnimationEnd(animation: Animator) {
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    onEnd?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        animator.start()
    }
}
