/*
 * Footer loading indicator driven by BounceLayout through offset callbacks. onDragOffset moves it
 * with the drag, rotates the animation and steps from state 1 to 2 past the threshold, with one
 * haptic tick per crossing. isReadyToRelease, called on release, locks state 3 so further offsets
 * only translate the view. isLoadingComplete turns true when the settle animation lands exactly on
 * the threshold. stopLoading sets state 4, which holds until an offset of zero or more resets to
 * state 1.
 */
package com.oplus.pay.subscription.ui.pullfresh

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.anim.EffectiveAnimationView
import com.oplus.pay.R
import theme.DarkModeHelper

/**
 * Footer whose state is 1 while dragging below the threshold, 2 past it, 3 once release is
 * accepted, and 4 after stopLoading.
 */
class DefaultFooter : BaseLoadingView {
    /**
     * Absolute value of the latest offset; read by isReadyToRelease and isLoadingComplete.
     */
    private var dragProgress = 0f
    private var loadingHeight = 0
    var mDistanceBeginAnimation = 0
    private var state = 0

    private var rootView: View? = null
    private var animationView: EffectiveAnimationView? = null
    private val nightMode: Boolean

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        val resources = context.resources
        // With a 16 dp dimension at density 3, loadingHeight is 48 px, the animation begins at 48
        // and the threshold is 96. BounceLayout's threshold setter can overwrite the threshold.
        loadingHeight = resources.getDimensionPixelSize(R.dimen.opay_lib_ui_dp_16)
        mDistanceBeginAnimation = getLoadingViewHeight()
        mDragDistanceThreshold = getLoadingViewHeight() * 2
        state = 1
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.opay_ft_pay_subscription_pull_refresh_footer_default, this, false)
        rootView = contentView
        addView(rootView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getLoadingViewHeight()))
        animationView = rootView!!.findViewById(R.id.pull_up_refresh_loading_view)
        nightMode = DarkModeHelper.isNightMode(context)
        DarkModeHelper.allowForceDark(this, false)
        // The asset follows the night mode seen at construction; nothing here reloads it later.
        if (DarkModeHelper.isNightMode(context)) {
            if (rootView != null) {
                animationView?.setAnimation("anim/pull_up_loading_night.json")
            }
        } else if (rootView != null) {
            animationView?.setAnimation("anim/pull_up_loading.json")
        }
        rootView?.apply {
            rotation = 0f
        }
    }

    override fun dispatchRestoreInstanceState(sparseArray: SparseArray<Parcelable>) {
        if (PatchProxy.proxy(arrayOf<Any?>(sparseArray), this, changeQuickRedirect, false, 13740, arrayOf<Class<*>?>(SparseArray::class.java), Void.TYPE).isSupported) {
            return
        }
        // Saved state of the children is not restored.
    }

    override fun onDragOffset(offset: Float) {
        if (PatchProxy.proxy(arrayOf<Any?>(offset), this, changeQuickRedirect, false, 13741, arrayOf<Class<*>?>(Float::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }
        val dragOffset = Math.abs(offset)
        dragProgress = dragOffset
        if (mCanTranslation) {
            translationY = offset
        }
        // While refreshing the visuals are frozen; only the translation above is applied.
        if (state == 3) {
            return
        }
        //reset
        if (offset >= 0) {
            // Footer offsets are negative while pulled up, so zero or more means at rest. This is
            // also the only way out of state 4.
            state = 1
            animationView?.let {
                it.visibility = View.VISIBLE
                it.rotation = 270f
                if (it.isAnimating) {
                    it.pauseAnimation()
                }
                it.progress = 0f
            }
        }
        if (state == 1) {
            if (dragOffset > mDistanceBeginAnimation) {
                // Rotation moves from 270 to 360 degrees between the two distances. With begin 48
                // and threshold 96, a drag of 72 gives 270 + 90 * 0.5 = 315.
                val angle = 270 + 90f * ((dragOffset - mDistanceBeginAnimation) /
                        (mDragDistanceThreshold - mDistanceBeginAnimation)).coerceAtMost(1f).coerceAtLeast(0f)
                animationView?.let {
                    if (!it.isAnimating) {
                        it.rotation = angle
                    }
                }
            }
            if (dragOffset >= mDragDistanceThreshold) {
                state = 2
                vibrateTick()
                animationView?.visibility = View.VISIBLE
            }
        }
        if (state == 2) {
            // Past the threshold the rotation restarts from 0 at half the extra distance: a drag
            // of 120 with threshold 96 gives 12 degrees.
            animationView?.rotation = (dragOffset - mDragDistanceThreshold) / 2
            // Dropping back below the threshold re-arms the tick for the next crossing.
            if (dragOffset < mDragDistanceThreshold) {
                state = 1
                animationView?.visibility = View.VISIBLE
            }
        }
    }

    override fun isRefreshing(): Boolean {
        // BounceLayout reads this on ACTION_DOWN to know that a pull began during loading.
        return state == 3
    }

    override fun stopLoading() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13745, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        // State 4 matches none of the branches in onDragOffset, so the visuals stay put until the
        // offset returns to zero or more.
        state = 4
        animationView?.let {
            it.clearAnimation()
            it.visibility = View.VISIBLE
        }
    }

    override fun startLoading() {
        // The guard is inverted here: the body runs only when the call is not redirected, and it
        // resumes the animation 100 ms later.
        if (!PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13739, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            animationView?.postDelayed({
                if (!PatchProxy.proxy(arrayOf<Any?>(this), null, changeQuickRedirect, true, 13749, arrayOf<Class<*>?>(DefaultFooter::class.java), Void.TYPE).isSupported) {
                   animationView?.resumeAnimation()
                }
            }, 100)
        }
    }

    override fun getLoadingViewHeight(): Int {
        return loadingHeight
    }

    override fun onAttachedToWindow() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13747, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        super.onAttachedToWindow()
        animationView?.let {
            // A view attached again mid-refresh resumes its animation; detaching pauses it.
            if (state == 3) {
                it.resumeAnimation()
            }
        }
    }

    override fun onDetachedFromWindow() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13748, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        super.onDetachedFromWindow()
        animationView?.let {
            if (it.isAnimating) {
                it.pauseAnimation()
            }
        }
    }

    override fun isReadyToRelease(): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13744, arrayOf<Class<*>?>(), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Has a side effect: a ready footer switches to state 3, which freezes onDragOffset, so
        // BounceLayout asks this once per release.
        return if ((state == 2 || state == 3) &&
            dragProgress >= getLoadingViewHeight()
        ) {
            state = 3
            animationView?.clearAnimation()
            true
        } else {
            false
        }
    }

    override fun isLoadingComplete(): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13742, arrayOf<Class<*>?>(), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Compares floats exactly. BounceLayout's settle Scroller ends at scrollY = threshold, so
        // the last computeScroll frame passes an offset whose absolute value equals
        // mDragDistanceThreshold, as long as both sides hold the same threshold.
        return if (state == 3 && dragProgress == mDragDistanceThreshold.toFloat()) {
            true
        } else false
    }

    override fun setParent(parent: ViewGroup?) {
        if (PatchProxy.proxy(arrayOf<Any?>(parent), this, changeQuickRedirect, false, 13743, arrayOf<Class<*>?>(ViewGroup::class.java), Void.TYPE).isSupported) {
            return
        }
        // Anchored to the bottom of the parent. addView fails if this view already has a parent,
        // so attach it only once.
        val footerLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        footerLayoutParams.gravity = Gravity.BOTTOM

        parent?.addView(this, footerLayoutParams)
    }

    /**
     * 抵达下拉阈值时分级震动
     */
    private fun vibrateTick() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13738, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        // The feedback constant depends on the night mode captured in the constructor.
        if (nightMode) {
            this.performHapticFeedback(302)
        } else {
            this.performHapticFeedback(301)
        }
    }

    companion object {
        // Set by the Robust hot-fix runtime to redirect patched methods.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
