/*
 * Reads the device model name and the default display's pixel size for reporting; each falls back
 * to the string "0" when the value is unavailable.
 */
package com.nearme.common.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.regex.Pattern;

public class DeviceInfo {
    static {
        Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}$");
    }

    public static String getModel() {
        try {
            String model = android.os.Build.MODEL;
            if (!isBlank(model)) {
                return model;
            }
            // Blank also covers the literal text "null", so such a model is reported as "0".
            return "0";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static String getScreenSize(Context context) {
        String r = "0";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // For example, a 1080 by 2340 display gives "1080,2340"; any failure leaves the "0"
            // set above.
            r = dm.widthPixels + "," + dm.heightPixels;

        } catch (Exception e) {
        }
        return r;
    }

    private static boolean isBlank(String str) {
        return str == null || "null".equals(str) || "".equals(str);
    }
}
