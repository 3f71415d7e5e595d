/*
 * Pull-to-refresh header that turns the drag distance passed to onDragOffset into a rotation of an
 * animation view, driven by a small state machine: INIT while pulling, APPEAR once the pull passes
 * the threshold, LOADING after release, and DONE after stopLoading. isReadyToRelease moves APPEAR
 * to LOADING, startLoading resumes the animation and stopLoading ends the cycle. A drag back to
 * zero or below returns to INIT. The init block sizes everything from one dimension: the rotation
 * ramp starts at one header height and the threshold sits at two.
 */
package com.oplus.pay.subscription.ui.pullfresh

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.pay.R
import darkmode.DarkModeHelper
import haptic.HapticHelper
import android.view.View

class DefaultHeader(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : BaseLoadingView(context, attrs, defStyleAttr) {
    /**
     * Fixed pixel height of the inflated header, and also the minimum drag that isReadyToRelease
     * accepts.
     */
    private var loadingViewHeight: Int = 0
    /**
     * Holds one of the STATE_ constants. After construction, only onDragOffset, isReadyToRelease
     * and stopLoading change it.
     */
    private var state: Int = 0

    private var loadingView: EffectiveAnimationView? = null

    /**
     * Last offset passed to onDragOffset, read by the release and completion checks.
     */
    private var dragOffset: Float = 0f

    private val isHapticSupported: Boolean
    var mDistanceBeginAnimation: Int = 0// 开始动画

    /**
     * Picks one of two haptic feedback constants, depending on what HapticHelper reported at
     * construction.
     */
    private fun performHaptic() {
        if (isHapticSupported) {
            performHapticFeedback(302)
        } else {
            performHapticFeedback(301)
        }
    }

    override fun isReadyToRelease(): Boolean {
        // No release is possible from INIT, so letting go before passing the threshold does not
        // start loading.
        if (state == STATE_APPEAR || state == STATE_LOADING) {
            if (dragOffset >= loadingViewHeight) {
                state = STATE_LOADING
                loadingView?.clearAnimation()
                return true
            }
        }
        return false
    }

    override fun isLoadingComplete(): Boolean {
        // Uses exact float equality, so loading counts as complete only when the drag offset has
        // settled at exactly the threshold.
        return state == STATE_LOADING && dragOffset == mDragDistanceThreshold.toFloat()
    }

    override fun onDragOffset(offset: Float) {
        dragOffset = offset
        if (mCanTranslation) {
            translationY = offset
        }
        // 当前正在加载状态，不用去处理下方的逻辑
        if (state == STATE_LOADING) {
            return
        }

        // DefaultHeader的高度为loadingViewHeight，下面这三个判断是在执行动画效果
        if (offset <= 0) {
            // An offset at or below zero resets APPEAR or DONE back to INIT, with the arrow at 270
            // degrees and progress rewound.
            state = STATE_INIT
            loadingView?.visibility = View.VISIBLE
            loadingView?.rotation = 270f
            if (loadingView?.isAnimating == true) {
                loadingView?.pauseAnimation()
            }
            loadingView?.progress = 0f
        }

        if (state == STATE_INIT) {
            if (offset > mDistanceBeginAnimation) {
                // Maps the drag between the ramp start and the threshold onto 270 to 360 degrees.
                // With a 52 px header the ramp spans 52 to 104, so offset 78 gives 0.5 * 90 + 270
                // = 315.
                val rotation: Float =
                    ((offset - mDistanceBeginAnimation) / (mDragDistanceThreshold - mDistanceBeginAnimation)).coerceAtMost(
                        1.toFloat()
                    ).coerceAtLeast(0.toFloat()) * 90 + 270
                loadingView?.let {
                    if (!it.isAnimating) {
                        it.rotation = rotation
                    }
                }
            }

            // Crossing the threshold fires haptics once and, in the same call, falls into the
            // APPEAR block below.
            if (offset >= mDragDistanceThreshold) {
                state = STATE_APPEAR
                performHaptic()
                loadingView?.visibility = View.VISIBLE
            }
        }

        if (state == STATE_APPEAR) {
            // Rotation restarts from 0 at the threshold, which matches the 360 the ramp reached,
            // then grows one degree per two pixels. Offset 124 with threshold 104 gives 10.
            loadingView?.rotation = ((offset - mDragDistanceThreshold) / 2)
            // Dropping back below the threshold returns to INIT, so the 270 to 360 ramp applies
            // again.
            if (offset < mDragDistanceThreshold) {
                state = STATE_INIT
                loadingView?.visibility = View.VISIBLE
            }
        }
    }

    override fun isRefreshing(): Boolean {
        return state == STATE_LOADING
    }

    override fun stopLoading() {
        // DONE ignores drags until the offset returns to zero or below, which resets the state to
        // INIT.
        state = STATE_DONE
        loadingView?.clearAnimation()
        loadingView?.visibility = View.VISIBLE
    }

    override fun startLoading() {
        // Resumes the animation 100 ms later through the view's message queue. Nothing runs if the
        // view was not found.
        loadingView?.postDelayed(
            {
                loadingView?.resumeAnimation()
            }
                , 100
        )
    }

    override fun getLoadingViewHeight(): Int {
        return loadingViewHeight
    }

    init {
        loadingViewHeight = context.resources.getDimensionPixelSize(R.dimen.opay_lib_ui_dp_26)
        mDistanceBeginAnimation = loadingViewHeight
        // Sets the base class threshold to twice the header height, leaving one header height of
        // ramp for the arrow.
        mDragDistanceThreshold = loadingViewHeight * 2
        state = STATE_INIT
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.opay_ft_pay_subscription_pull_refresh_header_default,
            this,
            false
        )
        // Inflated without attaching, so the child can be added with an explicit height equal to
        // loadingViewHeight.
        addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingViewHeight))
        loadingView = rootView.findViewById(R.id.pull_refresh_loading_view)

        isHapticSupported = HapticHelper.isHapticSupported(context)

        DarkModeHelper.allowForceDark(this, false)
        // Chooses the night or day asset folder and animation file once, at construction.
        if (DarkModeHelper.isNightMode(context)) {
            loadingView?.setImageAssetsFolder("images_night")
            loadingView?.setAnimation("anim/loading_night.json")
        } else {
            loadingView?.setImageAssetsFolder("images")
            loadingView?.setAnimation("anim/loading.json")
        }

        loadingView?.rotation = 270f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts an animation paused by onDetachedFromWindow if loading is still in progress.
        if (state == STATE_LOADING) {
            loadingView?.resumeAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (loadingView?.isAnimating == true) {
            loadingView?.pauseAnimation()
        }
    }

    override fun setParent(parent: ViewGroup?) {
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        parent?.addView(this, lp)
    }

    override fun dispatchRestoreInstanceState(sparseArray: SparseArray<Parcelable>) {
        // Child view state is intentionally not restored
    }

    companion object {
        private const val STATE_INIT = 1
        private const val STATE_APPEAR = 2
        private const val STATE_LOADING = 3
        private const val STATE_DONE = 4
    }
}
