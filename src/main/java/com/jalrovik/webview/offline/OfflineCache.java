/*
 * Stores offline page records, each a JSON CacheEntry kept through SharedPrefsHelper under a key
 * and scope derived from the URL. findCachedPath turns a URL into that key and scope. It returns
 * the record's local path when the straight-out switch is on, the scope is not disabled and the
 * record has not expired. urlCache holds key-to-scope pairs and is refilled at class load from a
 * saved map; when it evicts a pair, it deletes that record and its files.
 */
package com.jalrovik.webview.offline;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.jalrovik.webview.common.JalroVikWebLib;
import com.jalrovik.webview.common.WebLibSpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.MD5Util;

import prefs.SharedPrefsHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;

public class OfflineCache {
    private static Gson gson;
    /**
     * Read once at class load: 10 entries in dev mode, else 100. It must stay declared above
     * urlCache, since static fields initialize in order and LruCache throws for a size of 0.
     */
    private static final int maxEntries = JalroVikWebLib.getInstance().getConfig().isDevMode() ? 10 : 100;
    private static String cacheDir = "";

    public static String findCachedPath(String url) {
        CacheEntry cacheEntry = new CacheEntry(url, "");
        String outData = SharedPrefsHelper.getH5String(AppContextUtil.getAppContext(), "" + cacheEntry.key, "", cacheEntry.scope);
        boolean straight = WebLibSpHelper.getH5StraightOut();
        String disableTags = WebLibSpHelper.getH5DisableTags();
        // This is a plain substring test: scope abc counts as disabled when the tag string is
        // xabc,def. An empty scope never counts as disabled.
        boolean containInDisableTags =
                !TextUtils.isEmpty(disableTags) && !TextUtils.isEmpty(cacheEntry.scope) && disableTags.contains(cacheEntry.scope);

        // A missing record, the switch being off, or a disabled scope returns null before any
        // parsing, so expired records stay stored in those cases.
        if (TextUtils.isEmpty(outData) || !straight || containInDisableTags) {
            return null;
        }
        CacheEntry findEntry = null;
        try {
            findEntry = getGson().fromJson(outData, CacheEntry.class);
        } catch (Throwable e) {
            Log.w("OfflineUtils", "json2Object err:" + e.getLocalizedMessage());
        }
        //缓存无效或已过期，则清理缓存信息
        if (findEntry == null || !findEntry.isValid()) {
            SharedPrefsHelper.setH5String(AppContextUtil.getAppContext(), "" + cacheEntry.key, null, cacheEntry.scope);
            return null;
        }
        Log.i("OfflineUtils", "offline hit:" + url);
        return findEntry.localPath;
    }


    /**
     * Maps a record key to its scope, so eviction knows which scoped store holds the record.
     */
    static LruCache<String, String> urlCache = new LruCache<String, String>(maxEntries) {
        @Override
        protected void entryRemoved(boolean evicted, String key, String oldScope, String newScope) {
            super.entryRemoved(evicted, key, oldScope, newScope);
            // Only capacity evictions delete data; put on an existing key or an explicit remove
            // arrive with evicted false and are ignored.
            if (evicted) {
                Log.i("OfflineUtils", "clear eldest cache key:" + key + " scope=" + oldScope);
                //直接删除数据
                String outDateCache = SharedPrefsHelper.getH5String(AppContextUtil.getAppContext(), key, null, oldScope);
                Log.i("OfflineUtils", "outDateCache is:" + outDateCache);
                SharedPrefsHelper.setH5String(AppContextUtil.getAppContext(), key, null, oldScope);

                if (outDateCache != null) {
                    try {
                        CacheEntry cacheEntry = getGson().fromJson(outDateCache, CacheEntry.class);
                        if (!TextUtils.isEmpty(cacheEntry.localPath)) {
                            deleteRecursively(new File(cacheEntry.localPath));
                            Log.i("OfflineUtils", "delete outData File success, File key is " + key );
                        }
                    } catch (Exception e) {
                        Log.i("OfflineUtils", "delete outData File fail, File key is " + key );
                    }
                }
            }
        }
    };
    static {
        restoreCache();
    }
    /**
     * 删除文件或者文件夹
     * @param fileOrDirectory 待删除的文件或文件夹
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // 1. 文件直接删除
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            // 2. 刪除文件或文件夹
            if (files != null) {
                for (int idx = 0; idx < files.length; ++idx) {
                    deleteRecursively(files[idx]);
                }
            }
            // 3. 删除文件夹
            fileOrDirectory.delete();
        }
    }
    /**
     * Sets cacheDir under the app files directory, then refills urlCache from a saved JSON
     * key-to-scope map. Restoring more pairs than maxEntries evicts the earliest inserted ones at
     * once, deleting their records and files: with 100 slots and 120 saved pairs, 20 go.
     */
    private static void restoreCache() {
        if (JalroVikWebLib.getInstance().getConfig().isDevMode()) {
            cacheDir = AppContextUtil.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "test_cache" + File.separator;
        } else {
            cacheDir = AppContextUtil.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "cache" + File.separator;
        }

        if (TextUtils.isEmpty(cacheDir)) return;
        File dir = new File(cacheDir);
        if (!dir.exists()) dir.mkdir();
        // 初始化动态域名
        String lastRecord = SharedPrefsHelper.getH5String(AppContextUtil.getAppContext(), "h5_r_" + 1117, "");
        Log.i("OfflineUtils", "cached data :"+  lastRecord);
        if (TextUtils.isEmpty(lastRecord)) return;
        Type typeToken = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> cdns = getGson().fromJson(lastRecord, typeToken);
        Log.i("OfflineUtils", "lastRecord :"+  cdns);
        if (cdns != null && cdns.size() > 0) {
            for (String key : cdns.keySet()) {
                String value = cdns.get(key);
                if (key != null && value != null) {
                    // The null check matters because LruCache rejects null keys and values.
                    urlCache.put(key, value);
                    Log.i("OfflineUtils", "recover urlCacheMap key :"+  key + " value :" + value);
                }
            }
        }
    }

    private static Gson getGson() {
        if (gson == null) gson = new Gson();
        return gson;
    }

    public static class CacheEntry {
        public String key;
        public long expiresAt;
        public String localPath;
        public String scope = "";
        public CacheEntry(String url, String localPath) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String type = uri.getQueryParameter("ccid");
                String ccto = uri.getQueryParameter("ccto");
                scope = uri.getQueryParameter("cctg");
                if (scope == null) scope = "";
                // Example: with host h and ccid c, the key is md5Hex of "hc", so URLs differing
                // only in path or other parameters share a key. Without a ccid or host, the whole
                // URL is hashed.
                this.key = (TextUtils.isEmpty(type) || TextUtils.isEmpty(host))
                        ? MD5Util.md5Hex(url) : MD5Util.md5Hex(host + type);
                try {
                    // ccto is in seconds, so ccto=3600 expires one hour after construction. A
                    // missing or non-numeric ccto makes parseLong throw, which gives the 30-day
                    // default.
                    long expiredTimeS = Long.parseLong(ccto);
                    this.expiresAt = System.currentTimeMillis() + expiredTimeS * 1000;
                } catch (Exception e) {
                    this.expiresAt = System.currentTimeMillis() + (long) 30 * 24 * 3600 * 1000; // 30天
                }
            } catch (Exception e) {
                // If parsing throws here, key stays null and expiresAt stays 0, so isValid returns
                // false.
                Log.i("OfflineUtils", "parse url error:" + url);
            }
            this.localPath = localPath;
        }

        /**
         * Requires a time strictly later than now; expiresAt 0 is never valid.
         */
        public boolean isValid() {
            return expiresAt > System.currentTimeMillis();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheEntry that = (CacheEntry) o;
            // Compares only key and scope, matching hashCode. expiresAt and localPath are ignored,
            // so a freshly built probe finds a stored entry in a HashMap.
            return !key.equals(that.key) || !scope.equals(that.scope) ? false : true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, scope);
        }
    }


}
