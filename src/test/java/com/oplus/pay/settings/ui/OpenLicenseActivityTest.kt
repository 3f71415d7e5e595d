/*
 * Launches OpenLicenseActivity with a settings extra, waits until its licence TextView holds text,
 * and compares that text with the raw licence resource read straight from the app's resources. It
 * also checks the action bar title against the open_license string.
 */
package com.oplus.pay.settings.ui

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings' open-source licences entry opens a screen that shows the shipped licence text. */
@RunWith(PayTestRunner::class)
class OpenLicenseActivityTest {

    @Test
    fun showsTheShippedLicenceText() {
        val app = RuntimeEnvironment.getApplication()
        // The extra carries caller ids and a BizExt with country CN, and it is passed under the
        // "settings_extra" key the activity reads.
        val extra = SettingsExtra("app1", "com.example.caller", "ATLAS", BizExt("CN", "partner1", "order1", "FULL"))
        val intent = Intent(app, OpenLicenseActivity::class.java).putExtra("settings_extra", extra)
        val activity = Robolectric.buildActivity(OpenLicenseActivity::class.java, intent).setup().get()
        val text = activity.findViewById<TextView>(R.id.tvOpenLicense)
        val end = System.currentTimeMillis() + 10_000
        // While the text is still empty, the loop idles the main looper every 10 ms for up to 10
        // seconds, so text set by posted work is seen. If the text never fills, the equality
        // assertion below fails rather than the loop.
        while (text.text.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The expected text is the shipped file itself, so editing the licence resource needs no
        // change here; the startsWith check only guards against reading an empty or wrong file.
        val shipped = app.resources.openRawResource(R.raw.opay_ft_settings_open_license).bufferedReader().use { it.readText() }
        assertEquals(shipped, text.text.toString())
        assertTrue(shipped.startsWith("Open-source software"))
        assertEquals(app.getString(R.string.open_license), activity.supportActionBar!!.title)
    }
}
