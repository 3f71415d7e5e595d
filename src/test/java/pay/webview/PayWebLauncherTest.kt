/*
 * Launches PayWebLauncher three times from one caller activity with a recording IWebCallBack. It
 * builds each started activity by hand to check which class opened, what URL its web view loaded
 * and which callback events arrived. The events list is shared by all three launches, so later
 * assertions include the earlier entries.
 */
package pay.webview

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.webview.IWebCallBack
import com.oplus.pay.webview.ui.OpenNewWebViewActivity
import com.oplus.pay.webview.ui.PostDataLoadWebViewActivity
import com.oplus.pay.webview.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/**
 * The cashier's web launcher opens a server page in WebViewActivity, which hands its events to the caller's
 * callback; with webViewType "2" in OpenNewWebViewActivity (pop-up windows), with "1" in PostDataLoadWebViewActivity.
 */
@RunWith(PayTestRunner::class)
class PayWebLauncherTest {

    @Test
    fun launcherOpensThePageAndReportsToTheCallback() {
        // AppContext is initialized with the application before any launch.
        AppContext.init(RuntimeEnvironment.getApplication())
        val events = mutableListOf<String>()
        val callBack = object : IWebCallBack {
            override fun onError(code: Int, message: String) { events += "error $code" }
            override fun intercept(activity: Activity, uri: Uri) = false
            override fun onBack(keyCode: Int): Boolean { events += "back $keyCode"; return true }
            override fun onActivityCreate() { events += "created" }
        }
        val url = PayServer.shared().baseUrl() + "/h5/sign.html"
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without web settings, the launcher starts WebViewActivity with the given URL.
        PayWebLauncher.create("jd").setUrl(url).setCallBack(callBack).build().launch(caller)

        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val fragment = controller.get().supportFragmentManager.fragments.single() as MelvoMexFragment
        assertEquals(url, shadowOf(fragment.getWebView(WebView::class.java)).lastLoadedUrl)
        // Back on WebViewActivity reports onBack with key code -2 after the created event. onBack
        // returns true here, and the activity is then finishing.
        controller.get().onBackPressed()
        assertEquals(listOf("created", "back -2"), events)
        assertTrue(controller.get().isFinishing)

        PayWebLauncher.create("m").setUrl(url).setWebSettings(PayMelvoMexSettings(webViewType = "2")).setCallBack(callBack).build().launch(caller)
        val open = Robolectric.buildActivity(OpenNewWebViewActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        // webViewType 2 opens OpenNewWebViewActivity, whose gash_webview loads the same URL.
        assertEquals(url, shadowOf(open.findViewById<WebView>(R.id.gash_webview)).lastLoadedUrl)
        // webViewType 1 with the two post parameters opens PostDataLoadWebViewActivity, which is
        // still open after setup.
        PayWebLauncher.create("p").setUrl(url).setWebSettings(PayMelvoMexSettings(webViewType = "1", postUrlParamOne = "$url?post=1", postUrlParamTwo = "a=1"))
            .setCallBack(callBack).build().launch(caller)
        val post = Robolectric.buildActivity(PostDataLoadWebViewActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        assertFalse(post.isFinishing)
        // Only one created event is added across the last two launches.
        assertEquals(listOf("created", "back -2", "created"), events)
    }
}
