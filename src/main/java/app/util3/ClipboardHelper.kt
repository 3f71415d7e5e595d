/*
 * Copies text to the system clipboard as a plain-text clip and swallows any failure, so the caller
 * never sees an exception from the copy. copyToClipboard gets the ClipboardManager through the
 * private getter. Both methods pass through the Robust patch hook first, so a patch can replace
 * either the whole copy or only the manager lookup.
 */
package app.util3

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object ClipboardHelper {
    @JvmField var changeQuickRedirect: ChangeQuickRedirect?

    private fun getClipboardManager(context: Context): ClipboardManager {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(context), this, patch, false, 15715,
                    arrayOf<Class<*>>(Context::class.java), ClipboardManager::class.java)
            if (result.isSupported) {
                return result.result as ClipboardManager
            }
        }
        // The string is the platform's clipboard service name. A null service makes this cast
        // throw, which the catch in copyToClipboard absorbs.
        return context.getSystemService("clipboard") as ClipboardManager
    }

    fun copyToClipboard(context: Context, text: CharSequence) {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(context, text), this, patch, false, 15714,
                    arrayOf<Class<*>>(Context::class.java, CharSequence::class.java), Void.TYPE)
            if (result.isSupported) {
                return
            }
        }
        try {
            // The clip has a null label, so only the text is stored. The try covers both the
            // manager lookup and setPrimaryClip.
            getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(null as CharSequence?, text))
        } catch (e: Throwable) {
            // clipboard failures are ignored
        }
    }

    init {
        changeQuickRedirect = null
    }
}
