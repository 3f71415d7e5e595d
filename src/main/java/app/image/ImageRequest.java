/*
 * Immutable image request created through its Builder, carrying the url that RapidImageLoader
 * routes on and the callback the loaders invoke.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public final class ImageRequest {

    private final String url;
    private final RapidImageLoader.ImageLoadCallback listener;

    public RapidImageLoader.ImageLoadCallback getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    // Only the listener and the url are kept by the request.
    private ImageRequest(Builder b) {
        int width = b.width;
        int height = b.height;
        boolean rounded = b.rounded;
        boolean centerCrop = b.centerCrop;
        boolean animated = b.animated;
        boolean cacheEnabled = b.cacheEnabled;
        Bitmap.Config config = b.config;
        int placeholderResId = b.placeholderResId;
        int errorResId = b.errorResId;
        float cornerRadius = b.cornerRadius;
        float aspectRatio = b.aspectRatio;
        Drawable placeholder = b.placeholder;
        View targetView = b.targetView;
        // The listener is null when setListener was never called; NetworkImageLoader checks for
        // that before calling back.
        listener = b.listener;
        // A null or empty url makes RapidImageLoader.load return without doing anything.
        url = b.url;
        int rotation = b.rotation;
        Uri uri = b.uri;
    }

    /**
     * Collects request options through chained setters that each return the same builder. Only the
     * listener, target view and url have setters, so the other options keep their defaults: zero,
     * false or null, and RGB_565 for config.
     */
    public static final class Builder {
        private RapidImageLoader.ImageLoadCallback listener;
        private View targetView;
        private int width, height;
        private String url;
        private boolean rounded;
        private float cornerRadius;
        private boolean centerCrop;
        private boolean animated;
        private boolean cacheEnabled;
        private Bitmap.Config config = Bitmap.Config.RGB_565;
        private int placeholderResId;
        private int errorResId;
        private float aspectRatio;
        private Drawable placeholder;
        private int rotation;
        private Uri uri;


        /**
         * Each call creates a new ImageRequest from the builder's current values, so one builder
         * can produce several requests.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }

        public Builder setListener(RapidImageLoader.ImageLoadCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
