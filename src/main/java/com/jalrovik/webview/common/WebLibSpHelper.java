/*
 * Adds web-library preference keys and helpers on top of SharedPrefsHelper. It reads values
 * through the inherited static getString and clears one H5 bundle's preferences through
 * getH5SharedPreference.
 */
package com.jalrovik.webview.common;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.SharedPrefsHelper;

public class WebLibSpHelper extends SharedPrefsHelper {

    /**
     * SP key.
     */
    public interface Common {
        String KEY_WLAN_AUTH_URL = "common_kwau_0902";
        String KEY_OVERALL_PROXY_H5_RES = "comm_kophr_0830";

        String KEY_H5_STRAIGHT_OUT = "h5_so_1105";
        String KEY_H5_STRAIGHT_OUT_DISABLE_TAGS = "h5_sodts_1105";
        String KEY_H5_BUNDLES = "h5_b_1108";
        String KEY_H5_RECORD = "h5_r_1117";
    }

    public static String getH5DisableTags() {
        return getString(Common.KEY_H5_STRAIGHT_OUT_DISABLE_TAGS, "");
    }

    /**
     * Boolean.valueOf gives true only for a case-insensitive "true". The default makes an unset
     * key read as true, while any other stored text reads as false.
     */
    public static boolean getH5StraightOut() {
        return Boolean.valueOf(getString(Common.KEY_H5_STRAIGHT_OUT, "true"));
    }

    /**
     * Clears the SharedPreferences of the given H5 bundle.
     */
    public static void clearH5Scope(Context context, String bundle) {
        // commit writes synchronously and blocks the calling thread until the cleared state is
        // persisted.
        SharedPreferences spBundle = getH5SharedPreference(context, bundle);
        SharedPreferences.Editor editor = spBundle.edit();
        editor.clear();
        editor.commit();
    }

}
