/*
 * Loads a bitmap for a key by reading the disk cache first. On a hit it stores the bitmap in the
 * holder, posts the callback to the main thread and puts the bitmap in the memory cache. On a miss
 * or a recycled bitmap it asks ImageLoaderGlobals.downloader for the image, and BitmapLoadCallback
 * takes over. A downloaded bitmap is saved to disk as PNG and put in memory, then handed to the
 * callback on the main looper. A failed download posts the callback with null.
 */
package imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.ss.android.dypay.utils.c_2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

internal class LoadBitmapTask(
    private val resultHolder: Ref.ObjectRef<Bitmap?>,
    private val key: String,
    private val callback: Function1<Bitmap?, Unit>?,
) : Runnable {

    override fun run() {
        val holder = resultHolder

        val diskCache = ImageLoaderGlobals.diskCache
        val cacheKey = key

        val bm = kotlin.run {


            // Trims the folder to its five newest files before the lookup.
            diskCache.trimCache()

            var fileName: String? = null
            try {
                fileName = c_2.a(cacheKey)
                val file = File(diskCache.cachePath, fileName)
                if (file.exists()) {
                    // use closes the stream even if decoding throws; a null result from
                    // decodeStream counts as a miss.
                    val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                    if (bitmap != null && !bitmap.isRecycled) {
                        return@run bitmap
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // After an error the file is deleted, and the task falls through to a download so
                // that a fresh copy is written.
                if (fileName != null) {
                    val fileRemoveFirst = File("${diskCache.cachePath}/$fileName")
                    if (fileRemoveFirst.isFile && fileRemoveFirst.exists()) {
                        fileRemoveFirst.delete()
                    }
                }
            }

            return@run null
            
        }
        // The holder gets the disk result, or null on a miss; the download path never updates it.
        holder.element = bm

        val bitmap = holder.element
        if (bitmap == null || bitmap.isRecycled) {
            // The download path delivers the callback itself, so this run ends here.
            ImageLoaderGlobals.downloader.download(key, BitmapLoadCallback())
            return
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // The callback reads the holder when the post runs, not the local bitmap.
            callback?.invoke(resultHolder.element)
        }



        // 持有内存缓存
        val memoryCache = ImageLoaderGlobals.memoryCache
        val memoryKey = key
        bitmap.also {
            if (!it.isRecycled) {
                // Memory caching runs after the post, on this task's thread; android.util.LruCache
                // put is synchronized.
                memoryCache.cache.put(memoryKey, it)
            }
        }
    }

    /**
     * Maps the downloader's result back onto this task's key and callback.
     */
    inner class BitmapLoadCallback : ImageDownloader.Callback {
        override fun onBitmapLoaded(bitmap: Bitmap?) {
            if (bitmap != null && !bitmap.isRecycled) {
                // Saving to disk and memory runs on the thread that delivers the download, not the
                // main thread; the callback is then posted to the main looper.
                SaveAndDeliverRunnable(bitmap).run()
            } else {
                // A null or recycled bitmap still posts the callback with null, so the caller
                // always hears back.
                Handler(Looper.getMainLooper()).post(NullCallbackRunnable())
            }
        }

        inner class SaveAndDeliverRunnable(private val bitmap: Bitmap) : Runnable {
            override fun run() {
                val diskCache = ImageLoaderGlobals.diskCache
                val cacheKey = key
                // 持有硬盘缓存
                // 保存文件
                bitmap.also {
                    if (!it.isRecycled) {
                        try {
                            // Uses the same file name as the disk lookup, so the next run finds
                            // this file.
                            val fileName = c_2.a(cacheKey)
                            val file = File(diskCache.cachePath, fileName)
                            // Creates the cache folder on the first save.
                            if (file.parentFile != null && !file.parentFile.exists()) {
                                file.parentFile.mkdirs()
                            }
                            // PNG is lossless, so the quality of 100 has no effect; a failed write
                            // is only logged, and the bitmap is still cached in memory and
                            // delivered.
                            FileOutputStream(file).use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }


                // 持有内存缓存
                val memoryCache = ImageLoaderGlobals.memoryCache
                val memoryKey = key
                bitmap.also {
                    if (!it.isRecycled) {
                        memoryCache.cache.put(memoryKey, it)
                    }
                }

                // The callback is posted only after both caches have been filled.
                Handler(Looper.getMainLooper()).post(DeliverCallbackRunnable())
            }

            inner class DeliverCallbackRunnable : Runnable {
                override fun run() {
                    // Delivers the downloaded bitmap itself rather than the holder's value.
                    callback?.invoke(bitmap)
                }
            }
        }

        inner class NullCallbackRunnable : Runnable {
            override fun run() {
                callback?.invoke(null)
            }
        }
    }
}
