/*
 * Saves fetched config values in the app's private app_config SharedPreferences through one shared
 * instance; apply writes to memory at once and to disk later.
 */
package appconfig;

import android.content.Context;

import com.nearme.common.util.AppContextUtil;

/** Config versions the app has fetched (such as "app-cdn"). */
public class AppConfigStore {
    private static final AppConfigStore INSTANCE = new AppConfigStore();

    public static AppConfigStore getInstance() { return INSTANCE; }

    public void put(String key, String value) {
        AppContextUtil.getAppContext().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
