/*
 * One-method contract: an implementation gets a fragment, arguments and a callback to answer
 * through.
 */
package com.heytap.webview.extension.jsapi;

public interface JsApiHandler {

    void handle(FragmentInterface fragment, ApiArguments arguments, ApiCallback callback);

}
