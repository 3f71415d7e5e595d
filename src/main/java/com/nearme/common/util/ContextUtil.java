package com.nearme.common.util;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context can still be used: not null, and alive when it is an activity.
 */
public final class ContextUtil {
    private ContextUtil() {
    }

    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || ActivityStateUtil.isActivityAlive((Activity) context);
    }
}
