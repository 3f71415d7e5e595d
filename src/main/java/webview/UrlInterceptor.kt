package webview

import android.net.Uri
import com.heytap.webview.extension.jsapi.FragmentInterface

/**
 * Interceptors return true only when they have consumed the URL.
 */
interface UrlInterceptor {

    /**
     * @return If user consume the url, return true; else return false.
     */
    fun shouldOverrideUrl(fragment: FragmentInterface, oldUri: Uri, newUri: Uri): Boolean
}
