// Stand-in for the device maker's environment-risk probe (com.oplus.omes.orp.envcheck, not served).
// The security service is not rebuilt: collect() reports the platform's plain build facts as JSON.
package com.oplus.omes.orp.envcheck;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSet {
    public static class EnvInfoHolder {
        private static final EnvInfoHolder INSTANCE = new EnvInfoHolder();

        public static EnvInfoHolder getInstance() {
            return INSTANCE;
        }

        public String collect(Context context) {
            JSONObject json = new JSONObject();
            try {
                json.put("sdkInt", Build.VERSION.SDK_INT);
                json.put("model", Build.MODEL);
                json.put("debuggable", (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            } catch (JSONException e) {
                return "{}";
            }
            return json.toString();
        }
    }
}
