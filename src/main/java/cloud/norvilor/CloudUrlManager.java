/*
 * Keeps one shared instance holding the application context and a URL set by init, and returns a
 * fixed service base address from getUrl. Call init before forceUpdate, which passes that stored
 * context and URL to the preference removal.
 */
package cloud.norvilor;

import android.content.Context;

import logging.Logger;
import app.util.PreferenceUtils;

public class CloudUrlManager {
    private Context context = null;

    private String url = null;

    private CloudUrlManager() {

    }

    private static CloudUrlManager instance;

    public static CloudUrlManager getInstance() {
        if (instance == null) {
            synchronized (CloudUrlManager.class) {
                if (instance == null) {
                    instance = new CloudUrlManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only a null context is rejected; url may be null. The application context is kept rather
     * than con, so a short-lived context passed in is not held.
     */
    public void init(Context con, String url) {
        // parameter check
        if (con == null ) {
            Logger.e("CloudUrl",  "context is null");
            throw new IllegalArgumentException(
                    "Parameters invalid,any of parameters cannot be null.");
        }

        context = con.getApplicationContext();
        this.url = url;
    }

    public boolean forceUpdate() {
        PreferenceUtils.removeDomainPreference(context, url);
        Logger.info("CloudUrl",  "force update cloudurl");
        // getUrl returns a constant string, so this is true whenever the removal call returns
        // normally.
        return (getUrl() != null);
    }

    public synchronized String getUrl() {
        return "https://kms.example/v1/";
    }

}
