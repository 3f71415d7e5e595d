package netconfig;

import android.content.Context;

import com.nearme.common.util.AppContextUtil;

/** The web library's remote config values (preferences "net_remote_config", as the config download stores them). */
public class RemoteConfigHolder {
    private static RemoteConfigHolder instance;

    public static synchronized RemoteConfigHolder getInstance() {
        if (instance == null && AppContextUtil.getAppContext() != null) instance = new RemoteConfigHolder();
        return instance;
    }

    public String getValue(String key) {
        return AppContextUtil.getAppContext().getSharedPreferences("net_remote_config", Context.MODE_PRIVATE).getString(key, null);
    }
}
