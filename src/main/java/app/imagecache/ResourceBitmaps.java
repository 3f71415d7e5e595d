/*
 * Static helpers that decode a bitmap from bytes found by PatchStore and look up resource ids in
 * the app's own package.
 */
package app.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import logging.Logger;
import dynamicui.core.DynamicUiConfig;

public final class ResourceBitmaps {

    /**
     * Read once at class load, so DynamicUiConfig must already hold a context when this class is
     * first used.
     */
    private static final Resources resources = DynamicUiConfig.getContext().getResources();

    /**
     * 读取文件内容并解码为图片，失败返回 null
     */
    public static Bitmap decodeBitmap(String path) {
        byte[] bytes = PatchStore.getInstance().findBytes(path, 2);
        if (bytes == null) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception e) {
            Logger.error("Crash","crash is : ",e);
        }
        return bitmap;
    }

    /**
     * 获取当前资源id，失败返回 -1
     */
    public static int getResourceId(String path,String style) {
        String packageName = DynamicUiConfig.getContext().getPackageName();
        int id = -1;
        try {
            // getIdentifier returns 0 when nothing matches, so -1 only marks an exception.
            id = resources.getIdentifier(style, path, packageName);
        } catch (Exception e) {
        }
        return id;
    }
}
