/*
 * Registers a URL for PRIVACY_POLICY with ConfigEndpoints, opens PrivacyTermActivity from a plain
 * activity with country CN, and lays out its term list. Rows are clicked through the local click
 * helper, which waits for the application to start an activity. Row 0 must open a web activity
 * whose WebContainerFragment loaded the URL with {0} filled in, and row 1 must start nothing
 * within 3 seconds.
 */
package com.oplus.pay.settings.ui

import android.os.Bundle
import android.os.Looper
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.oplus.web.container.webview.core.WebContainerFragment
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.ConfigEndpoints
import payserver.PayServer

/**
 * The settings' privacy terms list; a term opens the page the server's protocol config names (its {0} the
 * device language) in the web container; a term the server names no page for opens nothing.
 */
@RunWith(PayTestRunner::class)
class PrivacyTermActivityTest {

    @Test
    fun aTermOpensItsProtocolPage() {
        val app = RuntimeEnvironment.getApplication()
        // The URL keeps its {0} placeholder. The assertion checks only the prefix before it and
        // that no "{0}" is left, so any device language passes.
        val url = PayServer.shared().baseUrl() + "/protocol/privacy/{0}.html"
        ConfigEndpoints.protocol("PRIVACY_POLICY", url)
        val settings = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyTermActivity.start(settings, Bundle().apply { putString("key_countryCode", "CN") })
        val terms = Robolectric.buildActivity(PrivacyTermActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = terms.findViewById<RecyclerView>(R.id.privacy_list)
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // click advances the looper clock one second before clicking, then polls the application's
        // started activities in 100 ms clock steps until one appears or waitMs of wall time pass,
        // returning null on timeout. Each nextStartedActivity read takes the intent off the queue.
        fun click(row: Int, waitMs: Long): android.content.Intent? {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            val end = System.currentTimeMillis() + waitMs
            var started: android.content.Intent? = null
            while (started == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                started = shadowOf(app).nextStartedActivity
            }
            return started
        }
        val page = click(0, 10_000)!!
        @Suppress("UNCHECKED_CAST")
        val web = Robolectric.buildActivity(Class.forName(page.component!!.className) as Class<FragmentActivity>, page).setup().get()
        // single() fails unless the web activity holds exactly one fragment, and the cast fails if
        // that fragment is not a WebContainerFragment.
        val fragment = web.supportFragmentManager.fragments.single() as WebContainerFragment
        val loaded = shadowOf(fragment.webView!!).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith(url.substringBefore("{0}")) && !loaded.contains("{0}"))
        // The second term has no page configured, so a 3 second wait with nothing started gives
        // null.
        assertNull(click(1, 3_000))
    }
}
