/*
 * WebViewClient that fans each page event out to two delegates, the main one first and the
 * caller's second, after CacheWebViewClient's own handling where super is called. Both are held
 * until releaseDelegate, after which events reach neither and the original url reads as null. Url
 * overriding asks the main delegate first and the caller's only if the main one declines.
 */
package com.jalrovik.webview.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.jalrovik.webview.intercept.CacheWebViewClient;

/** Hands the page's events to the fragment (main delegate) and then to the caller's delegate. */
public class WalletWebViewClient extends CacheWebViewClient {
    public interface WebViewDelegate {
        WebView getWebView();
        void customPageStart(WebView view, String url);
        void customPageFinished(WebView view, String url);
        boolean customShouldOverrideUrlLoading(WebView view, String url);
        void customReceivedError(WebView view, int errorCode, String description, String failingUrl);
        void customReceivedNetError(int errorCode, String description, String failingUrl);
        String getUrl();
        void setUrl(String url);
        String getReferer();
    }

    private WebViewDelegate customDelegate;

    public WalletWebViewClient(WebViewDelegate mainDelegate, WebViewDelegate customDelegate) {
        // Stored in the field inherited from CacheWebViewClient; either delegate may be null.
        this.mainWebViewDelegate = mainDelegate;
        this.customDelegate = customDelegate;
    }

    public void releaseDelegate() {
        mainWebViewDelegate = null;
        customDelegate = null;
    }

    @Override
    public String getWebviewOrgUrl() {
        return mainWebViewDelegate == null ? null : mainWebViewDelegate.getUrl();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mainWebViewDelegate != null) mainWebViewDelegate.customPageStart(view, url);
        if (customDelegate != null) customDelegate.customPageStart(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mainWebViewDelegate != null) mainWebViewDelegate.customPageFinished(view, url);
        if (customDelegate != null) customDelegate.customPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Short-circuit: when the main delegate claims the url the caller's is never asked; false
        // from both lets the WebView load it.
        return (mainWebViewDelegate != null && mainWebViewDelegate.customShouldOverrideUrlLoading(view, url))
                || (customDelegate != null && customDelegate.customShouldOverrideUrlLoading(view, url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer WebViews call this form; it is folded into the string form so both paths decide
        // alike.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mainWebViewDelegate != null) mainWebViewDelegate.customReceivedError(view, errorCode, description, failingUrl);
        if (customDelegate != null) customDelegate.customReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are forwarded, so a failed image or script gives no delegate
        // call. The description goes through String.valueOf, so a null one arrives as the text
        // 'null'.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }
}
