/*
 * Offers a route to handlers one at a time and stops at the first that returns true.
 * addInterceptor inserts at the front, so the most recently added handler runs first.
 */
package app.webview2

import android.content.Context
import com.heytap.webview.extension.activity.RouterData
import webview.RouterHandler

internal class RouterInterceptorChain : RouterHandler {

    private val interceptors: MutableList<RouterHandler> = mutableListOf()

    override fun handleRoute(context: Context, router: RouterData): Boolean {
        interceptors.forEach {
            if (it.handleRoute(context, router)) {
                return true
            }
        }

        return false
    }

    fun addInterceptor(routerInterceptor: RouterHandler) = interceptors.add(0, routerInterceptor)
}
