/*
 * Loads bitmaps for local, non-network image names by trying three sources in turn:
 * ResourceBitmaps, then the app's drawable and mipmap resources, then AssetLoader. loadBitmapAsync
 * runs the same lookup on BackgroundExecutor and, only on success, posts a second task that hands
 * the bitmap to the callback.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import concurrent.executor.BackgroundExecutor;
import logging.Logger;
import jdpay.author.TaskExecutor;
import app.imagecache.AssetLoader;
import app.imagecache.ResourceBitmaps;
import dynamicui.core.DynamicUiConfig;

public class BitmapResourceLoader {

    public static void loadBitmapAsync(String imageUrl, RapidImageLoader.ImageLoadCallback listener) {
        BackgroundExecutor.execute(new BitmapLoadTask(imageUrl, listener));
    }

    public static Bitmap[] loadBitmaps(Context context, String[] imageUrls) {
        // Null or empty input gives null rather than an empty array. Otherwise the result has one
        // slot per url, with null where loading failed.
        if (imageUrls == null || imageUrls.length == 0) {
            return null;
        }
        Bitmap[] bitmaps = new Bitmap[imageUrls.length];
        int index = 0;
        for (String imageUrl : imageUrls) {
            bitmaps[index++] = loadBitmap(context, imageUrl);
        }
        return bitmaps;
    }

    public static Bitmap loadBitmap(Context context, String imageUrl) {
        if (context == null || imageUrl == null) {
            return null;
        }
        int index = imageUrl.indexOf("@");
        String fileName;
        Logger.log("RAPID_ENGINE_NORMAL", "尝试从RapidView目录读取资源：" + imageUrl);
        fileName = imageUrl.substring(index + 1);
        Bitmap bitmap = ResourceBitmaps.decodeBitmap(fileName);
        if (bitmap != null) {
            return bitmap;
        }
        Logger.log("RAPID_ENGINE_NORMAL", "尝试从res中读取资源：" + fileName);
        bitmap = loadResourceBitmap(context, fileName);
        if (bitmap != null) {
            return bitmap;
        }
        Logger.log("RAPID_ENGINE_NORMAL", "尝试从assets中读取资源3：" + fileName);
        bitmap = AssetLoader.getInstance().loadBitmap(context, fileName);
        return bitmap;
    }



    public static Bitmap loadResourceBitmap(Context context, String name) {
        if(context==null||name==null) return null;
        // The name is cut at its first dot, because Android resource names carry no extension:
        // "icon.png" becomes "icon", and "a.b.png" becomes "a".
        if(name.contains(".")){
            name= name.substring(0,name.indexOf("."));
        }
        int resourceId;
        try{
            resourceId = ResourceBitmaps.getResourceId("drawable", name);
            // A zero id means there is no drawable of that name, so mipmap is tried next. An
            // exception during the lookup is treated the same as not found.
            if(resourceId==0){
                resourceId=ResourceBitmaps.getResourceId("mipmap",name);
            }
        }catch(Exception e){
            resourceId=0;
        }
        if(resourceId==0){
            Logger.log("RAPID_ENGINE_NORMAL",name+"从res中没有拿到图片资源");
            return null;
        }else{
            return BitmapFactory.decodeResource(context.getResources(),resourceId);
        }
    }

    final static class BitmapLoadTask implements Runnable {

        final String url;
        final RapidImageLoader.ImageLoadCallback callback;

        BitmapLoadTask(String url, RapidImageLoader.ImageLoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A failed load posts nothing, so the callback never hears about it; a success is
            // always reported with true.
            Bitmap bitmap = loadBitmap(DynamicUiConfig.getContext(), url);
            if (bitmap != null) {
                BitmapDeliveryTask task = new BitmapDeliveryTask(this, bitmap);
                BackgroundExecutor.postDelayed(task, 0);
            }
        }

        static class BitmapDeliveryTask implements Runnable {

            final Bitmap bitmap;
            final BitmapLoadTask loadTask;

            BitmapDeliveryTask(BitmapLoadTask loadTask, Bitmap bitmap) {
                this.loadTask = loadTask;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                loadTask.callback.onImageLoaded(true, loadTask.url, bitmap);
            }
        }
    }
}
