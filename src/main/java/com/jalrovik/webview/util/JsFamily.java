package com.jalrovik.webview.util;

/** The group of JS APIs a page container offers. */
public class JsFamily {
}
