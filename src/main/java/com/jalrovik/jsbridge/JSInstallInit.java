/*
 * Stores the app context and fills the JS API table up front; a second init only replaces the
 * context, since the table loads once.
 */
package com.jalrovik.jsbridge;

import android.content.Context;

/** Loads the JS API table once per process. */
public class JSInstallInit {
    private static final JSInstallInit sInstance = new JSInstallInit();
    private Context context;

    public static JSInstallInit getsInstance() { return sInstance; }

    public void init(Context context) {
        this.context = context;
        JSIBindUtil.getInstance().load();
    }

    public Context getContext() { return context; }
}
