/*
 * Single enum instance that acts as a JsBridgeEventListener and forwards each callback to the one
 * listener it holds. While that listener is null, the three boolean queries answer false and the
 * page start and finish callbacks do nothing.
 */
package com.jalrovik.webview.intercept;

import android.webkit.WebView;

public enum WebViewListenerHub implements JsBridgeEventListener {
    INSTANCE;

    private JsBridgeEventListener listener;

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        return listener != null && listener.shouldOverrideUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlWithFlag(WebView view, String url, boolean flag) {
        return listener != null && listener.shouldOverrideUrlWithFlag(view, url, flag);
    }

    @Override
    public boolean shouldInterceptJs(WebView view, String url) {
        return listener != null && listener.shouldInterceptJs(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        if (listener != null) {
            listener.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }
}
