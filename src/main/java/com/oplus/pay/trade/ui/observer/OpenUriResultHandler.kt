/*
 * Receives the outcome of trying one uri from a candidate list. On failure it asks the observer to
 * try the next uri. Once the list is exhausted it falls back to opening the intent's url query
 * parameter through observer.openSettings.
 */
package com.oplus.pay.trade.ui.observer

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil

internal class OpenUriResultHandler(
    private val index: Int,
    private val uris: List<String>,
    private val observer: CocoinRechargeObserver,
    private val activity: FragmentActivity,
    private val intent: Intent
) : (Boolean?) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(openResult: Boolean?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(openResult),
                this,
                changeQuickRedirect,
                false,
                18632,
                arrayOf<Class<*>>(Boolean::class.javaObjectType),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A true result means the uri opened and nothing more happens.
        if (openResult!!) {
            return
        }
        // Try the next candidate uri before falling back to the target url
        if (index < uris.size - 1) {
            observer.openUri(activity, uris, index + 1)
            return
        }
        PayLogUtil.logInfoWithTag("CocoinRechargeObserver", "failure to open uri")
        // Any exception thrown by the fallback is caught and logged instead of propagating.
        runCatching {
            val targetUrl: String? = intent.data?.getQueryParameter("url")
            PayLogUtil.logInfoWithTag("CocoinRechargeObserver", "targetUrl:$targetUrl")
            val countryCode: String = observer.getViewModel().getPayRequestData().value?.mCountryCode ?: ""
            observer.openSettings(targetUrl, activity, countryCode)
        }.onFailure {
            PayLogUtil.logErrorWithTag("CocoinRechargeObserver", it.message.toString())
        }
    }
}
