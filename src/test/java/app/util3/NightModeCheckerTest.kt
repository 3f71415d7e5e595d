/*
 * Checks NightModeChecker against the night and notnight resource qualifiers, and against a
 * configuration whose uiMode is 0.
 */
package app.util3

import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.annotation.Config

@RunWith(PayTestRunner::class)
class NightModeCheckerTest {
    /**
     * A getter, so each access fetches the application set up with the running test's qualifiers.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "night")
    fun nightQualifierIsNightMode() {
        assertTrue(NightModeChecker.isNightMode(context))
    }

    @Test
    @Config(qualifiers = "notnight")
    fun dayQualifierIsNotNightMode() {
        assertFalse(NightModeChecker.isNightMode(context))
        // uiMode 0 leaves the night bits at UI_MODE_NIGHT_UNDEFINED, which is expected to count as
        // not night.
        val undefined = Configuration(context.resources.configuration).apply { uiMode = 0 }
        assertFalse(NightModeChecker.isNightMode(context.createConfigurationContext(undefined)))
    }
}
