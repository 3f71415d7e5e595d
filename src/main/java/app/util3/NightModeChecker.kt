/*
 * Reports whether a context's current configuration is in night mode by masking its uiMode bits,
 * after first offering the call to the Robust patch hook.
 */
package app.util3

import android.content.Context
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object NightModeChecker {
    @JvmField var changeQuickRedirect: ChangeQuickRedirect?

    fun isNightMode(context: Context): Boolean {
        // The answer comes from this context's own resources, so a context with an overridden
        // configuration can answer differently from the application context.
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(context), this, patch, false, 15718, arrayOf(
                    Context::class.java), Boolean::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }
        }
        // night mode bits of uiMode equal to the "night" value
        return (context.getResources().getConfiguration().uiMode and 48) == 32
    }

    init {
        changeQuickRedirect = null
    }
}
