package com.oplus.pay.opensdk.web.ui

import android.content.Intent
import android.net.Uri
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The external browser returns from a web payment: the page to load is broadcast to the web
 * container and the screen closes.
 */
@RunWith(PayTestRunner::class)
class BrowserPayResultActivityTest {

    @Test
    fun returnFromBrowserBroadcastsThePageAndCloses() {
        val page = "http://localhost/pay/result?order=1"
        // Uri.encode escapes the page's own ? and = so the whole address stays one url parameter
        // value, and the test expects the decoded value back unchanged.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("payresult://back?url=" + Uri.encode(page)))
            .setClass(RuntimeEnvironment.getApplication(), BrowserPayResultActivity::class.java)
        val activity = Robolectric.buildActivity(BrowserPayResultActivity::class.java, intent).create().get()

        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .single { it.action == "nearme.action.load.url" }
        assertEquals(page, sent.getStringExtra("url"))
        assertTrue(activity.isFinishing)
    }
}
