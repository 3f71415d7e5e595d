/*
 * Opens an H5 link by passing the URL to the web container together with the business extension's
 * country code.
 */
package app.payment.link

import android.app.Activity
import app.holder.ActivityLinkOpener
import mq.WebViewContainerHelper
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.model.BizExt

/**
 * H5 URL跳转处理
 */
class H5UrlHandler(private val bizExt: BizExt?) : ActivityLinkOpener {
    
    override fun openLink(activity: Activity, url: String) {
        PayLogUtil.logDebug("paycontainer H5 url: $url ,bizExt $bizExt")

        // If bizExt or its country code is null, an empty string is passed instead.
        WebViewContainerHelper.openWebContainer(
            activity,
            bizExt?.countryCode ?: "",
            url,
            null
        )
    }
}
