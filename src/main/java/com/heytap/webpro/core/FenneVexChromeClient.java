/*
 * Connects a WebView's chrome events to a FenneVexFragment. Progress, title and icon updates are
 * passed straight to the fragment. A video controller is created on the first fullscreen request
 * and reused after that. Each console message goes to a monitor and is also checked against a
 * CORS-block pattern, which reports matches to the fragment. Popup windows get a fresh WebView
 * whose URL loads are sent elsewhere: network URLs load in the opening view, and other URLs are
 * launched as browsable intents.
 */
package com.heytap.webpro.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.FeatureFlags;
import monitor.ConsoleMessageMonitor;

public class FenneVexChromeClient extends FileChooserChromeClient {
    private static final String TAG = "FenneVexChromeClient";
    private final FenneVexFragment mFragment;
    private final Pattern mPattern = Pattern.compile("^Access to (.+) at (.+) from origin (.+) has been blocked by CORS policy: (.+)");

    /**
     * Stays null until the first fullscreen request, so a hide request before any show does
     * nothing.
     */
    protected WebVideoController mVideo;

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        WebView currentWebView = getFragment().getWebView(WebView.class);
        // Without a fragment WebView the request is dropped and customViewCallback is never used.
        if (currentWebView == null) {
            return;
        }
        if (mVideo == null) {
            mVideo = createWebVideoController(getFragment(), currentWebView);
        }
        mVideo.showCustomView(view, customViewCallback);
    }

    /**
     * 创建视频全屏播放控制器
     */
    protected WebVideoController createWebVideoController(FenneVexFragment fragment, WebView webView) {
        return new WebVideoControllerImpl(fragment, webView);
    }

    @Override
    public void onHideCustomView() {
        if (mVideo != null) {
            mVideo.hideCustomView();
        }
    }


    public FenneVexChromeClient(FenneVexFragment fragment) {
        super(fragment);
        mFragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The parent class runs first, and only then does the fragment see the new value.
        super.onProgressChanged(view, newProgress);
        mFragment.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mFragment.onReceivedTitle(title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        mFragment.onReceivedIcon(icon);
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The monitor gets every message, including empty ones, before any parsing.
        ConsoleMessageMonitor.getInstance().onConsoleMessage(consoleMessage);
        if (!TextUtils.isEmpty(consoleMessage.message())) {
            try {
                Matcher matcher = mPattern.matcher(consoleMessage.message());
                if (matcher.find()) {
                    // Arguments are passed in this order: origin, blocked URL, policy reason, full
                    // message text.
                    mFragment.onFindCrossDomainIssue(matcher.group(3), matcher.group(2), matcher.group(4), consoleMessage.message());
                }
            } catch (Exception e) {
                FeatureFlags.logThrowable(TAG, e);
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(view.getContext());
        // The popup WebView starts with content and file access turned off.
        newWebView.getSettings().setAllowContentAccess(false);
        newWebView.getSettings().setAllowFileAccess(false);
        newWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView loadingView, String url) {
                if (TextUtils.isEmpty(url)) {
                    // An empty URL is left to the popup to load.
                    return false;
                }
                if (URLUtil.isNetworkUrl(url)) {
                    // This uses the opener view from onCreateWindow, not the popup that asked for
                    // the load.
                    onOpenNewWebView(view, url);
                    return true;
                } else {
                    return onBlankStartActivity(loadingView, url, view);
                }
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        // Handing the popup over through the transport and sending the message completes creation;
        // returning true tells WebView a window was made.
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * By default the URL replaces the opener's current page.
     */
    protected void onOpenNewWebView(WebView view, String url) {
        view.loadUrl(url);
    }


    protected boolean onBlankStartActivity(WebView currentView, String url, WebView targetView) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            if (targetView != null) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector, together with the BROWSABLE category, keeps
                // resolution to activities that accept browsable VIEW intents.
                intent.setComponent(null);
                intent.setSelector(null);
                targetView.getContext().startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            FeatureFlags.logError(TAG, "onBlankStartActivity failed!", e);
        }
        // Returns false when targetView is null or the launch throws, so the popup loads the URL
        // itself.
        return false;
    }
}
