/*
 * Holds an in-memory LRU cache of bitmaps, sized as one eighth of the heap limit and measured in
 * kilobytes.
 */
package imageloader

import android.graphics.Bitmap

class BitmapCacheHolder {
    val cache: BitmapLruCache
    init {
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        // For example, a 256 MB heap limit gives 262144 KB, so bitmaps up to 32768 KB in total are
        // kept.
        val cacheSize = maxMemory / 8
        cache = BitmapLruCache(cacheSize)
    }

    class BitmapLruCache(maxSize: Int) : android.util.LruCache<String, Bitmap>(maxSize) {
        /**
         * Sizes are in kilobytes to match the kilobyte limit passed to the constructor.
         */
        public override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }
}
