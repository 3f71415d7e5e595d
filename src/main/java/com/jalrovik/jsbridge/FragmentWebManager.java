/*
 * Keeps per-page bridge state: a weak link to the host activity set on resume, the page's hash
 * code, and the sink that runs scripts in the page. JsCallback sends its answers through callJs,
 * and the JS API methods read the activity, context and hash from here.
 */
package com.jalrovik.jsbridge;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/** The bridge side of one page: its host activity, its WebView's hash and the way answers reach the page. */
public class FragmentWebManager {
    public interface CallJsCallback { void onCallJsCallback(String script); }

    private final Context context;
    /**
     * Weak so a destroyed activity can be collected; getActivity returns null before the first
     * resume and after destroy.
     */
    private WeakReference<Activity> host = new WeakReference<>(null);
    private int hashCode;
    private CallJsCallback callJsCallback;

    public FragmentWebManager(Context context) { this.context = context; }

    public void onHostResume(Activity activity) { host = new WeakReference<>(activity); }

    /**
     * After destroy, callJs drops every script because the callback is gone.
     */
    public void onHostDestroy() {
        host.clear();
        callJsCallback = null;
    }

    public Activity getActivity() { return host.get(); }
    public Context getContext() { return context; }
    public void setHashCode(int hashCode) { this.hashCode = hashCode; }
    public int getHashCode() { return hashCode; }
    public void setCallJsCallback(CallJsCallback callback) { callJsCallback = callback; }

    public void callJs(String script) {
        if (callJsCallback != null) callJsCallback.onCallJsCallback(script);
    }
}
