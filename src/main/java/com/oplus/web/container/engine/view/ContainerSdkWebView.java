/*
 * Hosts a single web view inside a frame layout so it can be declared in XML layouts. Both
 * constructors build the system-engine bridge view through the engine helper, add its underlying
 * view as a child, and expose the bridge wrapper to callers.
 */
package com.oplus.web.container.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.oplus.web.container.engine.WebEngineHelper;

import webview.JsBridgeWebView;

public class ContainerSdkWebView extends FrameLayout {

    private JsBridgeWebView webView;

    public ContainerSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The context is cast to a lifecycle owner, so this layout must be inflated with an
        // activity or other context that implements it, otherwise the cast throws.
        webView = WebEngineHelper.createWebView(context, WebEngineHelper.EngineType.SYSTEM, (LifecycleOwner) context);
        addView(webView.getWebView());
    }

    public JsBridgeWebView getWebView() {
        return webView;
    }

    public ContainerSdkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
