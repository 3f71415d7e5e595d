/*
 * Defines callbacks for page navigation: URL override decisions, one variant carrying a
 * request-failure flag, a JavaScript interception check, and page start and finish.
 */
package com.jalrovik.webview.intercept;

import android.webkit.WebView;

public interface JsBridgeEventListener {

     boolean shouldOverrideUrl(WebView webView, String url);

     boolean shouldOverrideUrlWithFlag(WebView webView, String url, boolean requestFailed);

     boolean shouldInterceptJs(WebView webView, String url);

     void onPageStarted(WebView webView, String url);

     void onPageFinished(WebView webView, String url);
}
