/*
 * Switches a TextView between a heavier typeface and the default one. setBoldTypeface picks the
 * sans-serif-medium family when VersionUtil reports API 18 or higher, and the framework bold
 * typeface otherwise. resetTypeface sets a null typeface with normal style and then invalidates
 * the view.
 */
package app.widget

import android.graphics.Typeface
import android.os.Build
import android.widget.TextView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import version.VersionUtil

/**
 * 文本样式辅助工具类
 * 提供统一的文本样式管理方法
 */
object TextStyleHelper {

    /**
     * 设置加粗字体样式
     * @param textView 需要设置的 TextView
     */
    @JvmStatic
    fun setBoldTypeface(textView: TextView) {
        if (PatchProxy.proxy(arrayOf<Any>(textView), null, changeQuickRedirect, true, 19811, arrayOf<Class<*>>(TextView::class.java), Void.TYPE).isSupported) {
            return
        }
        // The version comes from VersionUtil rather than from Build.VERSION.SDK_INT.
        if (VersionUtil.getVersionCode() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            textView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        } else {
            textView.setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * 重置字体为默认样式
     * @param textView 需要重置的 TextView
     */
    fun resetTypeface(textView: TextView) {
        if (PatchProxy.proxy(arrayOf<Any>(textView), this, changeQuickRedirect, false, 19812, arrayOf<Class<*>>(TextView::class.java), Void.TYPE).isSupported) {
            return
        }
        // A null typeface with NORMAL style drops both the medium family and bold, so the view
        // falls back to its default face.
        textView.setTypeface(null, Typeface.NORMAL);
        textView.invalidate();
    }

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

}
