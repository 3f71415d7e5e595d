/*
 * Gives the web library's key-value storage. Common values live in one preferences file, and H5
 * values live in one file per scope, named by adding "_h5_" and the scope to the common name.
 * Methods without a context use the app context from AppContextUtil, and writes go through apply,
 * so they are queued to disk without waiting.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.common.util.AppContextUtil;

/** The web library's preferences: common values, and page values kept per H5 scope. */
public class SharedPrefsHelper {
    private static final String COMMON = "jalrovik_web";

    private static SharedPreferences common(Context context) {
        return context.getSharedPreferences(COMMON, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getH5SharedPreference(Context context, String scope) {
        // For scope "pay" the file is jalrovik_web_h5_pay. The empty scope gives jalrovik_web_h5_,
        // which is a file separate from the common one.
        return context.getSharedPreferences(COMMON + "_h5_" + scope, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) { return common(context).getString(key, def); }
    public static String getString(String key, String def) { return getString(AppContextUtil.getAppContext(), key, def); }
    public static boolean getBoolean(String key, boolean def) { return common(AppContextUtil.getAppContext()).getBoolean(key, def); }
    public static void setBoolean(String key, boolean value) { common(AppContextUtil.getAppContext()).edit().putBoolean(key, value).apply(); }

    public static String getH5String(Context context, String key, String def) { return getH5String(context, key, def, ""); }
    public static String getH5String(Context context, String key, String def, String scope) { return getH5SharedPreference(context, scope).getString(key, def); }
    public static void setH5String(Context context, String key, String value, String scope) { getH5SharedPreference(context, scope).edit().putString(key, value).apply(); }
}
