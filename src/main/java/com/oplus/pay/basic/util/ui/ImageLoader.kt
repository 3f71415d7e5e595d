/*
 * Loads remote images into ImageView objects, or into bitmaps, through Glide. loadImage,
 * loadPlaceholderImage and loadRoundedImage hand the URL straight to Glide. loadCachedImage runs
 * decodeFromCache on the disk executor, which fetches the image as a file, decodes it with
 * decodeBitmapIfFits or falls back to the placeholder resource, then posts showBitmap to the main
 * executor. loadBitmap delivers its result through LoadTarget, which frames the bitmap with
 * withRoundedBorder before calling back. Each method except onLoadCleared first passes its
 * arguments to PatchProxy.proxy and returns at once, with the proxy's result where there is one,
 * when that reports isSupported.
 */
package com.oplus.pay.basic.util.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import app.concurrency.AppExecutors
import kotlin.jvm.internal.Ref
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

object ImageLoader {

    /**
     * Passed to every PatchProxy.proxy call in this object; LoadTarget's calls use the field of
     * the same name in its own companion.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    @JvmStatic
    fun <T : ImageView> loadImage(container: T, url: String) {
        // JvmStatic methods pass null as receiver and true; the instance methods further down pass
        // this and false.
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    container,
                    url
                ), null, changeQuickRedirect, true, 1652,
                arrayOf<Class<*>>(ImageView::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Binds the request to the view through Glide.with(container) and uses Glide's default
        // options, with no placeholder or transform.
        Glide.with(container).load(url).into(container)
    }

    /**
     * Returns at once. decodeFromCache blocks on Glide's future, so it runs on the disk executor,
     * and the view is updated later on the main executor. statisticsMethod runs on the disk thread
     * each time the placeholder is used instead of the image.
     */
    @JvmStatic
    fun <T : ImageView> loadCachedImage(
        imageView: T,
        url: String,
        placeHolder: Int,
        statisticsMethod: (() -> Unit)
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    imageView,
                    url,
                    placeHolder,
                    statisticsMethod
                ),
                null,
                changeQuickRedirect,
                true,
                1656,
                arrayOf<Class<*>>(
                    ImageView::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Function0::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val diskExecutor = AppExecutors.instance.diskExecutor
        diskExecutor.execute {
            decodeFromCache(
                url,
                imageView,
                placeHolder,
                statisticsMethod
            )
        }
    }

    /**
     * Runs off the main thread: asFile().submit().get() waits until Glide has the image as a local
     * file, and that file's path goes to decodeBitmapIfFits. Any Exception, including one thrown
     * by get(), leaves the bitmap null.
     */
    @JvmStatic
    private fun decodeFromCache(
        url: String,
        imageView: ImageView,
        placeHolder: Int,
        statisticsMethod: (() -> Unit)
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    url,
                    imageView,
                    placeHolder,
                    statisticsMethod
                ),
                null,
                changeQuickRedirect,
                true,
                1665,
                arrayOf<Class<*>>(
                    String::class.java,
                    ImageView::class.java,
                    Integer.TYPE,
                    Function0::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // One mutable slot that the finally block fills and the main-thread lambda later reads.
        val bitmapRef = Ref.ObjectRef<Bitmap?>()
        try {
            val imageFile = Glide
                .with(AppContext.appContextHolder.appContext)
                .asFile()
                .load(url)
                .submit()
                .get()
            bitmapRef.element = decodeBitmapIfFits(imageFile.toString())
        } catch (e: Exception) {
            // falls back to the placeholder below
        } finally {
            // Null here means the fetch threw, decodeBitmapIfFits judged the image too large, or
            // decoding gave nothing; the placeholder resource is decoded instead and
            // statisticsMethod is invoked.
            if (bitmapRef.element == null) {
                bitmapRef.element = BitmapFactory.decodeResource(imageView.resources, placeHolder)
                statisticsMethod.invoke()
            }
            // Posted from finally, so the view is updated on the main executor whether the load
            // succeeded or fell back.
            AppExecutors.instance.mainExecutor.execute { showBitmap(bitmapRef, placeHolder, imageView) }
        }
    }

    /**
     * Glide.with the application context ties this request to the application's lifecycle rather
     * than the view's. The already decoded bitmap is shown with memory and disk caching off, so it
     * is not stored a second time, and PREFER_RGB_565 matches the RGB_565 decode.
     */
    @JvmStatic
    private fun showBitmap(bitmapRef: Ref.ObjectRef<Bitmap?>, placeHolder: Int, imageView: ImageView) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(bitmapRef, placeHolder, imageView),
                null,
                changeQuickRedirect,
                true,
                1664,
                arrayOf<Class<*>>(
                    Ref.ObjectRef::class.java,
                    Integer.TYPE,
                    ImageView::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        Glide
            .with(AppContext.appContextHolder.appContext)
            .load(bitmapRef.element)
            .placeholder(placeHolder)
            .format(DecodeFormat.PREFER_RGB_565)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    /**
     * placeHolder defaults to 0 when the caller omits it.
     */
    @JvmStatic
    fun <T : ImageView> loadRoundedImage(imageView: T, url: String, radiusDp: Int, placeHolder: Int = 0) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    imageView,
                    url,
                    radiusDp,
                    placeHolder
                ), null, changeQuickRedirect, true, 1654,
                arrayOf<Class<*>>(
                    ImageView::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Integer.TYPE
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // RoundedCorners receives radiusDp converted to pixels.
        val options: RequestOptions = RequestOptions().transforms(RoundedCorners(DisplayUtil.dpToPx(imageView.context, radiusDp.toFloat())))
        // skipMemoryCache(false) keeps Glide's memory cache on for these requests, unlike
        // showBitmap.
        Glide.with(imageView).load(url).placeholder(placeHolder).apply(options).skipMemoryCache(false).into(imageView)
    }

    /**
     * Same as loadImage, but shows the placeholder resource while the URL loads.
     */
    @JvmStatic
    fun <T : ImageView> loadPlaceholderImage(imageView: T, url: String, placeholder: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    imageView,
                    url,
                    Integer.valueOf(placeholder)
                ), null, changeQuickRedirect, true, 1653,
                arrayOf<Class<*>>(ImageView::class.java, String::class.java, Integer.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        Glide.with(imageView).load(url).placeholder(placeholder).into(imageView)
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the size; the
     * RGB_565 cost is estimated at 2 bytes per pixel, and the full decode runs only when that
     * estimate is below the heap the runtime currently holds. Example: a 1000×800 image is
     * estimated at 1,600,000 bytes and decodes when totalMemory is 64 MB; an estimate at or above
     * totalMemory returns null, so the caller shows the placeholder.
     */
    private fun decodeBitmapIfFits(path: String): Bitmap? {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(path),
            this,
            changeQuickRedirect,
            false,
            1658,
            arrayOf(String::class.java),
            Bitmap::class.java
        )
        // A supported proxy result replaces the decode entirely and may itself be null.
        if (result.isSupported) {
            return result.result as Bitmap?
        }
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val realMemory = options.outWidth * options.outHeight * 2
        val totalMemory = Runtime.getRuntime().totalMemory()
        PayLogUtil.logDebug("realMemory：" + realMemory + "   totalMemory：" + totalMemory)
        if (realMemory >= totalMemory) {
            return null
        }
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Glide decodes the URL as a bitmap into a LoadTarget, and the request follows context's
     * lifecycle. On success the caller receives a bordered copy; on failure onLoadFailed is
     * invoked. Nothing is returned, and the callbacks run whenever Glide delivers.
     */
    fun loadBitmap(
        context: Context,
        url: String,
        onResourceReady: ((Bitmap) -> Unit),
        onLoadFailed: (() -> Unit)
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any>(
                    context,
                    url,
                    onResourceReady,
                    onLoadFailed
                ), this, changeQuickRedirect, false, 1659,
                arrayOf<Class<*>>(
                    Context::class.java,
                    String::class.java,
                    Function1::class.java,
                    Function0::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }
        Glide
            .with(context)
            .asBitmap()
            .load(url)
            .into(LoadTarget(onResourceReady, context, onLoadFailed))
    }

    /**
     * Returns a new bitmap that is borderSize larger on every side. A white rounded rectangle
     * fills the whole canvas and the source is drawn on top at offset borderSize, so a white frame
     * of that width surrounds it. Example: if borderDp converts to 6 px, a 100×60 source gives
     * 112×72, drawn from (6,6). The source is drawn unclipped, so its own corners stay square, and
     * the input bitmap is not modified.
     */
    fun withRoundedBorder(context: Context, bitmap: Bitmap, borderDp: Int = 2, cornerDp: Int = 8): Bitmap {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(
                context,
                bitmap,
                borderDp,
                cornerDp
            ), this, changeQuickRedirect, false, 1660,
            arrayOf<Class<*>>(
                Context::class.java,
                Bitmap::class.java,
                Integer.TYPE,
                Integer.TYPE
            ), Bitmap::class.java
        )
        if (result.isSupported) {
            return result.result as Bitmap
        }

        val borderSize = DisplayUtil.dpToPx(context, borderDp.toFloat())
        val cornerRadius = DisplayUtil.dpToPx(context, cornerDp.toFloat())

        val width = bitmap.width + borderSize * 2
        val height = bitmap.height + borderSize * 2

        // ARGB_8888 has an alpha channel, so the area outside the rounded rectangle stays
        // transparent.
        val borderedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(borderedBitmap)

        val path = Path().apply {
            addRoundRect(
                RectF(0f, 0f, borderedBitmap.width.toFloat(), borderedBitmap.height.toFloat()),
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                Path.Direction.CW
            )
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        // The white fill covers the full canvas inside the rounded outline, which forms the frame.
        canvas.drawPath(path, paint)

        // SRC_OVER draws the source over the white fill: opaque source pixels replace it, and
        // transparent ones let the white show through.
        paint.apply {
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
        canvas.drawBitmap(
            bitmap,
            borderSize.toFloat(),
            borderSize.toFloat(),
            paint
        )

        return borderedBitmap
    }

    /**
     * Hands results back through callbacks instead of a view. onResourceReady passes on a bordered
     * copy, and onLoadFailed reports failure after calling super.onLoadFailed.
     */
    class LoadTarget(
        private val resourceReady: ((Bitmap) -> Unit),
        private val context: Context,
        private val loadFailed: (() -> Unit)
    ) : CustomTarget<Bitmap>() {

        /**
         * Used by both overridden callbacks' PatchProxy checks, separately from ImageLoader's own
         * field.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            if (PatchProxy.proxy(
                    arrayOf<Any?>(
                        resource,
                        transition
                    ), this, changeQuickRedirect, false, 1667,
                    arrayOf<Class<*>>(Bitmap::class.java, Transition::class.java), Void.TYPE
                ).isSupported
            ) {
                return
            }
            // Uses the defaults borderDp 2 and cornerDp 8, so every bitmap from loadBitmap gets
            // the same frame.
            val withRoundedBorder = ImageLoader.withRoundedBorder(context, resource)
            resourceReady.invoke(withRoundedBorder)
        }

        /**
         * Nothing to release, because the target passes each bitmap on and keeps no reference to
         * it.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}
        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (PatchProxy.proxy(
                    arrayOf<Any?>(errorDrawable),
                    this,
                    changeQuickRedirect,
                    false,
                    1668,
                    arrayOf(Drawable::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            super.onLoadFailed(errorDrawable)
            loadFailed.invoke()
        }
    }
}
