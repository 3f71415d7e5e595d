// Stand-in for the service platform SDK's JSON helper (renamed, not served): Gson both ways.
package com.heytap.msp.sdk.base.common.util;

import com.google.gson.Gson;

public class CaptchaRouter {
    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> type) {
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
