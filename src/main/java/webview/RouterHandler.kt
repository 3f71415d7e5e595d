package webview

import android.content.Context
import com.heytap.webpro.core.RouterData

/**
 * Returns whether the route was handled.
 */
interface RouterHandler {

    /**
     * open router
     */
    fun handleRoute(context: Context, router: RouterData): Boolean
}
