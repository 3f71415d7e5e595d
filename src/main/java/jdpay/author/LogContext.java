/*
 * Holds identity and session values copied into each log record's common fields, plus a free-form
 * extras object merged into them.
 */
package jdpay.author;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.UUID;

public class LogContext {
    public final String uuid;
    public final CheckSafeTask deviceInfo;
    public String appId;
    public String appSource;
    public String payParam;
    public String ptKey;
    public String pin;
    public String sessionKey;


    public final JsonObject extras = new JsonObject();
    public String extra;

    public LogContext(CheckSafeTask deviceInfo, String uuid) {
        new HashMap<>();
        this.deviceInfo = deviceInfo;

        // A null or empty uuid gets a fresh random one, so every context has an id.
        if (TextUtils.isEmpty(uuid)) {
            this.uuid = UUID.randomUUID().toString();
        } else {
            this.uuid = uuid;
        }
    }

}
