package webview

import android.net.Uri
import com.heytap.webpro.jsapi.JsApiTarget

/**
 * Interceptors return true only when they have consumed the URL.
 */
interface UrlInterceptor {

    /**
     * @return If user consume the url, return true; else return false.
     */
    fun shouldOverrideUrl(fragment: JsApiTarget, oldUri: Uri, newUri: Uri): Boolean
}
