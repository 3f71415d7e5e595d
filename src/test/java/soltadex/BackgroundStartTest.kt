/*
 * Runs PayInitializer's consented start under Robolectric with the pay.server.url system property
 * cleared. It then checks that a tracked event is recorded and that a cloud config refresh leaves
 * a local version and config behind.
 */
package soltadex

import android.provider.Settings
import com.oplus.nearx.track.TrackApi
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.cloud.CloudConfigHelper
import com.oplus.pay.test.PayTestRunner
import net.evlato.TrackApiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** With consent the start's tracking step starts the tracker, and the cloud configs come from the shipped defaults, with no server. */
@RunWith(PayTestRunner::class)
class BackgroundStartTest {

    @Test
    fun trackingAndCloudConfigRunWithoutNetwork() {
        val app = RuntimeEnvironment.getApplication()
        // clearProperty returns the old value, or null if none was set, and the finally block
        // restores only a non-null value.
        val server = System.clearProperty("pay.server.url")
        try {
            Settings.Secure.putInt(app.contentResolver, "pay_enhance_service", 1)
            PayInitializer.initCta(app)
            assertNotNull(TrackApi.config)
            TrackApiHelper.track("pay", "start", emptyMap())
            assertTrue(TrackApi.i(20151L).recorded().any { it.optString("eventId") == "start" })

            ConfigHelper.updateCloudConfig(false, null)
            val end = System.currentTimeMillis() + 10_000
            // The loop allows for an update that finishes on another thread: it polls every 20 ms
            // for up to 10 s, and if the version is still null the !! below throws.
            while (CloudConfigHelper.getLocalCloudConfigVersion() == null && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals("YOUR_PRODUCT_ID", CloudConfigHelper.getLocalCloudConfigVersion()!!.first)
            assertNotNull(ConfigHelper.getCloudConfig())
        } finally {
            server?.let { System.setProperty("pay.server.url", it) }
        }
    }
}
