/*
 * Builds the JSON payload for one log record. commonMap holds the level, the device and app
 * details, and the context's identity fields, while eventList holds a single event object.
 * timestamp is taken when this object is built, separately from the record's eventTime.
 */
package jdpay.author;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

@td.KeepFields
public class LogEvent {
    private JsonObject commonMap = new JsonObject();
    private List<JsonObject> eventList = new ArrayList<JsonObject>();
    private String version = "1";
    private long timestamp = System.currentTimeMillis();

    public LogEvent(LogRecord evt) {
        commonMap.addProperty("logLevel", evt.getLogLevel());
        addCommonFields(evt.getLogContext());

        JsonObject json = new JsonObject();
        json.addProperty("pageId", evt.getPageId());
        json.addProperty("eventId", evt.getEventId());
        json.addProperty("eventType", evt.getEventType());
        json.addProperty("eventContent", evt.getEventContent());
        json.addProperty("eventTime", evt.getEventTime());
        json.addProperty("eventTimeFmt", evt.getEventTimeFmt());

        Throwable t = evt.getThrowable();
        if (t != null) {
            // The stack trace text is added only when the record has a throwable.
            json.addProperty("exception", stackTraceOf(t));
        }

        // Per-record extras go into the event object, while context extras go into commonMap
        // through addCommonFields.
        JsonUtils.merge(json, evt.getExtras());
        eventList.add(json);
    }

    /**
     * Log.getStackTraceString returns an empty string for some throwables, such as those with an
     * UnknownHostException in their cause chain, so toString serves as the fallback.
     */
    public static String stackTraceOf(Throwable t) {
        String exString = Log.getStackTraceString(t);
        if (!TextUtils.isEmpty(exString)) {
            return exString;
        } else {
            return t.toString();
        }
    }

    /**
     * Null context and device values are still added, since addProperty stores them as JSON nulls.
     */
    public final void addCommonFields(LogContext logCtx) {
        CheckSafeTask d = logCtx.deviceInfo;

        commonMap.addProperty("os", "Android");
        commonMap.addProperty("osVersion", d.osVersion);
        commonMap.addProperty("deviceName", d.deviceName);
        commonMap.addProperty("rootState", d.rootState);
        commonMap.addProperty("proxyState", d.proxyState);

        commonMap.addProperty("appName", d.appName);
        commonMap.addProperty("appVersion", d.appVersion);
        commonMap.addProperty("appBuild", d.appBuild);
        commonMap.addProperty("sdkName", d.sdkName);
        commonMap.addProperty("sdkVersion", d.sdkVersion);

        commonMap.addProperty("uuid", logCtx.uuid);
        commonMap.addProperty("payParam", logCtx.payParam);
        commonMap.addProperty("appId", logCtx.appId);
        commonMap.addProperty("sessionKey", logCtx.sessionKey);
        commonMap.addProperty("appSource", logCtx.appSource);
        commonMap.addProperty("ptKey", logCtx.ptKey);
        commonMap.addProperty("pin", logCtx.pin);

        JsonUtils.merge(commonMap, logCtx.extras);
    }
}
