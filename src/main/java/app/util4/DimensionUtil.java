package app.util4;

import android.content.Context;

/**
 * Converts between dip and pixels with the display density of a context. The int forms round to
 * the nearest pixel.
 */
public final class DimensionUtil {
    private DimensionUtil() {
    }

    public static float toPixels(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dip) {
        return (int) (toPixels(context, dip) + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return dpToPx(context, dip);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
