/*
 * Handles a tap on a coin banner link. It tags the link's first url with the banner's payment code
 * and the coin-marketing sign entrance type, then opens the link through MarketingManager. Last,
 * it reports the click to the view model with the process token, track id and final url.
 */
package com.oplus.pay.trade.ui.observer

import androidx.appcompat.app.AppCompatActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.biz.SignEntrance
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.CoinBannerInfo
import com.oplus.pay.marketing.model.response.Link

internal class CoinBannerClickHandler(private val observer: CocoinRechargeObserver) :
    (CoinBannerInfo, Link) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(info: CoinBannerInfo, link: Link) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(info, link),
                this,
                changeQuickRedirect,
                false,
                18588,
                arrayOf<Class<*>>(CoinBannerInfo::class.java, Link::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        val activity: AppCompatActivity? = observer.activityRef.get()
        // When the activity is gone the tap is dropped entirely, including the click report.
        if (activity != null) {
            // Only the first link detail is read and rewritten. An empty linkDetail list is left
            // as it is and tracked with "".
            val linkUrl = link.linkDetail.getOrNull(0)?.linkUrl
            // Attach the payment code and sign entrance type unless the link already carries the payment code
            if (linkUrl != null && !linkUrl.contains("key_payment_code")) {
                // Example: page?a=1 becomes page?a=1&key_payment_code=P&key_type=T, while page
                // becomes page?key_payment_code=P&key_type=T.
                val newUrl = linkUrl + (if (linkUrl.contains("?")) "&" else "?") + "key_payment_code=" + info.paymentCode + "&key_type=" +
                        SignEntrance.COIN_MARKETING.type
                // The link object is rewritten in place, so both openMarketingLink and the report
                // below see the new url.
                link.linkDetail[0].linkUrl = newUrl
            }
            MarketingManager.openMarketingLink(activity, link,
                info.trackId ?: "", null)
            observer.getViewModel().reportKebiRechargeBannerClick(
                observer.getViewModel().getPayRequestData().value?.processToken ?: "",
                info.trackId ?: "",
                link.linkDetail.getOrNull(0)?.linkUrl ?: ""
            )
        }
    }
}
