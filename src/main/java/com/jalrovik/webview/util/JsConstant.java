/*
 * Hands out one shared JsFamily instance, created when the class loads.
 */
package com.jalrovik.webview.util;

public class JsConstant {
    private static final JsFamily JS_FAMILY = new JsFamily();

    public static JsFamily getJsFamily() { return JS_FAMILY; }
}
