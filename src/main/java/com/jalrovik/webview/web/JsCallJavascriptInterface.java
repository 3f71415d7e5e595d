package com.jalrovik.webview.web;

import android.webkit.JavascriptInterface;

import com.jalrovik.jsbridge.FragmentWebManager;
import com.jalrovik.jsbridge.JsCallJava;

/** window.RainbowBridgeEx: the page's JS API calls, handed to the bridge as the prompt path hands them. */
public class JsCallJavascriptInterface {
    private final FragmentWebManager manager;
    private final FragmentWebLoadingBase fragment;

    public JsCallJavascriptInterface(FragmentWebManager manager, FragmentWebLoadingBase fragment) {
        this.manager = manager;
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void call(String message) {
        JsCallJava.newInstance().call(message, manager, fragment.getUrl());
    }
}
