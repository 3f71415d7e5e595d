/*
 * Converts dp to whole pixels by screen density, rounding: 10dp at density 2.75 gives 28.
 */
package com.jalrovik.webview.util;

import android.content.Context;

public class DisplayUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
