/*
 * Answers a single platform question: whether the running Android release is API 16 (Jelly Bean)
 * or later.
 */
package com.nearme.common.util;

import android.os.Build;

/**
 * Platform API availability.
 */
public final class SystemVersionUtil {
    private SystemVersionUtil() {
    }

    /** KeyguardManager.isKeyguardLocked/isKeyguardSecure exist from API 16. */
    public static boolean isKeyguardApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
