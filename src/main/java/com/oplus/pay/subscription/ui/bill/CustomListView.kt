/*
 * Lets a list inside an intercepting parent keep vertical drags while handing horizontal ones to
 * the parent. A down event blocks parent interception, and a horizontal move past the touch slop
 * lifts it, as does up or cancel. Every event still reaches the list's own dispatch.
 */
package com.oplus.pay.subscription.ui.bill

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.coui.appcompat.grid.COUIPercentWidthListView
import kotlin.math.abs

class CustomListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : COUIPercentWidthListView(context, attrs, defStyleAttr) {

    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    private var downX = 0f
    private var downY = 0f
    private var isIntercepting = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 按下时锁住父容器，防止父容器抢事件
                parent?.requestDisallowInterceptTouchEvent(true)
                downX = ev.x
                downY = ev.y
                isIntercepting = false
            }

            MotionEvent.ACTION_MOVE -> {
                // Once a gesture has been released to the parent, later moves skip the slop check
                // until the next down.
                if (isIntercepting) return super.dispatchTouchEvent(ev)

                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)

                // Nothing is decided until either axis passes the slop. With a slop of 8, dx 20
                // and dy 5 releases the parent, while dx 5 and dy 20 keeps it blocked.
                if (dx > touchSlop || dy > touchSlop) {
                    if (isHorizontal(dx, dy)) {
                        isIntercepting = true
                        parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isIntercepting = false
                // 松开时恢复父容器
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isHorizontal(dx: Float, dy: Float): Boolean = dx > dy
}
