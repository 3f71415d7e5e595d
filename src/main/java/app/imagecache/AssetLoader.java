/*
 * Loads files bundled in the app's assets from a singleton, either as raw bytes or as decoded
 * bitmaps. Every public method first maps its relative name through buildPath to a subfolder
 * chosen by file extension, then opens the file with the context's AssetManager. Failures come
 * back as null rather than exceptions. Bitmap decoding also logs and reports the error, and
 * loadBitmap tries the decode a second time when the first gives nothing usable.
 */
package app.imagecache;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import utils.IoUtils;
import logging.Logger;
import dynamicui.tracker.DynamicUiTracker;

/**
 * Assets资源加载
 */
public class AssetLoader {

    /**
     * Root folder under assets that every built path starts with.
     */
    private static final String rootDir = "thunderview" + File.separator;

    private static final String otherDir = "other" + File.separator;

    private AssetLoader() {
        // 不允许被构造
    }

    /**
     * The holder class creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        private static final AssetLoader instance = new AssetLoader();
    }

    public static AssetLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     *  构建资源路径
     * @param relative 相对路径
     * @return 实际路径
     */
    private String buildPath(String relative) {
        if (relative == null) {
            return null;
        }

        // 按后缀名分目录存放，没有后缀则放入other文件夹下
        final int pos = relative.lastIndexOf(".");

        // The text after the last dot becomes the folder name: with a slash separator, "home.png"
        // gives "thunderview/png/home.png" and "home" gives "thunderview/other/home".
        if (pos != -1) {
            final String dir = relative.substring(pos + 1) + File.separator;
            return rootDir + dir + relative;
        } else {
            return rootDir + otherDir + relative;
        }
    }

    private Bitmap decodeAsset(final Context context, final String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return null;
        }

        final String path = buildPath(uri);

        Bitmap bitmap = null;

        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            // On success the stream is closed here; after an IOException it is closed quietly in
            // the catch block instead.
            is.close();
        } catch (IOException e) {
            Logger.error("RAPID_ENGINE_ERROR", "读取文件失败：" + path, e);
            DynamicUiTracker tracker = DynamicUiTracker.getInstance();
            if (tracker.isTrackEnabled()) {
                tracker.reportException(e);
            }
            IoUtils.closeQuietly(is);
        }

        return bitmap;
    }

    /**
     * 读取Assets目录下的文件内容
     *
     * @param context  上下文
     * @param fileName 需要读取的文件名
     * @return 文件内容，读取失败返回 null
     */
    public byte[] readAssetBytes(Context context, String fileName) {

        if (context == null || TextUtils.isEmpty(fileName)) {
            Logger.warn("RAPID_ENGINE_ERROR", "文件获取失败" + fileName + " 文件路径 " + fileName);
            return null;
        }
        String path = buildPath(fileName);
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {

            baos = new ByteArrayOutputStream();
            AssetManager am = context.getAssets();
            inputStream = am.open(path);
            byte[] buffer = new byte[100]; // buffer store for the stream
            int length = 0; // bytes count read for the stream
            // Copies in 100-byte chunks until read returns -1 at end of stream; a read of 0 also
            // ends the loop.
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, length);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // 读取失败时返回 null
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(baos);
        }

        return null;
    }

    public Bitmap loadBitmap(final Context context, final String uri) {

        Bitmap bitmap = decodeAsset(context, uri);

        // A null or already recycled result triggers exactly one more decode, and that second
        // result is returned as is, even if null.
        if (bitmap == null || bitmap.isRecycled()) {
            // 重新加载一次
            bitmap = decodeAsset(context, uri);
        }

        return bitmap;
    }

}
