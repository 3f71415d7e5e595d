/*
 * Two web view modes, each carrying a string code in value.
 */
package com.oplus.pay.webview

enum class WebViewType(val value: String) {

    POST_DATA_LOAD("1"),

    OPEN_NEW_WEB_VIEW("2")
}
