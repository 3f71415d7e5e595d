/*
 * Gives ClickableSpanWithColors links press feedback inside a TextView. On ACTION_DOWN,
 * onTouchEvent stores the span under the finger in mPressedSpan, marks it pressed and selects its
 * text. A move onto anything else releases it. Any other action clears the state and hands the
 * event to LinkMovementMethod, but only if a span is still held. findTouchedSpan maps the touch
 * point through padding and scroll to a text offset and returns the first matching span. Every
 * event and decision is logged through PayLogUtil.
 */
package app.widget

import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

/**
 * 自定义 LinkMovementMethod，为 ClickableSpanWithColors 提供按压反馈
 *
 * - 按下时查找触摸位置的 Span，设置按压状态并选中对应文本
 * - 移动出 Span 区域时取消按压状态
 * - 抬起或取消时恢复状态，并交由 LinkMovementMethod 处理点击
 */
class LinkTouchMovementMethod : LinkMovementMethod() {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }

    /**
     * Lives across the events of one gesture. It is non-null only from a DOWN on a span until the
     * next UP, CANCEL or move off that span.
     */
    private var mPressedSpan: ClickableSpanWithColors? = null

    override fun onTouchEvent(textView: TextView, spannable: Spannable, event: MotionEvent): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any>(textView, spannable, event), this, changeQuickRedirect, false, 19790, arrayOf<Class<*>>(TextView::class.java, Spannable::class.java, MotionEvent::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return (result.result as Boolean)
        }
        val action = event.action
        // This name is used only for logging; unlisted actions print their numeric code.
        val actionName = when (action) {
            MotionEvent.ACTION_DOWN -> "ACTION_DOWN"
            MotionEvent.ACTION_UP -> "ACTION_UP"
            MotionEvent.ACTION_MOVE -> "ACTION_MOVE"
            MotionEvent.ACTION_CANCEL -> "ACTION_CANCEL"
            else -> "ACTION_${event.action}"
        }
        PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "LinkTouchMovementMethod.onTouchEvent: action=$actionName, x=${event.x}, y=${event.y}")
        
        var handled = false
        // Every action other than DOWN and MOVE, including pointer actions, falls into the release
        // branch.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 按下时查找点击位置的 Span
                mPressedSpan = findTouchedSpan(textView, spannable, event)
                PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "ACTION_DOWN: mPressedSpan=$mPressedSpan")
                if (mPressedSpan != null) {
                    // 设置按压状态
                    mPressedSpan?.isPressed = true
                    Selection.setSelection(
                        spannable,
                        spannable.getSpanStart(mPressedSpan),
                        spannable.getSpanEnd(mPressedSpan)
                    )
                    handled = true
                    PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "ACTION_DOWN: TouchableSpan found, handled=true")
                } else {
                    PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "ACTION_DOWN: No TouchableSpan found")
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // 移动时检查是否移出了 Span 区域
                val currentSpan = findTouchedSpan(textView, spannable, event)
                // This is an identity check. Moving within the same span keeps it pressed. Moving
                // to another span or to plain text releases it for the rest of the gesture,
                // because MOVE never picks up a new span.
                if (mPressedSpan != null && currentSpan !== mPressedSpan) {
                    mPressedSpan?.isPressed = false
                    mPressedSpan = null
                    Selection.removeSelection(spannable)
                    PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "ACTION_MOVE: Span changed, reset")
                }
                // Once a reset happens this stays false for later moves, and the closing UP then
                // produces no click.
                handled = mPressedSpan != null
            }
            else -> {
                PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "ACTION_UP/CANCEL: mPressedSpan=$mPressedSpan")
                // isPressed is cleared before super runs, and super sees the event only when a
                // span survived the whole gesture. A drag that left the link therefore yields no
                // click.
                if (mPressedSpan != null) {
                    // 取消按压状态
                    mPressedSpan?.isPressed = false
                    // 对于 ACTION_UP，先调用 super 处理 ClickableSpan 的点击
                    handled = super.onTouchEvent(textView, spannable, event)
                    PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "ACTION_UP: super.onTouchEvent returned $handled")
                }
                // The reset runs for every release action, so the next gesture starts with no held
                // span and no selection.
                mPressedSpan = null
                Selection.removeSelection(spannable)
            }
        }
        
        PayLogUtil.logInfoWithTag("LinkTouchMovementMethod", "LinkTouchMovementMethod.onTouchEvent: returning $handled")
        return handled
    }

    /**
     * 查找触摸位置的 ClickableSpanWithColors
     */
    private fun findTouchedSpan(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): ClickableSpanWithColors? {
        val result = PatchProxy.proxy(arrayOf<Any>(widget, buffer, event), this, changeQuickRedirect, false, 19791, arrayOf<Class<*>>(TextView::class.java, Spannable::class.java, MotionEvent::class.java), ClickableSpanWithColors::class.java)
        if (result.isSupported) {
            return (result.result as ClickableSpanWithColors?)
        }
        var x = event.x.toInt()
        var y = event.y.toInt()

        // Example: a touch at x 120 with totalPaddingLeft 20 and scrollX 0 gives layout x 100. The
        // line under y and the character offset at that x then locate the span.
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop

        x += widget.scrollX
        y += widget.scrollY

        val layout: Layout = widget.layout
        val line = layout.getLineForVertical(y)
        // A touch past the end of a line maps to the nearest offset, so blank space after a link
        // at the line end can still find that link.
        val off = layout.getOffsetForHorizontal(line, x.toFloat())

        // With overlapping spans at the offset, the first one returned is chosen.
        val spans = buffer.getSpans(off, off, ClickableSpanWithColors::class.java)
        return if (spans.isNotEmpty()) spans[0] else null
    }
}
