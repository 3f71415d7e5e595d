/*
 * Polls a nested scroll view about once per frame to decide whether a scroll animation is running,
 * and records the answer in the fragment's isScrollAnimating flag. Each run compares the current
 * scrollY with the value from the previous run. Any movement marks the animation as started, and
 * two polls in a row without movement mark it as ended. The runnable reposts itself, so once
 * posted it keeps polling until an exception stops it.
 */
package com.oplus.pay.trade.ui.half

import android.view.ViewGroup

import com.coui.appcompat.scrollview.COUINestedScrollView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

class ScrollAnimationMonitor(
        private val scrollView: COUINestedScrollView,
        private val fragment: AdaptableTradeCenterFragment
    ) : Runnable {
        companion object {
            /**
             * Patch代理类切换标志
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * Starts at 0, so if the view is already scrolled when the first poll runs, that poll
         * counts as movement and sets isScrollAnimating.
         */
        private var lastScrollY = 0
        private var stableFrameCount = 0
        
        override fun run() {
            if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 18404, arrayOf<Class<*>>(), Void.TYPE).isSupported)
            {
                return
            }

            try {
                val currentScrollY = scrollView.scrollY
                // The maximum scroll is the child's height plus its vertical margins minus the
                // view's inner height, floored at 0. For example, a 1200 child with margins 10 and
                // 20, inside a 900 view with 30 padding at top and bottom, gives 1230 − 840 = 390.
                // With no child the maximum is 0.
                val maxScroll = scrollView.getChildAt(0)?.let { child ->
                    val layoutParams = (child.layoutParams as? ViewGroup.MarginLayoutParams)
                    val childHeight = child.height
                    val topMargin = layoutParams?.topMargin ?: 0
                    val bottomMargin = layoutParams?.bottomMargin ?: 0
                    val scrollViewContentHeight = scrollView.height - scrollView.paddingTop - scrollView.paddingBottom

                    maxOf(0,childHeight + topMargin + bottomMargin - scrollViewContentHeight)
                } ?: 0

                // Only the start log uses this value, and it does not change the flag.
                val isOverScrolling = currentScrollY < 0 || currentScrollY > maxScroll
                
                if (currentScrollY != lastScrollY) {
                    // 检测到滚动变化，说明动画正在运行
                    stableFrameCount = 0
                    lastScrollY = currentScrollY
                    
                    if (!fragment.isScrollAnimating) {
                        fragment.isScrollAnimating = true
                        PayLogUtil.logDebugWithTag(
                            "AdaptableTradeCenterFragment",
                            "setupScrollAnimationMonitor: 检测到滚动动画开始, scrollY=$currentScrollY, scrollRange=$maxScroll, isOverScrolling=$isOverScrolling"
                        )
                    }
                } else {
                    // With the 16 ms repost, the end is reported on the second unchanged poll,
                    // about 32 ms after the last movement.
                    stableFrameCount++
                    
                    // 连续2帧无变化，认为动画结束
                    if (stableFrameCount >= 2 && fragment.isScrollAnimating) {
                        fragment.isScrollAnimating = false
                        val endTime = System.currentTimeMillis()
                        PayLogUtil.logDebugWithTag(
                            "AdaptableTradeCenterFragment",
                            "setupScrollAnimationMonitor: 检测到滚动动画结束, scrollY=$currentScrollY"
                        )
                    }
                }
                
                // 每16ms检查一次（约60帧/秒）
                scrollView.postDelayed(this, 16)
            } catch (e: Exception) {
                // The repost sits inside the try, so an exception stops polling for good, and
                // isScrollAnimating keeps whatever value it had.
                PayLogUtil.logErrorWithTag(
                    "AdaptableTradeCenterFragment",
                    "setupScrollAnimationMonitor: 监听异常 - ${e.message}"
                )
            }
        }
    }
