package com.netease.mobsec.xs;

import android.content.Context;

/** Whether the token service may run in this app. */
public final class SdkEnabledChecker {
    private SdkEnabledChecker() {
    }

    public static boolean check(Context context) {
        return context != null;
    }
}
