/*
 * Wraps WebContainerUseCase in a singleton whose init block calls WebInitializer.initialize() and
 * logs once, on first access, before any method body runs. openWebContainer derives a toolbar flag
 * from the URL and forwards it together with the caller's own flag. openLinkInWebView starts a URL
 * with a fixed set of interceptors, and clearWebCache only delegates to
 * WebViewProcessConfigurator.configWebView.
 */
package mq

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.web.interceptors.BizRefreshTokenInterceptor
import com.oplus.pay.web.interceptors.InstantGameInterceptor
import com.oplus.pay.web.interceptors.PayWebInterceptor
import com.oplus.pay.web.usecase.WebContainerUseCase
import com.oplus.pay.web.usecase.WebViewProcessConfigurator
import gs.WebInitializer
import webcallback.WebViewCallback

/**
 * WebView容器帮助类
 * 对[WebContainerUseCase]功能对包装
 */
object WebViewContainerHelper {

    init {
        WebInitializer.initialize()
        PayLogUtil.logInfoWithTag("WebViewContainerHelper", "WebViewContainerHelper initialized")
    }

    /**
     * 清除WebView缓存数据
     *
     * @param context Android上下文
     */
    fun clearWebCache(context: Context) {
        WebViewProcessConfigurator.configWebView(context)
    }


    /**
     * 打开WebView容器加载指定URL
     *
     * @param context Android上下文
     * @param countryCode 国家代码
     * @param url 要加载的URL
     * @param webViewCallback WebView回调处理器
     * @param showToolbarFromPay 是否显示Toolbar
     */
    fun openWebContainer(
        context: Context,
        countryCode: String,
        url: String,
        webViewCallback: WebViewCallback?,
        showToolbarFromPay: Boolean = false,
    ) {
        // Logs the full URL and only whether a callback was supplied, not the callback itself.
        PayLogUtil.logInfoWithTag(
            "WebViewContainerHelper",
            "WebViewContainerHelper startOpenWebContainer - " +
                    "url: $url, countryCode: $countryCode, webViewCallback: ${webViewCallback != null}"
        )
        // 仅当 toolbarType=1 时显示 Toolbar
        val toolbarType = Uri.parse(url).getQueryParameter("toolbarType")
        // Only the exact string "1" enables the toolbar. For example, "?toolbarType=1" gives true,
        // while a missing parameter (null), "0" or "01" gives false.
        val showToolbar = "1" == toolbarType
        PayLogUtil.logInfoWithTag(
            "WebViewContainerHelper",
            "WebViewContainerHelper toolbarType: $toolbarType, showToolbar: $showToolbar"
        )
        // The URL-derived flag and showToolbarFromPay are passed as two separate arguments and are
        // not combined here.
        WebContainerUseCase.openWebContainer(
            context, countryCode, url, webViewCallback, showToolbar, showToolbarFromPay
        )
    }

    fun openLinkInWebView(activity: Activity, countryCode: String, mToken: String,  linkUrl: String) {
        // Each call creates new interceptor instances. The null and true arguments are positional,
        // so their order must match the parameters of startWithUrl.
        WebContainerUseCase.startWithUrl(
            activity, countryCode, mToken, linkUrl, null, true, null, null,
            BizRefreshTokenInterceptor(),
            PayWebInterceptor(),
            InstantGameInterceptor(),
        )
    }

}
