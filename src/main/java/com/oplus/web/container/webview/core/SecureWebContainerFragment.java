/*
 * Runs one page in a JS-bridge WebView built by SecureWebViewEngine, with file, content and
 * multi-window access turned off. onCreate reads the URI and request code from the arguments and
 * uses the code to fetch an app callback from WebViewCallbackRegistry. onCreateView then builds,
 * configures and wires the WebView, stacks an optional state overlay above it, and loads the URL.
 * A proxy callback reports page events for analytics and forwards them to the app callback and
 * state adapter when present. The WebView is resumed and paused with onStart and onStop and
 * destroyed in onDestroyView, and the registry entry is dropped in onDestroy unless a
 * configuration change is in progress.
 */
package com.oplus.web.container.webview.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.web.container.engine.impl.SecureWebViewEngine;

import analytics.AnalyticsEvents;
import callback.WebViewCallbackRegistry;
import js.JsBridgeWebView;
import logging.Logger;
import webcallback.WebViewCallback;
import reporting.EventReporter;

/**
 * Fragment hosting a WebView configured with restrictive settings;
 * file and content access are disabled.
 */
@Keep
public class SecureWebContainerFragment extends Fragment {

    private static final String TAG = "SecureWebContainerFragment";
    /**
     * App callback found by request code; every use is null-checked, so with none registered the
     * proxy only reports events.
     */
    private WebViewCallback mWebViewCallback;
    private JsBridgeWebView mWebView;
    private String mTargetUrl;

    /**
     * Overlay controller from onCreateStateViewAdapter; null by default, so every use is
     * null-checked.
     */
    private StateViewAdapter mStateViewAdapter;
    /**
     * Kept so onDestroy removes the same registry entry that parseArguments read.
     */
    private int requestCodeCallback;

    /**
     * Configures the WebView with secure default settings.
     *
     * @param webView The JsBridgeWebView to be configured
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSecureWebView(JsBridgeWebView webView) {
        final WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage stay on for page scripts, while file, content and file-URL
        // access are off, so loaded pages can't reach local files or content providers through the
        // WebView.
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        // Fixed at 100 percent, so the system font size setting does not rescale page text.
        settings.setTextZoom(100);

        // Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        // With multiple windows off, window.open and target=_blank links load in this same
        // WebView.
        settings.setSupportMultipleWindows(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets some insecure subresources such as images load on HTTPS pages
        // while blocking others.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // setForceDarkAllowed exists only from API 29; disabling it stops the system from
        // auto-darkening page content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getWebView().setForceDarkAllowed(false);
        }
        webView.getWebView().setLongClickable(true);
        webView.getWebView().setScrollbarFadingEnabled(true);
        webView.getWebView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void destroyWebView(JsBridgeWebView webView) {
        // The view is removed from its parent before destroy, since a WebView should be out of the
        // view hierarchy when destroyed; JavaScript is turned off first as well.
        ViewParent parent = webView.getWebView().getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView.getWebView());
        }
        webView.getSettings().setJavaScriptEnabled(false);
        webView.destroy();
    }

    private void finishActivity() {
        // Guarded so a detached fragment or an already finishing activity does not trigger a
        // second finish.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Initializes the WebView callback chain.
     */
    private void initWebViewCallback() {
        // Each override reports an analytics event (except icon and URL-override calls), then
        // forwards to the app callback; page start, progress, finish and errors also go to the
        // state adapter.
        WebViewCallback callbackProxy = new WebViewCallback() {

            @Override
            public void onError(JsBridgeWebView webView, String message) {
                EventReporter.report(AnalyticsEvents.errorEvent(message));
                if (mWebViewCallback != null) {
                    mWebViewCallback.onError(webView, message);
                }
                if (mStateViewAdapter != null) {
                    // A generic error has no code, so -1 is passed and it is never flagged as
                    // main-frame.
                    mStateViewAdapter.onReceivedError(-1, message, false);
                }
            }

            @Override
            public void onPageFinished(JsBridgeWebView webView, String url) {
                EventReporter.report(AnalyticsEvents.pageFinishEvent(url));
                if (mWebViewCallback != null) {
                    mWebViewCallback.onPageFinished(webView, url);
                }
                if (mStateViewAdapter != null) {
                    mStateViewAdapter.onPageFinished();
                }
            }

            @Override
            public void onReceivedIcon(JsBridgeWebView webView, Bitmap icon) {
                if (mWebViewCallback != null) {
                    mWebViewCallback.onReceivedIcon(webView, icon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(JsBridgeWebView webView, String url) {
                if (mWebViewCallback != null) {
                    // The app callback decides; without one, false is returned and the WebView
                    // loads the URL itself.
                    return mWebViewCallback.shouldOverrideUrlLoading(webView, url);
                }
                return false;
            }

            @Override
            public void onProgressChanged(JsBridgeWebView webView, int progress) {
                EventReporter.report(AnalyticsEvents.progressEvent(Integer.toString(progress)));
                if (mWebViewCallback != null) {
                    mWebViewCallback.onProgressChanged(webView, progress);
                }
                if (mStateViewAdapter != null) {
                    mStateViewAdapter.onProgressChanged(progress);
                }
            }

            @Override
            public void onReceivedError(JsBridgeWebView webView, int errorCode, String description, String failingUrl, boolean isForMainFrame) {
                EventReporter.report(
                        AnalyticsEvents.httpErrorEvent(
                                Integer.toString(errorCode), description, failingUrl, String.valueOf(isForMainFrame)
                        )
                );
                if (mWebViewCallback != null) {
                    mWebViewCallback.onReceivedError(webView, errorCode, description, failingUrl, isForMainFrame);
                }
                if (mStateViewAdapter != null) {
                    Logger.d(TAG, "isForMainFrame:" + isForMainFrame);
                    // The real main-frame flag is passed through here, unlike the generic onError
                    // path above, which always passes false.
                    mStateViewAdapter.onReceivedError(errorCode, description, isForMainFrame);
                }
            }

            @Override
            public void onReceivedTitle(JsBridgeWebView webView, String title) {
                EventReporter.report(AnalyticsEvents.titleEvent(title));
                if (mWebViewCallback != null) {
                    mWebViewCallback.onReceivedTitle(webView, title);
                }
            }

            @Override
            public void onUrlChanged(JsBridgeWebView webView, String url) {
                EventReporter.report(AnalyticsEvents.urlChangeEvent(url));
                if (mWebViewCallback != null) {
                    mWebViewCallback.onUrlChanged(webView, url);
                }
            }

            @Override
            public void onPageStarted(JsBridgeWebView webView, String url, Bitmap favicon) {
                EventReporter.report(AnalyticsEvents.pageStartEvent(url));
                if (mWebViewCallback != null) {
                    mWebViewCallback.onPageStarted(webView, url, favicon);
                }
                if (mStateViewAdapter != null) {
                    mStateViewAdapter.onPageStarted();
                }
            }
        };

        // Proxy to app specified callback
        mWebView.setWebViewCallback(callbackProxy);
    }

    /**
     * Loads the target URL into the WebView.
     */
    private void loadSecureUrl() {
        // Load the URL
        if (mTargetUrl == null) {
            // With no URL there is nothing to show, so the host activity is closed.
            Logger.info(TAG, "Target URL is null");
            finishActivity();
            return;
        }
        EventReporter.report(AnalyticsEvents.loadEvent("","", mTargetUrl));
        mWebView.loadUrl(mTargetUrl);
    }

    /**
     * Parses fragment arguments and extracts necessary information.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Only a non-null URI sets mTargetUrl; a missing one leaves it null, which
            // loadSecureUrl treats as a reason to close the activity.
            Uri uri = args.getParcelable("$web_container_fragment_uri");
            if (uri != null) {
                String url = uri.toString();
                this.mTargetUrl = url;
            }
            // Defaults to 0 when the key is absent.
            this.requestCodeCallback = args.getInt("$web_container_request_code");
            this.mWebViewCallback = WebViewCallbackRegistry.get(requestCodeCallback);
        }
    }

    /**
     * Reads the arguments directly, so it returns the URI even before onCreate has run
     * parseArguments.
     */
    public Uri getUri() {
        if (getArguments() != null) {
            return getArguments().getParcelable("$web_container_fragment_uri");
        }
        return null;
    }

    public JsBridgeWebView getWebView() {
        return mWebView;
    }

    /**
     * Handles back navigation within the WebView.
     *
     * @return true if the WebView handled the back navigation, false otherwise
     */
    public boolean goBack() {
        // mWebView is null before onCreateView and after onDestroyView, so back presses then fall
        // through to the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        // Created here, before onCreateView, so the adapter exists when the overlay layout is
        // built.
        mStateViewAdapter = onCreateStateViewAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.info(TAG, "Activity is null");
            return null;
        }

        // Create secure WebView using factory
        mWebView = new SecureWebViewEngine().createWebView(activity, (LifecycleOwner) getContext());
        if (mWebView == null) {
            Logger.info(TAG, "WebView is null");
            EventReporter.report(AnalyticsEvents.webViewCreateFailEvent());
            // Returning null leaves the fragment without a view, so nothing is loaded and
            // onDestroyView finds no WebView to tear down.
            return null;
        }

        configureSecureWebView(mWebView);
        initWebViewCallback();

        final FrameLayout layout = new FrameLayout(requireContext());
        layout.addView(mWebView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Added after the WebView, so this full-size layout is drawn on top of it.
        FrameLayout stateLayout = new FrameLayout(requireContext());
        layout.addView(stateLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mStateViewAdapter != null) {
            mStateViewAdapter.onCreate(stateLayout, savedInstanceState);
        }
        // Loading comes last, after the proxy is set and the adapter is created, so the first page
        // events reach both.
        loadSecureUrl();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the fragment is already detached, getActivity returns null and the registry entry is
        // left in place.
        Activity activity = getActivity();
        // The callback is kept only across a configuration change. On a configuration
        // change the recreated fragment looks up the same request code in onCreate and needs the
        // entry still there.
        if (activity != null  && (activity.isFinishing() || !activity.isChangingConfigurations())) {
            WebViewCallbackRegistry.remove(this.requestCodeCallback);
        }
        mStateViewAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is torn down with the view, before the WebView it overlays is destroyed.
        if (mStateViewAdapter != null) {
            mStateViewAdapter.onDestroy();
        }
        if (mWebView != null) {
            destroyWebView(mWebView);
            // Cleared so goBack and the onStart and onStop calls skip the destroyed WebView.
            mWebView = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mStateViewAdapter != null) {
            mStateViewAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWebView != null) {
            // Tied to onStart and onStop rather than resume and pause, so the page keeps running
            // while the fragment is visible even without focus.
            mWebView.onResume();
        }

        if (mStateViewAdapter != null) {
            mStateViewAdapter.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.onPause();
        }

        if (mStateViewAdapter != null) {
            mStateViewAdapter.onPause();
        }
    }

    /**
     * Hook for subclasses to supply an adapter that gets the overlay layout and page start,
     * progress, finish and error events; the default null means no overlay is managed.
     */
    protected StateViewAdapter onCreateStateViewAdapter() {
        return null;
    }
}
