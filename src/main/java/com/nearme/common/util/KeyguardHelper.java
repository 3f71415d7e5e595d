/*
 * Queries the lock-screen state through KeyguardManager and lets an activity's window appear over
 * the lock screen. Both queries return false without calling the manager whenever
 * SystemVersionUtil.isKeyguardApiSupported() is false.
 */
package com.nearme.common.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class KeyguardHelper {
    //是否处于锁屏状态
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(
                Context.KEYGUARD_SERVICE);
        return SystemVersionUtil.isKeyguardApiSupported() && km.isKeyguardLocked();
    }

    //是否安全锁屏
    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(
                Context.KEYGUARD_SERVICE);
        return SystemVersionUtil.isKeyguardApiSupported() && km.isKeyguardSecure();
    }

    public static void showWhenLocked(Context context) {
        Log.w("KeyGuardHelper", "showWhenLocked: ");
        // Only an Activity has a window to flag; any other context is ignored after the log line.
        if (context instanceof Activity) {
            Window win = ((Activity) context).getWindow();
            // These flags dismiss a non-secure keyguard, wake the screen and show the window above
            // the lock screen.
            win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

}
