package theme;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

/**
 * Theme integration helpers for runtime dark mode.
 */
public class DarkModeHelper {

    /**
     * Returns whether the current configuration is running in night mode.
     *
     * @param context context whose configuration should be inspected
     * @return true if the current uiMode bits equal UI_MODE_NIGHT_YES
     */
    public static boolean isNightMode(Context context) {
        // Both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED return false.
        return Configuration.UI_MODE_NIGHT_YES == (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    /**
     * Enables or disables Android Q force dark for the given view.
     *
     * @param view target view
     * @param allowed whether force dark is allowed
     */
    public static void allowForceDark(View view, boolean allowed) {
        // setForceDarkAllowed exists only from API 29. On older versions this is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allowed);
        }
    }
}
