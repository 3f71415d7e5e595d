/*
 * A link span drawn in one of two colors, chosen by the public isPressed flag, with its underline
 * and shadow removed. These settings are applied after super.updateDrawState, so they replace
 * whatever the parent set on the paint.
 */
package app.widget

import android.content.Context
import android.text.TextPaint
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import span.LinkSpan

abstract class ClickableSpanWithColors(context: Context, 
                                       private val mColor: Int, 
                                       private val mTouchColor: Int) : LinkSpan(context) {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
    /**
     * Written by the touch handler; the color only changes when the text is next drawn.
     */
    var isPressed: Boolean = false

    override fun updateDrawState(ds: TextPaint) {
        if (PatchProxy.proxy(arrayOf<Any>(ds), this, changeQuickRedirect, false, 19810, arrayOf<Class<*>>(TextPaint::class.java), Void.TYPE).isSupported) {
            return
        }
        super.updateDrawState(ds)
        ds.color = if (isPressed) mTouchColor else mColor
        // 去掉下划线
        ds.isUnderlineText = false
        // 去掉阴影效果
        ds.clearShadowLayer()
    }
}
