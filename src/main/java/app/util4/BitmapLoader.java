/*
 * Loads an image from a URL as a Bitmap through a shared singleton, trying three sources in order:
 * an in-memory LRU cache of raw bytes, then a file in the cache directory, then a network
 * download. loadBitmap asks loadBytes for the bytes and passes them to decodeBitmap. Both caches
 * use the MD5 hex of the URL as the key. loadBytes creates the memory cache the first time it
 * runs. It returns null whenever DynamicUiConfig reports the network disabled, before either cache
 * is checked.
 */
package app.util4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import utils.FileUtils;
import utils.IoUtils;
import logging.Logger;
import utils.Md5Utils;
import dynamicui.core.DynamicUiConfig;

public class BitmapLoader {
    /**
     * Raw encoded image bytes keyed by the MD5 hex of the URL, with sizes counted in kilobytes;
     * null until the first loadBytes call.
     */
    private LruCache<String, byte[]> memoryCache;

    /**
     * The JVM creates the instance when getInstance first touches Holder, and class initialization
     * runs only once even across threads.
     */
    private static final class Holder {
        private static final BitmapLoader instance = new BitmapLoader();
    }

    public static BitmapLoader getInstance() {
        return Holder.instance;
    }

    /**
     * Returns null for null input or when decoding throws; BitmapFactory itself also returns null
     * for bytes it cannot decode.
     */
    private Bitmap decodeBitmap(byte[] data) {
        if (data == null) {
            return null;
        }
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Logger.exception("Crash", "crash is : ", e);
        }

        return result;
    }

    private byte[] loadBytes(String imageUrl) {
        if (!DynamicUiConfig.isNetworkEnable()) {
            return null;
        }

        // The cache budget is one sixteenth of the maximum heap, in KB; for example a 256 MB heap
        // gives 262144 KB and a 16384 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 16;

        if (memoryCache == null) {
            memoryCache = new LruCache<String, byte[]>(cacheSize) {
                @Override
                protected int sizeOf(String key, byte[] value) {
                    // Entries are measured in KB to match the budget's unit, so an image under
                    // 1024 bytes counts as 0.
                    return value.length / 1024;
                }
            };
        }

        String cacheKey = Md5Utils.md5Hex(imageUrl);
        byte[] value = memoryCache.get(cacheKey);
        if (value != null) {
            return value;
        }

        InputStream ins = null;
        URLConnection conn = null;
        FileOutputStream fos = null;
        try {
            File file = new File(FileUtils.getCachePath() + cacheKey);
            // A zero-length file counts as missing and is downloaded again.
            if (file.exists() && file.length() > 0) {
                value = FileUtils.readBytes(file);
                if (null == memoryCache.get(cacheKey))
                    memoryCache.put(cacheKey, value);
                return value;
            }
            URL url = new URL(imageUrl);
            conn = url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            ins = conn.getInputStream();

            // The download streams straight to the cache file, and the bytes are then read back
            // from that file for the memory cache.
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;

            while ((len = ins.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            value = FileUtils.readBytes(file);
            if (null == memoryCache.get(cacheKey))
                memoryCache.put(cacheKey, value);

            return value;
        } catch (Exception e) {
            // download or file read failed; the caller gets null
            if (fos != null) {
                IoUtils.closeQuietly(fos);
                new File(FileUtils.getCachePath() + cacheKey).delete();
            }
        } finally {
            IoUtils.closeQuietly(ins);
            // Only HTTP connections have a disconnect call; other URLConnection types are left as
            // they are.
            if (conn != null && conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
            IoUtils.closeQuietly(fos);
        }
        return null;
    }

    public Bitmap loadBitmap(String url) {
        byte[] imgBytes = loadBytes(url);
        if (imgBytes != null) {
            return decodeBitmap(imgBytes);
        }

        return null;
    }
}
