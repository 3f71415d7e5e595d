package app.webview2

import android.content.Context
import com.heytap.webview.extension.activity.RouterData
import hooks.Fido2Log

internal class RouterInterceptorChain : Fido2Log {

    private val interceptors: MutableList<Fido2Log> = mutableListOf()

    /**
     * Stops at the first interceptor returning true. Returns false only if none handled the route.
     */
    override fun intercept(context: Context, router: RouterData): Boolean {
        interceptors.forEach {
            if (it.intercept(context, router)) {
                return true
            }
        }

        return false
    }

    /**
     * Inserted at the front, so the latest interceptor runs first.
     */
    fun addInterceptor(routerInterceptor: Fido2Log) = interceptors.add(0, routerInterceptor)
}
