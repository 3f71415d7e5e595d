/*
 * Serializable base for a caller's delegate; a subclass must keep its own fields serializable to
 * cross in the intent.
 */
package com.jalrovik.webview.web;

import android.webkit.WebView;

import java.io.Serializable;

/** The caller's page callbacks, handed to the page in the intent (KEY_DELEGATE); each does nothing unless overridden. */
public class DefaultWebViewDelegate implements WalletWebViewClient.WebViewDelegate, Serializable {
    @Override public WebView getWebView() { return null; }
    @Override public void customPageStart(WebView view, String url) { }
    @Override public void customPageFinished(WebView view, String url) { }
    /**
     * Returning false never claims the url, so WalletWebViewClient's decision rests on the main
     * delegate.
     */
    @Override public boolean customShouldOverrideUrlLoading(WebView view, String url) { return false; }
    @Override public void customReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
    @Override public void customReceivedNetError(int errorCode, String description, String failingUrl) { }
    /**
     * getUrl and getReferer give null here, so code using this base must expect no url.
     */
    @Override public String getUrl() { return null; }
    @Override public void setUrl(String url) { }
    @Override public String getReferer() { return null; }
}
