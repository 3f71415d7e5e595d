/*
 * WebView subclass that reports its own events to single listeners set by the page container: the
 * url before each load, the first load request, size changes as content changes, and scroll
 * offsets. Each setter replaces the earlier listener, and a null listener just silences that
 * event.
 */
package com.jalrovik.webview.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The page's WebView: loads the checked url and tells its listeners of url changes, scrolling and content size. */
public class TimeoutCheckWebView extends WebView {
    public interface DynamicUrlListener { void onUrlChanged(String url); }
    public interface LoadResTypeListener { void onStartLoadResType(String type); }
    public interface WebInitFinishListener { void onWebInitFinish(); }
    public interface onContentChangeListener { void onContentChange(); }
    public interface OnScrollListener {
        void onScrollStateChanged(TimeoutCheckWebView view, int scrollState);
        void onScroll(int left, int top, int oldLeft, int oldTop);
    }

    private DynamicUrlListener dynamicUrlListener;
    private WebInitFinishListener loadFinishListener;
    private onContentChangeListener contentChangeListener;
    private OnScrollListener scrollListener;

    public TimeoutCheckWebView(Context context) { super(context); }

    public void setDynamicUrlListener(DynamicUrlListener listener) { dynamicUrlListener = listener; }
    public void setLoadFinishListener(WebInitFinishListener listener) { loadFinishListener = listener; }
    public void setOnContentChangeListener(onContentChangeListener listener) { contentChangeListener = listener; }
    public void setOnScrollListener(OnScrollListener listener) { scrollListener = listener; }

    public void adaptNightTheme(boolean ignoreDark) {
        // Only switches forced dark off; passing false leaves the WebView's current setting as it
        // is.
        if (ignoreDark) getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
    }

    public void checkAndLoadUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        // The url listener hears the url before loadUrl is called.
        if (dynamicUrlListener != null) dynamicUrlListener.onUrlChanged(url);
        loadUrl(url);
        if (loadFinishListener != null) {
            loadFinishListener.onWebInitFinish();
            // Dropped after firing, so the init-finish listener runs once, after the first
            // non-empty url.
            loadFinishListener = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Any resize, including the first layout from zero size, counts as a content change.
        if (contentChangeListener != null) contentChangeListener.onContentChange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwards the new and old offsets after the WebView has handled the scroll.
        if (scrollListener != null) scrollListener.onScroll(l, t, oldl, oldt);
    }
}
