/*
 * Collects the settings for a payment web page and opens the matching screen. A Builder gathers
 * the tag, url, settings and callback. build() requires a non-empty url, and creating the launcher
 * stores the builder in BuilderCache under "tag_url". launch() then uses the settings' webViewType
 * to pick a post-data screen, a multi-page screen or the default WebViewLauncher.
 */
package pay.webview

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import cashier3.BuilderCache
import cashier3.WebViewLauncher
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.webview.IWebCallBack
import com.oplus.pay.webview.WebViewType
import com.oplus.pay.webview.ui.OpenNewWebViewActivity
import com.oplus.pay.webview.ui.PostDataLoadWebViewActivity
import java.lang.ref.SoftReference

class PayWebLauncher private constructor(private val builder : Builder) {

    init {
        val key = "${builder.tag}_${builder.url}"
        BuilderCache.put(key, builder)
    }

    companion object Factory {
        fun create(tag: String): Builder {
            return Builder(tag)
        }
    }

    class Builder(val tag: String) {
        var referer: String? = null
            private set

        var url: String? = null
            private set

        var chromeClient: WebChromeClient? = null
            private set

        var viewClient: WebViewClient? = null
            private set

        var webSettings: PayMelvoMexSettings? = null
            private set

        var autoClose = false
            private set

        /**
         * A SoftReference lets the callback be cleared under memory pressure, so readers must
         * handle get() returning null.
         */
        var callBack: SoftReference<IWebCallBack>? = null
            private set

        private fun validate() {
            // Both null and "" are rejected, and the exception is thrown before any cache entry is
            // made.
            if (url.isNullOrEmpty()) {
                throw IllegalArgumentException("payUrl is not null!")
            }
        }

        fun build(): PayWebLauncher {
            validate()
            return PayWebLauncher(this)
        }

        fun setCallBack(callBack: IWebCallBack): Builder {
            this.callBack = SoftReference(callBack)
            return this
        }

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setWebSettings(webSettings: PayMelvoMexSettings): Builder {
            this.webSettings = webSettings
            return this
        }
    }

    fun launch(activity: Activity) {
        // With no webSettings the comparison is false, so control falls through to the other
        // branches.
        if (WebViewType.POST_DATA_LOAD.value == builder.webSettings?.webViewType) {
            PayLogUtil.logInfo("webview supportPostData")
            PostDataLoadWebViewActivity.start(
                builder.tag,
                activity,
                builder.referer ?: "",
                builder.url ?: "",
                builder.webSettings?.postUrlParamOne ?: "",
                builder.webSettings?.postUrlParamTwo?.toByteArray()
            )
        } else {
            // Returns without launching anything if the url is null.
            val url = builder.url ?: return
            if (WebViewType.OPEN_NEW_WEB_VIEW.value == builder.webSettings?.webViewType) {
                //跳转支持多页面加载
                OpenNewWebViewActivity.launch(
                    builder.tag,
                    activity,
                    builder.referer ?: "",
                    url,
                    builder.webSettings?.closeWebViewUrl
                )
            } else {
                // Unlike the other branches, the referer is passed here as-is and may be null, not
                // "".
                WebViewLauncher.launch(
                    builder.tag,
                    activity,
                    builder.referer,
                    url
                )
            }
        }
    }
}
