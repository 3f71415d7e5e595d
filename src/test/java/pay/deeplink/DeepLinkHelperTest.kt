package pay.deeplink

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.oplus.pay.R
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.Link
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.ui.WebPageShowActivity
import com.platform.usercenter.proxy.entity.LinkDataAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer

/**
 * A marketing link to a web page (result page, coin banner): a host on the app's whitelist opens in
 * WebPageShowActivity at once; any other host first shows the risk dialog, and only "continue" opens it.
 */
@RunWith(PayTestRunner::class)
class DeepLinkHelperTest {

    /**
     * Wraps one URL as the only LinkDetail of a Link with track id t1.
     */
    private fun link(url: String) = Link(linkDetail = listOf(LinkDataAccount.LinkDetail().apply { linkUrl = url }), trackId = "t1")

    @Test
    fun whitelistedHostOpensAtOnceOthersAfterTheRiskDialog() {
        PayServer.shared()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        MarketingManager.openMarketingLink(caller, link("http://127.0.0.1:8080/event.html"), "t1", null)
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(WebPageShowActivity::class.java.name, intent?.component?.className)
        val page = Robolectric.buildActivity(WebPageShowActivity::class.java, intent).setup().get()
        // The web view is the first child of web_container, and the URL it last loaded is the link
        // unchanged.
        val web = page.findViewById<FrameLayout>(R.id.web_container).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:8080/event.html", shadowOf(web).lastLoadedUrl)

        MarketingManager.openMarketingLink(caller, link("https://pages.example.org/event.html"), "t1", null)
        // No activity starts before the user answers the dialog.
        assertNull(shadowOf(caller).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button is the continue choice. The click's work is posted, so the main
        // looper is idled before checking.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The opened intent carries the URL in its web_page_url extra.
        assertEquals("https://pages.example.org/event.html", shadowOf(caller).nextStartedActivity.getStringExtra("web_page_url"))
    }
}
