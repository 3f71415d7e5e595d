/*
 * Converts a drawable resource to bytes according to its type. A BitmapDrawable's bitmap is
 * wrapped in a pooled BitmapResource and passed to the bitmap transcoder. A GifDrawable resource
 * goes to the GIF transcoder, and any other drawable yields null. The byte format is whatever the
 * two delegate transcoders produce.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.drawable.BitmapDrawable}s into
 * byte arrays using an {@link ResourceTranscoder} that can transcode Bitmaps into bytes.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapDrawableTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifDrawableTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapDrawableTranscoder;
        this.gifTranscoder = gifDrawableTranscoder;
    }

    @Override
    @SuppressWarnings("unchecked") // asGif will only return the given type if valid.
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // Only the new wrapper around the bitmap reaches the delegate; the original drawable
            // resource is not passed on.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(toTranscode), options);
        }
        // Callers must handle null for drawable types other than these two.
        return null;
    }

    /**
     * This is reached only after the contained drawable was found to be a GifDrawable, which the
     * cast relies on.
     */
    private static Resource<GifDrawable> asGifResource(
            Resource<Drawable> toTranscode) {
        return (Resource<GifDrawable>) (Resource<?>) toTranscode;
    }
}
