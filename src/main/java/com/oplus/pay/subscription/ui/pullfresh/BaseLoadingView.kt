/*
 * Defines the contract for a pull-to-refresh loading view. A subclass reports drag offsets, says
 * when it is ready to release, starts and stops loading, and gives its height. Two shared fields
 * hold a drag threshold and whether translation is allowed.
 */
package com.oplus.pay.subscription.ui.pullfresh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Class: BaseLoadingView
 */
abstract class BaseLoadingView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts at 0; subclasses or callers set the real threshold.
     */
    var mDragDistanceThreshold = 0

    /**
     * Defaults to true; setCanTranslation writes this same public field.
     */
    var mCanTranslation = true

    fun setCanTranslation(canTranslation: Boolean) {
        mCanTranslation = canTranslation
    }

    abstract fun onDragOffset(offsetY: Float)

    abstract fun stopLoading()

    abstract fun isReadyToRelease(): Boolean

    abstract fun isLoadingComplete(): Boolean

    abstract fun isRefreshing(): Boolean

    abstract fun startLoading()

    abstract fun getLoadingViewHeight(): Int

    abstract fun setParent(parent: ViewGroup?)

    companion object
}
