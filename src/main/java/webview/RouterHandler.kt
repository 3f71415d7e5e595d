/*
 * Opens the destination described by RouterData and reports whether it was handled.
 */
package webview

import android.content.Context
import com.heytap.webview.extension.activity.RouterData

interface RouterHandler {

    /**
     * open router
     */
    fun handleRoute(context: Context, router: RouterData): Boolean
}
