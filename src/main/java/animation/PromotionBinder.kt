/*
 * Shows, swaps or hides a promotion TextView inside a surface view, and animates only when the
 * promotion changes between shown and hidden. bindPromotion decides the case from the new content
 * and from the view's current text and visibility. expandPromotion and collapsePromotion run 200
 * ms ValueAnimators whose updates write the TextView height and ask the surface to lay out again.
 * runningCollapses records collapses still in progress, so a later show can cancel one before it
 * hides the view and clears its text. A view not yet laid out or attached gets its final state
 * directly, without animation.
 */
package animation

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.util.WeakHashMap

object PromotionBinder {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Holds each TextView whose collapse has started and not yet ended, so bindPromotion can stop
     * it.
     */
    private val runningCollapses = WeakHashMap<TextView, ValueAnimator>()

    fun bindPromotion(surface: View, textView: TextView, content: String?) {
        if (PatchProxy.proxy(
                arrayOf(surface, textView, content),
                this,
                changeQuickRedirect,
                false,
                17542,
                arrayOf(View::class.java, TextView::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val shouldShow = !content.isNullOrEmpty()
        val oldContent = textView.text.toString()
        // "Shown" is read from the view itself. A finished collapse clears the text, and the view
        // then counts as hidden here.
        val wasInViewTree = textView.isVisible && oldContent.isNotEmpty()

        // Animation needs a measured width and an attached window; otherwise the fallback at the
        // end applies the final state at once.
        if (ViewCompat.isLaidOut(textView) && ViewCompat.isAttachedToWindow(textView)) {
            // Show-while-shown covers a plain text swap and also a show that arrives during a
            // collapse, because the view stays visible with its text until the collapse ends.
            if (shouldShow && wasInViewTree) {
                runningCollapses.remove(textView)?.let {
                    // Listeners are removed before cancel because cancel fires onAnimationEnd,
                    // which would otherwise hide the view and clear its text.
                    it.removeAllListeners()
                    it.cancel()
                    // The cancelled collapse left a partial height, so the view returns to
                    // WRAP_CONTENT before the new text is set.
                    textView.updateLayoutParams<android.view.ViewGroup.LayoutParams> {
                        height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
                textView.text = content
                return
            }

            // Animate only when the promotion switches between shown and hidden
            if (shouldShow || wasInViewTree) {
                // Hide-while-hidden matches neither case and returns with no change.
                if (shouldShow) {
                    expandPromotion(surface, textView, content.orEmpty())
                } else {
                    collapsePromotion(surface, textView)
                }
            }
            return
        }

        // Example: null content gives empty text, a hidden view and height 0; content "A" gives
        // text A, a visible view and WRAP_CONTENT.
        textView.text = content ?: ""
        textView.isVisible = shouldShow
        textView.updateLayoutParams<android.view.ViewGroup.LayoutParams> {
            height = if (shouldShow) android.view.ViewGroup.LayoutParams.WRAP_CONTENT else 0
        }
    }

    private fun expandPromotion(surface: View, textView: TextView, content: String) {
        if (PatchProxy.proxy(
                arrayOf(surface, textView, content),
                this,
                changeQuickRedirect,
                false,
                17543,
                arrayOf(View::class.java, TextView::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        textView.text = content
        textView.isVisible = true
        // Measuring at the current width with unbounded height gives the height the new text needs
        // when wrapped at that width.
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(textView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val targetHeight = textView.measuredHeight
        // The height is zeroed before start so the first frame does not show the text at full
        // size.
        textView.updateLayoutParams<android.view.ViewGroup.LayoutParams> {
            height = 0
        }

        ValueAnimator.ofInt(0, targetHeight).apply {
            addUpdateListener { updateItemHeight(textView, surface, it) }
            duration = 200L
            addListener(
                object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        if (PatchProxy.proxy(
                                arrayOf(animation),
                                this,
                                changeQuickRedirect,
                                false,
                                17548,
                                arrayOf(android.animation.Animator::class.java),
                                Void.TYPE
                            ).isSupported
                        ) {
                            return
                        }
                        // Returning to WRAP_CONTENT lets later text swaps resize the view without
                        // a fixed pixel height left over.
                        textView.updateLayoutParams<android.view.ViewGroup.LayoutParams> {
                            height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
            )
            start()
        }
    }

    private fun updateItemHeight(textView: TextView, surface: View, animation: ValueAnimator) {
        if (PatchProxy.proxy(
                arrayOf(textView, surface, animation),
                null,
                changeQuickRedirect,
                true,
                17545,
                arrayOf(TextView::class.java, View::class.java, ValueAnimator::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val value = animation.animatedValue as Int
        textView.updateLayoutParams<android.view.ViewGroup.LayoutParams> {
            height = value
        }
        // The surface lays out again on every frame so its own size follows the changing text
        // height.
        surface.requestLayout()
    }

    private fun collapsePromotion(surface: View, textView: TextView) {
        if (PatchProxy.proxy(
                arrayOf(surface, textView),
                this,
                changeQuickRedirect,
                false,
                17544,
                arrayOf(View::class.java, TextView::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The collapse starts from the current laid-out height, not from a measured value.
        val startHeight = textView.height
        ValueAnimator.ofInt(startHeight, 0).apply {
            addUpdateListener { updatePromotionHeight(textView, surface, it) }
            duration = 200L
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (PatchProxy.proxy(
                            arrayOf(animation),
                            this,
                            changeQuickRedirect,
                            false,
                            17547,
                            arrayOf(android.animation.Animator::class.java),
                            Void.TYPE
                        ).isSupported
                    ) {
                        return
                    }
                    // Removal comes first so a later bindPromotion finds no collapse to cancel.
                    // Clearing the text then makes the next show take the expand path.
                    runningCollapses.remove(textView)
                    textView.isVisible = false
                    textView.text = ""
                }
            })
            // The collapse is registered before start so bindPromotion can find and cancel it from
            // the first frame.
            runningCollapses[textView] = this
            start()
        }
    }

    private fun updatePromotionHeight(textView: TextView, surface: View, animation: ValueAnimator) {
        if (PatchProxy.proxy(
                arrayOf(textView, surface, animation),
                null,
                changeQuickRedirect,
                true,
                17546,
                arrayOf(TextView::class.java, View::class.java, ValueAnimator::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val value = animation.animatedValue as Int
        textView.updateLayoutParams<android.view.ViewGroup.LayoutParams> {
            height = value
        }
        surface.requestLayout()
    }
}
