/*
 * Turns FLAG_SECURE on or off for an activity's window; Android then treats the window content as
 * secure, keeping it out of screenshots and non-secure displays. Both methods ignore a null
 * activity and print any exception instead of throwing it.
 */
package jdpay.author;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class FlagSecureHelper {
    public static void setSecure(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Below API 23, the decor view is removed and re-added after the flag changes, so the
            // window manager applies the new attributes to the existing window.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                Window window = activity.getWindow();
                WindowManager wm = activity.getWindowManager();
                wm.removeViewImmediate(window.getDecorView());
                wm.addView(window.getDecorView(), window.getAttributes());
            } else {
                Window window = activity.getWindow();
                // On newer versions only the flag changes, and the step is skipped when there is
                // no window.
                if(window!=null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearSecure(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                Window window = activity.getWindow();
                WindowManager wm = activity.getWindowManager();
                wm.removeViewImmediate(window.getDecorView());
                wm.addView(window.getDecorView(), window.getAttributes());
            } else {
                Window window = activity.getWindow();
                if(window!=null){
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
