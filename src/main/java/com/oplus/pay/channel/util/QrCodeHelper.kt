/*
 * Builds a QR code bitmap with a logo in its center. The content is encoded as UTF-8 with no
 * margin and the highest error correction level, which gives the code the most tolerance for the
 * area the logo covers. The matrix becomes a black-and-white bitmap, and the logo is then loaded
 * from a URL through ImageLoader. Only after the logo loads is the combined image passed to
 * callbackFunc. Both encoding errors and logo load failures end in onLoadFailed, so a QR without
 * its logo is never delivered.
 */
package com.oplus.pay.channel.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.ImageLoader
import java.util.Hashtable

object QrCodeHelper {

    /**
     * The logo is scaled to one fifth of each side and centered. For example, a 500x500 code gets
     * a 100x100 logo drawn at (200, 200).
     */
    private fun drawLogo(bitmap: Bitmap, logoBitmap: Bitmap): Bitmap {
        val combineBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val canvas = Canvas(combineBitmap)

        val scaledLogoBitmap = Bitmap.createScaledBitmap(
            logoBitmap,
            bitmap.width / 5,
            bitmap.height / 5,
            false
        )
        val left = (bitmap.width - scaledLogoBitmap.width) / 2
        val top = (bitmap.height - scaledLogoBitmap.height) / 2

        // The code is drawn first, so the logo overlays its center.
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.drawBitmap(scaledLogoBitmap, left.toFloat(), top.toFloat(), null)

        return combineBitmap
    }

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val colors = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // The index is row-major. Set modules become opaque black (0xFF000000) and unset
                // ones opaque white (0xFFFFFFFF).
                colors[y * width + x] =
                    if (matrix.get(x, y)) -0x1000000 else -0x1
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(colors, 0, width, 0, 0, width, height)
        return bitmap
    }

    fun generateQRCodeWithLogo(
        context: Context,
        content: String,
        logoUrl: String,
        width: Int,
        height: Int,
        callbackFunc: (qrBitmap: Bitmap) -> Unit,
        onLoadFailed: () -> Unit,
    ) {
        try {
            val map =
                Hashtable<EncodeHintType, Any>().apply {
                    this[EncodeHintType.CHARACTER_SET] = "UTF-8"
                    this[EncodeHintType.MARGIN] = 0
                    this[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                }

            // The writer scales the matrix up to the requested width and height.
            val bitMatrix = MultiFormatWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                height,
                map,
            )
            val bitmap = toBitmap(bitMatrix)

            // The QR bitmap is built before the logo loads and is reused in the success callback.
            ImageLoader.loadBitmap(
                context,
                logoUrl,
                { logoBitmap: Bitmap ->
                    val combineBitmap = drawLogo(bitmap, logoBitmap)
                    callbackFunc(combineBitmap)
                },
                onLoadFailed,
            )
        } catch (e: Throwable) {
            // Encoding errors are logged and reported through the failure callback.
            PayLogUtil.logErrorWithTag("QrCodeHelper", "generateQRCodeWithLogo fail:${e.message}")
            onLoadFailed()
        }
    }
}
