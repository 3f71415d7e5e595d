/*
 * Holds two booleans that Java code sets and page scripts read through the JavascriptInterface
 * getters. Both stay false until a setter is called.
 */
package web.preload;

import android.webkit.JavascriptInterface;

public class PreloadFlags {
    private boolean nativeRequest;
    private boolean nativePreload;

    public void setNativePreload(boolean user) {
        nativePreload = user;
    }

    public void setNativeRequest(boolean user) {
        nativeRequest = user;
    }

    @JavascriptInterface
    public boolean hasNativeRequest() {
        return nativeRequest;
    }

    @JavascriptInterface
    public boolean isNativePreload() {
        return nativePreload;
    }
}
