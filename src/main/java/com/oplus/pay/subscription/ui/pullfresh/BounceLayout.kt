/*
 * Wraps a scrolling child so that, once the child can scroll no further, continued dragging moves
 * the whole layout by a damped offset and reveals a loading view. dispatchTouchEvent tracks the
 * active pointer and asks shouldBounce whether a move should change the offset. updateBounceOffset
 * then applies damping and scrollTo. On release, the Scroller either returns scrollY to zero or
 * parks it at the drag threshold while the loading view starts. computeScroll replays the
 * Scroller, feeds each offset to the loading view and fires onLoadMore once; setRefreshCompleted
 * clears that latch and scrolls back.
 */
package com.oplus.pay.subscription.ui.pullfresh

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Scroller
import com.coui.appcompat.animation.e_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import app.scroll.BounceCallback
import app.scroll.GestureCallback
import app.scroll.ScrollChecker

class BounceLayout : FrameLayout {
    var bounceCallBack: BounceCallback? = null
    private var touchDownY = 0f
    private var lastTouchY = 0f
    private var touchDownX = 0f
    private var moveY = 0f
    /**
     * Signed drag offset, applied to the layout as scrollY = -pullOffset. For a footer the finger
     * moves up, so delta is negative, pullOffset goes negative and scrollY positive, which pushes
     * the content up to reveal the bottom view.
     */
    private var pullOffset = 0f
    private var activePointerIndex = 0
    private var lastMoveY = 0f
    /**
     * Set when a pointer goes down or up, so the next ACTION_MOVE rebases lastMoveY on the new
     * active pointer instead of producing a jump.
     */
    private var needsBaseline = false
    /**
     * True while the finger is driving the offset. computeScroll ignores the Scroller during that
     * time, and a true value also keeps later moves on the bounce path.
     */
    private var isSettling = false
    private var viewHeight = 0f
    private var dampingCoefficient = 2.5f
    private var scrollChecker: ScrollChecker? = null
    private var targetView: View? = null
    private var loadingView: BaseLoadingView? = null
    private var isFooter = false
    private var isForwarded = false
    /**
     * Latch that lets onLoadMore fire only once per load; only setRefreshCompleted clears it.
     */
    private var callbackFired = false
    private var mDisallowBounce = false
    private var allowForward = true
    private var loadingAtStart = false
    /**
     * Pushed to the loading view on each assignment but not copied when a view is attached, so set
     * it after attachLoadingView.
     */
    var mDragDistanceThreshold = 0
        set(value) {
            if (PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 13715, arrayOf<Class<*>?>(Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
                return
            }
            field = value
            loadingView?.mDragDistanceThreshold = value
        }
    /**
     * Bounds |scrollY| in ACTION_MOVE. At the default of 0 that check always passes, so further
     * outward moves are consumed until a positive value is set.
     */
    var mMaxDragDistance = 0
    var supportLoadMore = true
    var eventForwardingHelper: GestureCallback? = null
    private var scroller: Scroller? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        scroller = Scroller(context, e_2())
        ViewConfiguration.get(context).scaledPagingTouchSlop
    }

    // True when the move must be passed on without changing the bounce offset.
    private fun shouldBounce(second: Float): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(second), this, changeQuickRedirect, false, 13718, arrayOf<Class<*>?>(Float::class.javaPrimitiveType), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }

        // Rising Y means the finger is moving down the screen.
        val isDown = lastMoveY < second
        // Once the layout is already displaced, every move keeps adjusting the offset.
        return if (scrollY != 0) {
            false
        } else if (isDown && scrollChecker!!.isScrolledToTop(targetView!!)) {
            isFooter
        } else if (!isDown && scrollChecker!!.isScrolledToBottom(targetView!!)) {
            !isFooter
        } else if (lastMoveY == second) {
            false
        } else {
            // In mid-list the move is passed on, except in non-translating mode once an offset
            // exists, where pullOffset keeps tracking the finger.
            if (mDisallowBounce && pullOffset != 0f) false else true
        }
    }

    /**
     * Turns the finger travel since lastMoveY into a damped step scaled by (1 - ratio) /
     * dampingCoefficient. With viewHeight 1000, pullOffset -200, coefficient 2.5 and a move of
     * -10, the step is -10 * 0.8 / 2.5 = -3.2, giving -203.2.
     */
    private fun updateBounceOffset() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13719, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        isSettling = true
        var delta = moveY - lastMoveY
        var ratio = Math.abs(pullOffset / viewHeight)
        // At exactly the view height, 1 - ratio would be zero, so ratio is replaced before that
        // term is used.
        if (ratio == 1f) {
            ratio = 2147483647f
        }
        // Damping grows as the offset approaches the view height; none while already loading in the release direction.
        delta = (if (isFooter) if ((!loadingAtStart || delta <= 0f)) delta / (dampingCoefficient * (1.0f / (1 - ratio))) else delta / (1.0f / (1 - ratio)) else if ((!loadingAtStart || delta >= 0f)) delta / (dampingCoefficient * (1.0f / (1 - ratio))) else delta / (1.0f / (1 - ratio))) + pullOffset

        // delta now holds the new total. If its sign differs from the old offset, the drag crossed
        // the rest position and is clamped to 0. coerceAtMost bounds only positive offsets, so
        // negative footer offsets are limited by the scrollY check in ACTION_MOVE instead.
        pullOffset = if (pullOffset * delta < 0) 0f else delta.coerceAtMost(mMaxDragDistance.toFloat())

        // In non-translating mode the layout stays put and only the loading view is told the
        // offset.
        if (!mDisallowBounce) scrollTo(0, (-pullOffset).toInt())
        needsBaseline = false
        loadingView?.onDragOffset(pullOffset)
    }

    /**
     * Runs the release animation frame by frame, with pullOffset following the Scroller so the
     * loading view sees the layout's offset. When the view reports completion, onLoadMore fires
     * once and isSettling is set, which halts further frames here until the next release or
     * setRefreshCompleted.
     */
    override fun computeScroll() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13721, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }
        if (isSettling) {
            return
        }
        if (scroller!!.computeScrollOffset()) {
            pullOffset = -scroller!!.currY.toFloat()
            scrollTo(0, scroller!!.currY)
            invalidate()
            loadingView?.let {
                it.onDragOffset(pullOffset)
                loadingView!!.run {
                    if (isLoadingComplete() && !callbackFired) {
                        bounceCallBack?.onLoadMore()
                        isSettling = true
                        callbackFired = true
                    }
                }
            }
        }
    }

    fun setScrollTarget(scrollChecker: ScrollChecker?, targetView: View?) {
        this.scrollChecker = scrollChecker
        this.targetView = targetView
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(ev), this, changeQuickRedirect, false, 13716, arrayOf<Class<*>?>(MotionEvent::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }

        // Without a forwarding helper, scroll checker and target, or with load-more off, the
        // layout behaves as a plain FrameLayout.
        return if (eventForwardingHelper == null || scrollChecker == null || targetView == null || supportLoadMore == false) {
            super.dispatchTouchEvent(ev)
        } else {
            when (ev.actionMasked) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    Log.d("TestScroll", "ENTER ACTION_UP")
                    // Clearing isSettling lets computeScroll drive the Scroller again.
                    isSettling = false
                    isForwarded = false
                    // isReadyToRelease can change the loading view's state (DefaultFooter moves to
                    // state 3), so it is asked once per release. When not ready, scrollY returns
                    // to 0 over 417 ms.
                    if (loadingView == null || loadingView!!.isReadyToRelease() == false) {
                        scroller?.startScroll(0, scrollY, 0, -scrollY, 417)
                        invalidate()
                    } else if (mDisallowBounce) {
                        if (!callbackFired) {
                            bounceCallBack?.onLoadMore()
                            callbackFired = true
                        }
                    } else {
                        loadingView?.startLoading()
                        // The footer parks at scrollY = threshold: from scrollY 300 with threshold
                        // 96 the delta is -204 and the end is 96. The header parks at -threshold.
                        if (isFooter) {
                            scroller?.startScroll(0, scrollY, 0, -(scrollY - mDragDistanceThreshold), 417)
                        } else {
                            scroller?.startScroll(0, scrollY, 0, -(scrollY + mDragDistanceThreshold), 417)
                        }

                        invalidate()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    Log.d("TestScroll", "ENTER ACTION_MOVE")
                    moveY = ev.getY(activePointerIndex)
                    // After a pointer change the first move becomes the new baseline, so its delta
                    // is zero.
                    if (needsBaseline) {
                        lastMoveY = moveY
                    }

                    // At the drag limit, moves that would pull further out are consumed here and
                    // reach neither the children nor the offset code.
                    if (Math.abs(scrollY) >= mMaxDragDistance) {
                        if (isFooter && lastMoveY >= ev.getY(activePointerIndex)) {
                            if (needsBaseline) {
                                needsBaseline = false
                            }
                            return true
                        }
                        if (!isFooter && lastMoveY <= ev.getY(activePointerIndex)) {
                            if (needsBaseline) {
                                needsBaseline = false
                            }
                            return true
                        }
                    }
                    // Parsed as (onFling && !isForwarded) || isSettling, so once a bounce has
                    // begun it continues regardless of onFling until release.
                    if (eventForwardingHelper!!.onFling(touchDownX, touchDownY, ev.x, ev.y) && !isForwarded || isSettling) {
                        // A true result means the child handles this move and the offset is left
                        // as is.
                        if (shouldBounce(ev.getY(activePointerIndex))) {
                            lastMoveY = moveY
                            return super.dispatchTouchEvent(ev)
                        }

                        updateBounceOffset()
                        lastMoveY = moveY
                        return super.dispatchTouchEvent(ev)
                    }

                    // Otherwise the gesture is marked forwarded, so later moves skip the bounce
                    // path unless an offset is already being driven.
                    isForwarded = allowForward
                    lastMoveY = moveY
                    return super.dispatchTouchEvent(ev)
                }

                MotionEvent.ACTION_DOWN -> {
                    Log.d("TestScroll", "ENTER ACTION_DOWN")
                    isForwarded = false
                    activePointerIndex = 0
                    touchDownY = ev.y
                    touchDownX = ev.x
                    lastTouchY = ev.y
                    lastMoveY = touchDownY
                    loadingView?.also {
                        // Recorded so updateBounceOffset can drop the coefficient for a pull made
                        // while loading is already running.
                        loadingAtStart = it.isRefreshing()
                    }
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    needsBaseline = true
                    // With two pointers, lifting either one leaves only index 0.
                    if (ev.pointerCount == 2) {
                        activePointerIndex = 0
                        lastMoveY = lastTouchY
                    } else if (activePointerIndex == ev.actionIndex) {
                        activePointerIndex = 0
                        lastMoveY = lastTouchY
                    } else {
                        // pointerCount still includes the lifted pointer, so pointerCount - 2 is
                        // the highest index left afterwards.
                        activePointerIndex = ev.pointerCount - 1 - 1
                    }
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    // The new pointer takes over and becomes the baseline.
                    activePointerIndex = ev.actionIndex
                    lastMoveY = ev.getY(activePointerIndex)
                    needsBaseline = true
                }
            }
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Always marks this layout as a footer. setmDisallowBounce must be called first for
     * setCanTranslation(false) to reach the view.
     */
    fun attachLoadingView(loadingView: BaseLoadingView?, parent: ViewGroup?) {
        if (PatchProxy.proxy(arrayOf<Any?>(loadingView, parent), this, changeQuickRedirect, false, 13723, arrayOf<Class<*>?>(BaseLoadingView::class.java, ViewGroup::class.java), Void.TYPE).isSupported) {
            return
        }

        this.loadingView = loadingView
        setIsFooter(true)
        loadingView?.let {
            it.setParent(parent)
            if (mDisallowBounce) {
                it.setCanTranslation(false)
            }
        }
    }

    /**
     * Ends a load by stopping the loading view and clearing the onLoadMore latch and isSettling,
     * so the next release can animate. In non-translating mode the offset resets at once;
     * otherwise a 500 ms Scroller run, posted to the loading view, returns scrollY to 0 and
     * computeScroll carries pullOffset along.
     */
    fun setRefreshCompleted() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13724, arrayOf<Class<*>?>(), Void.TYPE).isSupported) {
            return
        }

        loadingView?.stopLoading()
        callbackFired = false
        isSettling = false
        if (mDisallowBounce) {
            pullOffset = 0f
            loadingView?.onDragOffset(0f)
        } else {
            loadingView?.post {
                if (PatchProxy.proxy(arrayOf<Any?>(this), null, changeQuickRedirect, true, 13725, arrayOf<Class<*>?>(BounceLayout::class.java), Void.TYPE).isSupported) {
                    return@post
                }

                scroller?.let {
                    it.startScroll(0, scrollY, 0, -scrollY, 500)
                }
                invalidate()
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(ev), this, changeQuickRedirect, false, 13717, arrayOf<Class<*>?>(MotionEvent::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }

        return when (ev.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A release with a nonzero offset is intercepted, so the children get a cancel
                // instead of an up and do not treat the drag as a tap.
                if (pullOffset == 0f) {
                    super.onInterceptTouchEvent(ev)
                } else true
            }
            else -> super.onInterceptTouchEvent(ev)
        }
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(newWidth, newHeight, oldWidth, oldHeight), this, changeQuickRedirect, false, 13720, arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }

        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        // Making this layout and every child clickable makes them claim ACTION_DOWN, so the rest
        // of the gesture keeps arriving at dispatchTouchEvent.
        isClickable = true
        val count = this.childCount
        for (i in 0 until count) {
            if (getChildAt(i) != null) {
                if (!getChildAt(i).isClickable) {
                    getChildAt(i).isClickable = true
                }
            }
        }
        // viewHeight is the denominator of the damping ratio and stays 0 until the first size
        // change.
        viewHeight = newHeight.toFloat()
    }

    fun setIsFooter(isFooter: Boolean) {
        this.isFooter = isFooter
    }

    fun setmDampingCoefficient(dampingCoefficient: Float) {
        this.dampingCoefficient = dampingCoefficient
    }

    fun setmDisallowBounce(mDisallowBounce: Boolean) {
        this.mDisallowBounce = mDisallowBounce
    }

    companion object {
        // Set by the Robust hot-fix runtime to redirect patched methods.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
