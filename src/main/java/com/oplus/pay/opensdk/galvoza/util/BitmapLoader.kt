/*
 * Loads an image from a URL into a Bitmap with Glide and reports the outcome through two plain
 * Kotlin callbacks. loadBitmap starts the request. BitmapTarget receives Glide's result and
 * forwards it to onResourceReady or onLoadFailed.
 */
package com.oplus.pay.opensdk.galvoza.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * Utility class used for loading Bitmaps via Glide
 */
object BitmapLoader {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * 通过 Glide 加载图片
     *
     * @param [context] 上下文。
     * @param [url] 图片地址。
     * @param [onResourceReady] 准备好图片的事件回调。
     * @param [onLoadFailed] 加载图片失败的回调。
     */
    fun loadBitmap(context: Context, url: String, onResourceReady: (Bitmap) -> Unit, onLoadFailed: () -> Unit) {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(context, url, onResourceReady, onLoadFailed), this, changeQuickRedirect, false, 7018, arrayOf<Class<*>>(Context::class.java, String::class.java, Function1::class.java, Function0::class.java), Void.TYPE)
        if (patchResult.isSupported) {
            return
        }
        // Glide.with(context) ties the request to that context's lifecycle. If an Activity is
        // destroyed first, the request is cleared and neither callback may be called.
        Glide.with(context).asBitmap().load(url).into(BitmapTarget(onResourceReady, onLoadFailed))
    }

    /**
     * [CustomTarget] implementation
     */
    private class BitmapTarget(
        private val readyCallback: (Bitmap) -> Unit,
        private val failedCallback: () -> Unit
    ) : CustomTarget<Bitmap>() {

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            if (PatchProxy.proxy(arrayOf<Any?>(resource, transition), this, changeQuickRedirect, false, 7019, arrayOf<Class<*>>(Bitmap::class.java, Transition::class.java), Void.TYPE).isSupported) {
                return
            }
            readyCallback(resource)
        }

        /**
         * failedCallback gets no details; errorDrawable only reaches the base class before the
         * caller is told.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (PatchProxy.proxy(arrayOf<Any?>(errorDrawable), this, changeQuickRedirect, false, 7020, arrayOf<Class<*>>(Drawable::class.java), Void.TYPE).isSupported) {
                return
            }
            super.onLoadFailed(errorDrawable)
            failedCallback()
        }

        /**
         * Empty because this target keeps no reference to the bitmap, so there is nothing to drop
         * when Glide clears the request.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }
}
