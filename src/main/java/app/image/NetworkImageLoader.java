/*
 * Fetches http images off the calling thread. load hands a NetworkLoadTask to BackgroundExecutor,
 * which downloads through BitmapLoader and, on success, posts a NetworkDeliveryTask that passes
 * the bitmap to the request's listener.
 */
package app.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import concurrent.executor.BackgroundExecutor;
import logging.Logger;
import jdpay.author.TaskExecutor;
import app.util4.BitmapLoader;

public final class NetworkImageLoader implements ImageLoaderStrategy {
    @Override
    public void load(ImageRequest request) {
        BackgroundExecutor.execute(new NetworkLoadTask(this,request));
    }

    static class NetworkLoadTask implements Runnable{
        RapidImageLoader.ImageLoadCallback listener;
        final ImageRequest request;
        String url;
        /**
         * Set by run and read later by the delivery task, which is only created once this field is
         * non-null.
         */
        Bitmap bitmap;
        NetworkLoadTask(NetworkImageLoader loader, ImageRequest request){
            this.request=request;
            // The url and listener are copied from the request when the task is submitted.
            this.url=request.getUrl();
            this.listener=request.getListener();
        }

        @Override
        public void run() {

            if (TextUtils.isEmpty(url)) {
                return;
            }
            bitmap = BitmapLoader.getInstance().loadBitmap(url);
            Logger.log("LocalImageLoaderWrapper", " image load netWork result is  " + (bitmap!=null));
            // Empty urls and failed downloads end silently, with no callback.
            if (bitmap == null) {
                return;
            }
            NetworkDeliveryTask task=new NetworkDeliveryTask(this);
            BackgroundExecutor.postDelayed(task, 0);
        }
    }

    static class NetworkDeliveryTask implements Runnable{
        final NetworkLoadTask loadTask;

        NetworkDeliveryTask(NetworkLoadTask loadTask){
            this.loadTask=loadTask;
        }

        @Override
        public void run() {
            // A request built without a listener still downloads, but the result is dropped.
            if(null!=loadTask.listener)
                loadTask.listener.onImageLoaded(true,loadTask.url,loadTask.bitmap);
        }
    }
}
