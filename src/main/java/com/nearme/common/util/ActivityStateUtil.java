package com.nearme.common.util;

import android.app.Activity;

/**
 * Whether an activity can still show UI.
 */
public final class ActivityStateUtil {
    private ActivityStateUtil() {
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
