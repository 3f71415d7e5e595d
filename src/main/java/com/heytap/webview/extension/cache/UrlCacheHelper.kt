/*
 * Derives a MIME type from the suffix of a URL's path, and a file name from the text after the
 * URL's last slash.
 */
package com.heytap.webview.extension.cache

import android.net.Uri

/**
 * 缓存文件帮助类
 */
internal object UrlCacheHelper{

    /**
     * 通过URL判断mimeType
     */
    fun getMimeType(url:String):String{
        val uri = Uri.parse(url)
        // Branches are tried in order and matched case-sensitively; the query is not part of the
        // path. So "/x.js?v=1" gives text/javascript, and "/a/B.CSS" falls through to text/plain.
        return when{
            uri.path == null -> {
                "text/html"
            }

            uri.path?.endsWith(".css") == true -> {
                "text/css"
            }

            uri.path?.endsWith(".js") == true -> {
                "text/javascript"
            }

            uri.path?.endsWith(".jpg") == true || uri.path?.endsWith(".gif") == true ||
                    uri.path?.endsWith(".png") == true || uri.path?.endsWith(".jpeg") == true
                    || uri.path?.endsWith(".webp") == true ||  uri.path?.endsWith(".bmp") == true
                    || uri.path?.endsWith(".ico") == true-> {
                "image/*"
            }

            uri.path?.endsWith(".html") == true -> {
                "text/html"
            }

            uri.path?.endsWith(".svg") == true -> {
                "image/svg+xml"
            }

            else -> {
                "text/plain"
            }
        }
    }

    fun getFileName(url:String):String {
        val index = url.lastIndexOf("/")
        if(index == -1 || index == url.length -1){
            return ""
        }

        return url.substring(index + 1)
    }
}
