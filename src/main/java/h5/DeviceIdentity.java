package h5;

import android.content.Context;

import com.nearme.common.util.AppContextUtil;

import java.util.UUID;

/** The device ids the web library's events carry: an install uuid kept in preferences; no oaid (no ids service). */
public class DeviceIdentity {
    public static synchronized String getUuid() {
        android.content.SharedPreferences sp = AppContextUtil.getAppContext().getSharedPreferences("jalrovik_web", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getOaid() { return ""; }
}
