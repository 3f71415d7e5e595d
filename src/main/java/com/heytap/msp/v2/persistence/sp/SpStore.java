/*
 * Key-value helpers over MMKV, used through the SharedPreferences interface. getValue and putValue
 * share one lazily cached default MMKV instance and pick the typed accessor from the runtime class
 * of the value. openMmkv instead opens a separate named instance in multi-process mode.
 */
package com.heytap.msp.v2.persistence.sp;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SpStore {

    private static volatile SharedPreferences preferences = null;

    static {
        new ReentrantReadWriteLock();
    }

    /**
     * The class of the default decides which typed read runs, so getValue(k, 0L) reads a long. If
     * the default's type is not String, Long, Boolean, Float or Integer, or the default is null,
     * the default comes back without any read.
     */
    public static <T> T getValue(String key, T defValue) {
        SharedPreferences preferences = getPreferences();
        if (defValue instanceof String) {
            String sValue = preferences.getString(key, (String) defValue);
            return (T) sValue;
        } else if (defValue instanceof Long) {
            Long lValue = preferences.getLong(key, (long) defValue);
            return (T) lValue;
        } else if (defValue instanceof Boolean) {
            Boolean bValue = preferences.getBoolean(key, (boolean) defValue);
            return (T) bValue;
        } else if (defValue instanceof Float) {
            Float fValue = preferences.getFloat(key, (float) defValue);
            return (T) fValue;
        } else if (defValue instanceof Integer) {
            Integer iValue = preferences.getInt(key, (int) defValue);
            return (T) iValue;
        } else {
            return defValue;
        }
    }

    /**
     * Cached after the first call. MMKV must already be initialized in this process.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = MMKV.defaultMMKV();
        }
        return preferences;
    }

    /**
     * Each distinct name is its own store, shared across processes in multi-process mode. A null
     * or empty name throws.
     */
    public static SharedPreferences openMmkv(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name can not be null or empty");
        }
        return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * A null value writes nothing. Types other than the five handled ones are stored as their
     * toString string.
     */
    public static void putValue(String key, Object o) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (o instanceof String) {
            editor.putString(key, (String) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);
        } else if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);
        } else if (o instanceof Float) {
            editor.putFloat(key, (Float) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        } else {
            if (o == null) {
                return;
            }
            editor.putString(key, o.toString());
        }
        editor.apply();
    }
}
