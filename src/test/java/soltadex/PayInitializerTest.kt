/*
 * Two tests of PayInitializer. The first checks that initMmkv moves the pay_setting preferences
 * into the CacheHelper store only once. The second checks that initPaymentSdk turns PayLogUtil
 * logging on only after the consent setting is written.
 */
package soltadex

import android.content.Context
import android.provider.Settings
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import pay.storage.CacheHelper

@RunWith(PayTestRunner::class)
class PayInitializerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun preferenceMoveRunsOnce() {
        val cache = CacheHelper.open()
        // With migrateData set to false, the first initMmkv call below moves the old values.
        cache.putBoolean("migrateData", false)
        val old = app.getSharedPreferences("pay_setting", Context.MODE_PRIVATE)
        old.edit().putString("k", "v1").commit()
        PayInitializer.initMmkv(app)
        assertEquals("v1", cache.getString("k", null))
        assertEquals(null, old.getString("k", null))
        // After the first move, v2 stays in pay_setting while the cache keeps v1, which shows that
        // the second initMmkv call moves nothing.
        old.edit().putString("k", "v2").commit()
        PayInitializer.initMmkv(app)
        assertEquals("v1", cache.getString("k", null))
        assertEquals("v2", old.getString("k", null))
    }

    @Test
    fun logListenerIsBoundOnlyWithConsentInChina() {
        // The cloud config's log-to-file switch, as CloudConfigHelper stores it.
        CacheHelper.open().putBoolean("is_log_to_file", true)
        // Starting with logging off means the first check sees only what initPaymentSdk does
        // without consent.
        PayLogUtil.init(app, false, null)
        PayInitializer.initPaymentSdk(app)
        assertEquals(false, PayLogUtil.isEnabled())
        Settings.Secure.putInt(app.contentResolver, "pay_enhance_service", 1)
        PayInitializer.initPaymentSdk(app)
        assertEquals(true, PayLogUtil.isEnabled())
        // This resets PayLogUtil so that the enabled state does not carry into other tests.
        PayLogUtil.init(app, false, null)
    }
}
