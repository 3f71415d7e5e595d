/*
 * Lets web pages shown in a FenneVexFragment open the system file chooser. onShowFileChooser wraps
 * the page's content-selection intent in a chooser, together with initial intents from
 * FileChooserUtils, and starts it through the fragment. FileChooserResultListener later turns the
 * activity result into the Uri array handed back to the WebView. The listener keeps the
 * FileChooserIntents so it can read the capture Uri after the chooser returns, and it checks every
 * Uri with UriPermissionChecker.isRestricted before passing it on.
 */
package com.heytap.webpro.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import com.heytap.webpro.jsapi.ActivityResultListener

import filechooser.FileChooserIntents
import filechooser.FileChooserUtils
import filechooser.UriPermissionChecker

/**
 * 在 WebChromeClient 中实现文件选择
 */
open class FileChooserChromeClient(var fragment: FenneVexFragment) : WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val activity = fragment.activity ?: return true
        val contentSelectionIntent = fileChooserParams.createIntent().apply {
            // Multiple selection is allowed only when the page asked for MODE_OPEN_MULTIPLE.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
        }
        val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        }

        val intents = FileChooserUtils.createIntents(activity, fileChooserParams.acceptTypes, fileChooserParams.isCaptureEnabled)
        // The chooser lists these extra intents alongside the content picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.initialIntents())

        // 开始让用户选择媒体内容
        fragment.startActivityForResult(
            chooserIntent, FILE_CHOOSER, FileChooserResultListener(
                activity, intents, this, fileChooserParams, filePathCallback
            )
        )
        return true // 返回值为 true 时不再默认调用其他方式处理
    }

    private class FileChooserResultListener(
        private val activity: FragmentActivity,
        private val intents: FileChooserIntents,
        chromeClient: FileChooserChromeClient,
        params: FileChooserParams,
        private val callback: ValueCallback<Array<Uri>>
    ) : ActivityResultListener {

        override fun onActivityResult(resultCode: Int, data: Intent?) {
            if (resultCode == Activity.RESULT_OK) {
                // A single data Uri takes precedence, and clipData is read only when that Uri is
                // absent. Either branch answers the callback and leaves result non-null, so the
                // capture path below is skipped. A restricted single Uri is answered with null.
                var result: Any? = data?.data?.also { uri ->
                    if (UriPermissionChecker.isRestricted(activity, uri)) {
                        callback.onReceiveValue(null)
                    } else {
                        callback.onReceiveValue(arrayOf(uri))
                    }
                }
                    ?: data?.clipData?.also { clipData ->
                        val uris = arrayListOf<Uri>()
                        for (i in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(i)
                            // Restricted items are dropped instead of failing the whole pick. For
                            // example, three items with one restricted deliver an array of two,
                            // and if all are restricted an empty array is delivered.
                            if (!UriPermissionChecker.isRestricted(activity, item.uri)) {
                                uris.add(item.uri)
                            }
                        }
                        callback.onReceiveValue(uris.toTypedArray())
                    }

                // When the result carried neither data nor clipData, the prepared capture Uri is
                // delivered if isCaptureUri accepts it and it is not restricted; otherwise null is
                // delivered.
                if (result == null) {
                    val captureUri = intents.captureUri()
                    if (captureUri != null) {
                        if (FileChooserUtils.isCaptureUri(activity, captureUri)) {
                            if (UriPermissionChecker.isRestricted(activity, captureUri)) {
                                callback.onReceiveValue(null)
                            } else {
                                callback.onReceiveValue(arrayOf(captureUri))
                            }
                        } else {
                            callback.onReceiveValue(null)
                        }
                    }
                    result = captureUri
                }

                // Neither the returned data nor a capture Uri was available, so the page still
                // gets an answer of null.
                if (result == null) {
                    callback.onReceiveValue(null)
                }
            } else {
                // On cancel or failure, any prepared capture Uri is deleted through the content
                // resolver before null is delivered.
                intents.captureUri()?.let { uri ->
                    activity.contentResolver.delete(uri, null, null)
                }
                callback.onReceiveValue(null)
            }
        }

    }

    companion object {
        /**
         * Request code passed with the chooser intent to the fragment's startActivityForResult.
         */
        private const val FILE_CHOOSER = 0xFFE1
    }
}
