/*
 * Connects WebView page events to the hosting MelvoMexFragment. File-picker requests become
 * chooser activities, and their results pass through UriValidator before they reach the page's
 * callback. JavaScript alert, confirm, prompt and beforeunload requests become dialogs, and
 * progress, title and icon updates go to the fragment. Each picker launch hands a lambda to the
 * fragment's startActivityForResult, so the result handler keeps that launch's callback and
 * IntentData. Every JS dialog is shown through showWithCancelOnDestroy, which links its pending
 * JsResult to the fragment lifecycle until the dialog is dismissed.
 */
package com.heytap.webview.extension.fragment

import android.annotation.TargetApi
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.coui.appcompat.edittext.COUIEditText
import com.oplus.pay.R
import app.webview2.WebRuntime
import t3.b_2
import melvomex.FileChooserHelper
import melvomex.IntentData
import melvomex.UriValidator

/**
 * The class is open, and subclasses reach the fragment through melvoMexFragment because the
 * constructor property is private.
 */
open class WebChromeClient(private val fragment: MelvoMexFragment) : android.webkit.WebChromeClient() {
    protected val melvoMexFragment: MelvoMexFragment
        protected get() = fragment

    // Cancels the pending JS result if the fragment is destroyed while the dialog is still showing
    private fun showWithCancelOnDestroy(dialog: AppCompatDialog, result: JsResult) {
        // The observer is added on each show and removed on dismiss. A dialog closed normally
        // therefore leaves nothing behind that could cancel a result it already settled; only a
        // fragment destroyed while the dialog is open reaches result.cancel().
        val observer: LifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                result.cancel()
            }
        }
        fragment.addLifecycleObserver(observer)
        dialog.setOnDismissListener { _ -> fragment.removeLifecycleObserver(observer) }
        dialog.show()
    }

    @TargetApi(21)
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri?>?>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        // Returning true tells WebView that this client will call filePathCallback itself, so the
        // branch without an activity answers null at once instead of leaving the page's file input
        // waiting.
        val activity = melvoMexFragment.activity
        if (activity != null) {
            val intent = fileChooserParams.createIntent()
            // A multi-select input sets EXTRA_ALLOW_MULTIPLE, so pickers that honour it may return
            // several items as ClipData, which handleFileChooserResult reads.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
            val titleIntent = Intent(Intent.ACTION_CHOOSER)
            titleIntent.putExtra(Intent.EXTRA_INTENT, intent)
            val acceptTypes = fileChooserParams.acceptTypes
            // The extra intents built from the accept types and the capture flag are listed next
            // to the content picker in the chooser. The returned IntentData, including any
            // prepared output uri, is kept for the result handler.
            val intentInfo = FileChooserHelper.createIntentData(activity!!, acceptTypes, fileChooserParams.isCaptureEnabled)
            titleIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentInfo.intents)
            // The lambda captures this request's filePathCallback and intentInfo, so each launch
            // is answered with its own data.
            melvoMexFragment.startActivityForResult(
                titleIntent,
                REQUEST_CODE_FILE_CHOOSER
            ) { resultCode, data -> handleFileChooserResult(intentInfo, filePathCallback, activity!!, resultCode, data) }
        } else {
            filePathCallback.onReceiveValue(null)
        }
        return true
    }

    @Keep
    fun openFileChooser(uploadFile: ValueCallback<Uri?>, acceptType: String, capture: String) {
        val activity = melvoMexFragment.activity
        if (activity != null) {
            val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentIntent.setType(acceptType)
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
            val chooserIntent = Intent.createChooser(contentIntent, melvoMexFragment.getString(R.string.js_file_chooser_title))
            melvoMexFragment.startActivityForResult(
                chooserIntent,
                REQUEST_CODE_FILE_CHOOSER
            ) { resultCode, data -> handleOpenFileResult(activity!!, uploadFile, resultCode, data) }
        }
    }

    private fun handleFileChooserResult(
        intentInfo: IntentData,
        filePathCallback: ValueCallback<Array<Uri?>?>,
        activity: FragmentActivity,
        resultCode: Int,
        data: Intent?,
    ) {
        if (resultCode != Activity.RESULT_OK) {
            // Nothing was picked: remove the prepared output uri
            val captureUri = intentInfo.uri
            if (captureUri != null) {
                activity.contentResolver.delete(captureUri, null, null)
            }
            // Even on cancel the page still gets null, which releases its pending file input.
            filePathCallback.onReceiveValue(null)
            return
        }
        // Three sources are tried in order: the single data uri, then the ClipData items, then the
        // prepared output uri. Exactly one of these paths calls onReceiveValue.
        var uris: Array<Uri?>
        var data_dataString: Uri? = null
        var clipData: ClipData? = null
        val captureUri: Uri?
        if (data != null) {
            data_dataString = data.data
        }
        if (data_dataString != null) {
            // One invalid single uri rejects the whole pick with null and does not fall back to
            // the prepared uri.
            if (UriValidator.isInvalidUri(activity, data_dataString)) {
                filePathCallback.onReceiveValue(null)
                return
            }
            uris = arrayOf(data_dataString)
            filePathCallback.onReceiveValue(uris)
        }
        if (data_dataString == null && data != null) {
            clipData = data.clipData
            if (clipData != null) {
                val resultList = ArrayList<Uri?>()
                val clipDataSize = clipData.itemCount
                var i = 0
                while (i < clipDataSize) {
                    // Invalid items are dropped one at a time. For example, three items with the
                    // middle one invalid give a two-element array, and if every item is invalid
                    // the page gets an empty array rather than null.
                    if (!UriValidator.isInvalidUri(activity, clipData.getItemAt(i).uri)) {
                        val clipDataItemUri = clipData.getItemAt(i).uri
                        resultList.add(clipDataItemUri)
                    }
                    i++
                }
                uris = resultList.toTypedArray()
                filePathCallback.onReceiveValue(uris)
            }
        }
        // No picked data: fall back to the prepared output uri
        if (data_dataString == null && clipData == null) {
            captureUri = intentInfo.uri
            if (captureUri != null) {
                // The prepared uri is returned only when FileChooserHelper reports it as local and
                // UriValidator accepts it. For example, an app that returns RESULT_OK with no data
                // at all ends up here.
                if (FileChooserHelper.isLocalUri(activity, captureUri)) {
                    if (UriValidator.isInvalidUri(activity, captureUri)) {
                        filePathCallback.onReceiveValue(null)
                    } else {
                        uris = arrayOf(captureUri)
                        filePathCallback.onReceiveValue(uris)
                    }
                } else {
                    filePathCallback.onReceiveValue(null)
                }
            } else {
                filePathCallback.onReceiveValue(null)
            }
        }
    }

    private fun handleOpenFileResult(
        activity: FragmentActivity,
        uploadFile: ValueCallback<Uri?>,
        resultCode: Int,
        data: Intent?,
    ) {
        // This single-uri path answers null for any result other than RESULT_OK and sends no
        // cleanup request.
        if (resultCode != Activity.RESULT_OK) {
            uploadFile.onReceiveValue(null)
            return
        }
        val uri = data?.data
        if (UriValidator.isInvalidUri(activity, uri)) {
            uploadFile.onReceiveValue(null)
        } else {
            // The value passed is the same uri that was just validated.
            uploadFile.onReceiveValue(data?.data)
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Returning false leaves the message unhandled, so WebView may still apply its default
        // console logging.
        WebRuntime.consoleMessageDispatcher.dispatch(consoleMessage)
        return false
    }

    override fun onJsAlert(webView: WebView, url: String, message: String, result: JsResult): Boolean {
        // Both lambdas given to the builder call confirm, so the page's alert() resumes however
        // the dialog ends. Returning true tells WebView that this client settles the JsResult.
        val builder: b_2 = b_2(webView.context)
        val dialog: AlertDialog = builder
            .o0(R.string.on_js_dialog_alert_title)
            .f0(message)
            .p(
                R.string.alert_dialog_ok
            ) { dialog, which ->
                result.confirm()
                dialog.dismiss()
            }
            .n {
                result.confirm()
            }
            .a()
        showWithCancelOnDestroy(dialog, result)
        return true
    }

    override fun onJsConfirm(webView: WebView, url: String, message: String, result: JsResult): Boolean {
        val builder: b_2 = b_2(webView.context)
        // Only the OK lambda confirms, and the other two cancel, so the page's confirm() returns
        // true only through the OK action.
        val dialog: AlertDialog = builder
            .o0(R.string.on_js_dialog_confirm_title)
            .f0(message)
            .p(
                R.string.alert_dialog_ok
            ) { dialog, which ->
                result.confirm()
                dialog.dismiss()
            }
            .j(
                R.string.alert_dialog_cancel
            ) { dialog, which ->
                result.cancel()
                dialog.dismiss()
            }
            .n { result.cancel() }
            .a()
        showWithCancelOnDestroy(dialog, result)
        return true
    }

    override fun onJsPrompt(webView: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
        val contentView: View = View.inflate(webView.context, R.layout.dialog_edit_js_prompt_layout, null)
        val editText = contentView.findViewById<COUIEditText>(R.id.js_prompt_edit_text)
        // The default value is shown as a hint, not as prefilled text, which is why an empty field
        // is replaced by the default on OK.
        editText.setHint(defaultValue)
        val builder: b_2 = b_2(webView.context)
        val dialog: AlertDialog = builder
            .o0(R.string.on_js_dialog_prompt_title)
            .f0(message)
            .v(contentView)
            .p(
                R.string.alert_dialog_ok
            ) { dialog, which ->
                val input = editText.getText().toString()
                // For example, with defaultValue "abc" and a blank field, prompt() returns "abc";
                // with input "x", it returns "x".
                result.confirm(if (!TextUtils.isEmpty(input)) input else defaultValue)
                dialog.dismiss()
            }
            .j(
                R.string.alert_dialog_cancel
            ) { dialog, which ->
                result.cancel()
                dialog.dismiss()
            }
            .n { result.cancel() }
            .a()
        showWithCancelOnDestroy(dialog, result)
        return true
    }

    override fun onJsBeforeUnload(webView: WebView, url: String, message: String, result: JsResult): Boolean {
        // Confirming the result lets the page navigate away, and every cancel path keeps the user
        // on the page.
        val builder: b_2 = b_2(webView.context)
        val dialog: AlertDialog = builder
            .o0(R.string.on_js_dialog_before_js_unload_title)
            .f0(message)
            .p(
                R.string.alert_dialog_ok
            ) { dialog, which ->
                result.confirm()
                dialog.dismiss()
            }
            .j(
                R.string.alert_dialog_cancel
            ) { dialog, which ->
                result.cancel()
                dialog.dismiss()
            }
            .n { result.cancel() }
            .a()
        showWithCancelOnDestroy(dialog, result)
        return true
    }

    override fun onProgressChanged(webView: WebView, newProgress: Int) {
        // Progress, title and icon updates go straight to the fragment without any change.
        fragment.onProgressChanged(newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        fragment.onReceivedTitle(title)
    }

    override fun onReceivedIcon(view: WebView, bitmap: Bitmap?) {
        fragment.onReceivedIcon(bitmap)
    }

    companion object {
        /**
         * Both pickers share this code. The lambda given with each launch, not the code itself,
         * decides which handler runs.
         */
        const val REQUEST_CODE_FILE_CHOOSER = 0xFFE1
    }
}
