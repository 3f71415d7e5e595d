/*
 * Static helpers for an activity window's status bar. Text colour is set through the decor view's
 * light-status-bar flag, background through Window.setStatusBarColor, and height comes from the
 * system dimen resource.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour and text colour of the page containers. */
public class StatusBarUtils {
    /**
     * Clearing the light-status-bar bit gives light text, and masking keeps every other visibility
     * flag as it was.
     */
    public static void setStatusBarLightFont(Window window) {
        View d = window.getDecorView();
        d.setSystemUiVisibility(d.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarDarkFont(Window window) {
        View d = window.getDecorView();
        d.setSystemUiVisibility(d.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarColor(Activity activity, int color) { activity.getWindow().setStatusBarColor(color); }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it can't parse, such as "abc",
     * so such input leaves the colour unchanged.
     */
    public static void setStatusBarColorByString(Activity activity, String color) {
        try {
            setStatusBarColor(activity, Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void setTranslucentStatusBar(Activity activity) {
        Window w = activity.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This replaces all visibility flags, so a light-status-bar bit set earlier is dropped and
        // the text turns light again.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        w.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * This only switches to dark text and leaves the bar's background colour untouched.
     */
    public static void setStatusBarBlack(Activity activity) { setStatusBarDarkFont(activity.getWindow()); }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimen isn't found, the id is 0 and the height returned is 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
