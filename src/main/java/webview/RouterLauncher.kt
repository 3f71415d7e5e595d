/*
 * Handles a route by starting the target activity, with the route's uri, fragment and extra bundle
 * passed as intent extras and its flags added.
 */
package webview

import android.content.Context
import android.content.Intent
import com.heytap.webview.extension.activity.RouterData

class RouterLauncher : RouterHandler {
    override fun handleRoute(context: Context, router: RouterData): Boolean {
        context.startActivity(
            Intent(context, router.activity)
                .putExtra("\$melvomex_uri", router.uri)
                .putExtra("\$melvomex_fragment", router.fragment)
                .putExtra("\$melvomex_ext_bundle", router.extBundle)
                .addFlags(router.flag)
        )
        // Returns true whenever startActivity returns normally; if it throws, the exception
        // reaches the caller.
        return true
    }
}
