/*
 * Stores host settings as a string map parsed from a JSON object with Gson and finds a setting by
 * a keyword contained in its key. Empty JSON gives an empty config, and putConfigs merges entries
 * over existing ones. Lookups fall back to the "default" entry.
 */
package com.oplus.account.netrequest.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostConfig {
    public Map<String, String> configs = new ConcurrentHashMap<>();

    // Returns the first value whose key contains the keyword (case-insensitive), else the value of defaultKey.
    private String findByKeyContaining(String keyword, String defaultKey) {
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            if (entry.getKey().toUpperCase(Locale.ROOT).contains(keyword.toUpperCase(Locale.ROOT))) {
                return entry.getValue();
            }
        }
        return configs.get(defaultKey);
    }

    public static HostConfig fromJson(String json) {
        HostConfig hostConfig = new HostConfig();
        if (TextUtils.isEmpty(json)) {
            return hostConfig;
        }
        hostConfig.putConfigs((Map) new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType()));
        return hostConfig;
    }

    public static String toJson(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    /**
     * Example: with {"ACCOUNT_HOST": "a", "default": "d"}, getConfig("account") gives "a" and
     * getConfig("pay") gives "d". If there is no match and no "default" key, the result is null.
     * If several keys match, the map's iteration order picks the winner.
     */
    public String getConfig(String keyword) {
        return findByKeyContaining(keyword, "default");
    }

    public void putConfigs(Map<String, String> map) {
        configs.putAll(map);
    }
}
