/*
 * Entry point that sends each request, by url prefix, either to BitmapResourceLoader or to a
 * replaceable strategy.
 */
package app.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import logging.Logger;

public class RapidImageLoader {
    private static final String TAG = "RapidImageLoader";
    private ImageLoaderStrategy strategy;

    public RapidImageLoader() {
        strategy=new NetworkImageLoader();
    }


    public void load(ImageRequest request){
        String url=request.getUrl();
        Logger.log(TAG, " image load url is " + url);
        if(TextUtils.isEmpty(url)) return;
        if(!url.startsWith("http")){
            BitmapResourceLoader.loadBitmapAsync(url,request.getListener());
        }else{
            strategy.load(request);
        }
    }

    public void setStrategy(ImageLoaderStrategy strategy) {
        // Null is ignored, so strategy is never null.
        if(strategy!=null){
            this.strategy=strategy;
        }
    }

    public interface ImageLoadCallback {
        void onImageLoaded(boolean success, String url, Bitmap bitmap);
    }

}
