/*
 * Saves a rendered view as a PNG in the shared Pictures directory and shares it. On Android Q and
 * later the image is written through MediaStore and its content Uri is returned. Older versions
 * write a file directly, broadcast a media scan and return null. shareImage rebuilds a
 * FileProvider Uri from the file name when given null, so the same fileName must be passed to both
 * calls. The share itself is an ACTION_SEND chooser that grants read access to the receiving app.
 */
package com.oplus.pay.channel.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.oplus.pay.basic.PayLogUtil
import theme.DarkModeHelper
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

object ViewImageHelper {

    private fun saveBitmapToMediaStore(activity: AppCompatActivity, bitmap: Bitmap, fileName: String): Uri? {
        val values = ContentValues().apply {
            // The extension is added here, so callers pass a bare file name.
            put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver: ContentResolver = activity.contentResolver
        // insert returns null on failure, and the null is passed back to the caller.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        uri?.let {
            // use closes the stream after compressing. The quality value has no effect on lossless
            // PNG.
            resolver.openOutputStream(it)?.use { outputStream: OutputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
        }

        return uri
    }

    /**
     * FileOutputStream replaces an existing file of the same name. The broadcast then asks the
     * media scanner to index the new file.
     */
    private fun saveBitmapToFile(activity: AppCompatActivity, bitmap: Bitmap, fileName: String) {
        val picturesDir: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
        val file = File(picturesDir, "$fileName.png")
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.flush()
        }
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = Uri.fromFile(file)
        activity.sendBroadcast(mediaScanIntent)
    }

    fun saveViewAsImage(activity: AppCompatActivity, view: View, fileName: String): Uri? {
        // Uses the view's current size, so the view must already be laid out, since a zero width
        // or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // 适配夜间模式下保存的二维码图片背景色
        if (DarkModeHelper.isNightMode(activity)) {
            // The background is filled first so that transparent parts of the view are not saved
            // as transparent pixels.
            canvas.drawColor(Color.BLACK)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveBitmapToMediaStore(activity, bitmap, fileName)
        } else {
            saveBitmapToFile(activity, bitmap, fileName)
            return null
        }
    }

    fun shareImage(activity: AppCompatActivity, fileName: String, uri: Uri?) {
        var contentUri = uri
        // A null Uri means the pre-Q file path was used, so the Uri is rebuilt from the same
        // Pictures file.
        if (contentUri == null) {
            try {
                val picturesDir: File =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val qrCodeFile = File(picturesDir, "$fileName.png")
                // getUriForFile throws when the file is outside the provider's configured paths.
                // The error is logged and nothing is shared.
                contentUri = FileProvider.getUriForFile(
                    activity,
                    activity.applicationContext.packageName + ".opluspay.fileprovider",
                    qrCodeFile
                )
            } catch (e: Exception) {
                PayLogUtil.logErrorWithTag("ViewImageHelper", "shareImage getUriForFile error")
                return
            }
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/png"
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // Without this flag the receiving app could not read the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(shareIntent, "Share image using"))
    }
}
