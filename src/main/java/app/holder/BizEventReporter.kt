package app.holder

import android.app.Activity
import com.oplus.pay.marketing.model.response.Link
import org.greenrobot.eventbus.EventBus
import pay.deeplink.DeepLinkHelper

/**
 * Business events: a jump link that a page reports is opened through the deep-link helper; other
 * events go to the app's event bus.
 */
object BizEventReporter {

    fun report(activity: Activity, link: Link) {
        DeepLinkHelper.openDeepLink(activity, link, link.trackId, null)
    }

    fun openLink(activity: Activity, link: Link) {
        report(activity, link)
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
