/*
 * Shows a loading view or an error view over a web page, driven by page callbacks, with a 30000
 * timeout that switches to the error view if loading never ends. onCreate inflates both views and
 * must run before any page callback, since all of them touch those views. onPageStarted shows
 * loading and arms the timeout; onPageFinished, onReceivedError and onDestroy cancel it.
 */
package com.heytap.webview.extension.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.oplus.pay.R;

import melvomex.DelayedTaskScheduler;

public class LoadingStatusController implements StatusView {

    private static final long WEBVIEW_LOAD_TIME = 30000;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILURE = 3;
    private static final int STATE_TIMEOUT = 4;

    private ViewGroup container;

    private View loadingView;

    private View errorView;

    /**
     * Holds one of the STATE_ constants, starting at 0, which matches none; only onPageFinished
     * reads it.
     */
    private int state;

    private Runnable timeoutTask;
    private WebFragment host;

    LoadingStatusController(WebFragment host) {
        this.host = host;
        // A later onPageFinished still hides the error this shows, since TIMEOUT is not FAILURE.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                state = STATE_TIMEOUT;
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        };
    }


    @Override
    public void onCreate(ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // With a non-null root the layout is attached to container and container itself is
        // returned, so the lookups below search the container.
        View rootView = inflater.inflate(R.layout.default_status_layout, container);
        this.container = container;
        loadingView = rootView.findViewById(R.id.default_status_loading);
        errorView = rootView.findViewById(R.id.default_status_error);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.getWebView(WebView.class).reload();
            }
        });

        TextView textView = (TextView) rootView.findViewById(R.id.default_error_title);
        textView.setText(R.string.default_error_title);
    }

    @Override
    public void onDestroy() {
        DelayedTaskScheduler.instance.cancel(timeoutTask);
        container.removeAllViews();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outPersistentState) {
    }

    @Override
    public void onPageFinished() {
        // A reported error stays on screen even when the page then finishes.
        if (state == STATE_FAILURE) {
            return;
        }
        state = STATE_SUCCESS;
        DelayedTaskScheduler.instance.cancel(timeoutTask);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted() {
        state = STATE_LOADING;
        // Clearing any earlier timeout first gives a restarted load a full fresh wait instead of
        // the old deadline.
        DelayedTaskScheduler.instance.cancel(timeoutTask);
        DelayedTaskScheduler.instance.schedule(WEBVIEW_LOAD_TIME, timeoutTask);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(int errorCode, CharSequence description) {
        state = STATE_FAILURE;
        DelayedTaskScheduler.instance.cancel(timeoutTask);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public void onPause() {

    }
}
