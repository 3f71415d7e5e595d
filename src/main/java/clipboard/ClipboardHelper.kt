/*
 * Copies plain text to the system clipboard through the ClipboardManager service, passing no
 * label, and swallows any error so a failed copy never reaches the caller.
 */
package clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {

    private fun getClipboardManager(context: Context): ClipboardManager {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * 复制到剪贴板
     */
    fun copyText(context: Context, text: CharSequence) {
        try {
            getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(null, text))
        } catch (e: Throwable) {
        }
    }
}
