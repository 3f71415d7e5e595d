/*
 * Holds one static Context for the tracking code, keeping the first non-null value it is given.
 */
package app.track;

import android.content.Context;

/**
 * 记录全局Context
 *
 */
public class TrackContextHolder {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * 只在第一次设置时生效
     */
    public static void setContext(Context context) {
        // Once set, later calls are ignored; a null passed before that leaves the holder unset.
        if (TrackContextHolder.context != null) {
            return;
        }
        TrackContextHolder.context = context;
    }
}
