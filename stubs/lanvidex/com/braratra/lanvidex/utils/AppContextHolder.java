// Stand-in for the offline-resource library's context holder (com.braratra.lanvidex.utils, not
// served): the application context given at init.
package com.braratra.lanvidex.utils;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;

    private AppContextHolder() {
    }

    public static void init(Context value) {
        context = value.getApplicationContext() != null ? value.getApplicationContext() : value;
    }

    public static Context getContext() {
        return context;
    }
}
