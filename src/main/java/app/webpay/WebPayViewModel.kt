/*
 * Web payment screen state taken from the launching Intent's extras and exposed as LiveData. When
 * the screen comes from the pay entry, it looks up a cached PayWebLauncher.Builder. It then
 * forwards URL interception, activity creation, back presses and errors to that builder's
 * callback. loadIntent must run first: until it sets webHandler, every forwarding method does
 * nothing and returns its default.
 */
package app.webpay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cashier3.BuilderCache
import pay.webview.PayMelvoMexSettings
import pay.webview.PayWebLauncher

class WebPayViewModel : ViewModel() {

    val title = MutableLiveData<String>()
    val payUrl = MutableLiveData<String>()
    /**
     * Kept private because it is only used to build the BuilderCache key in loadIntent.
     */
    private val payTag = MutableLiveData<String>()
    val postPayUrl = MutableLiveData<String>()
    val postData = MutableLiveData<ByteArray>()
    val result = MutableLiveData<PayMelvoMexSettings>()
    val closeUrl = MutableLiveData<String>()

    var webHandler: PayWebLauncher.Builder? = null
        private set

    /**
     * With no extras, all LiveData fields keep their earlier values, while the cache lookup below
     * still runs.
     */
    fun loadIntent(intent: Intent,
        isFromPayEntry: Boolean) {

        val bundle = intent.extras
        if (bundle != null) {
            title.value = bundle.getString("title")
            payUrl.value = bundle.getString("payUrl")
            payTag.value = bundle.getString("pay_tag")
            postPayUrl.value = bundle.getString("web_post_data_payUrl")
            postData.value = bundle.getByteArray("web_payUrl_post_data")
            closeUrl.value = bundle.getString("key_close_webview_url")
        }
        if (isFromPayEntry) {
            // The key joins tag and URL with an underscore. For example, tag "a" and url "b" give
            // "a_b", and a missing value adds the text null.
            webHandler = BuilderCache.get(payTag.value + "_" + payUrl.value)
        }
        // result is only updated when the builder has web settings. Otherwise observers see no new
        // value.
        webHandler?.webSettings?.let {
            result.value = it
        }
    }

    fun interceptUrl(context: Activity, uri: Uri): Boolean {

        // True only when a callback exists and its intercept returns true. With no handler or
        // callback, the URL is not intercepted.
        return webHandler?.callBack?.get()?.intercept(context, uri) == true
    }

    fun notifyActivityCreated(): Unit? {

        return webHandler?.callBack?.get()?.onActivityCreate()
    }

    fun handleBack(keyCode: Int): Boolean {

        // Returns false when there is no handler or callback, so the caller keeps its own back
        // handling.
        return webHandler?.callBack?.get()?.onBack(keyCode)?:false
    }
    fun reportError(errorCode: Int, errorMessage: String) {

        webHandler?.callBack?.get()?.onError(errorCode, errorMessage)
    }

}
