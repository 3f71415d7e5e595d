/*
 * Checks CacheManager with the app context set to the Robolectric application. Caches fetched by
 * the same name are one instance, and a value put in one is read back by a fresh manager. After
 * trimMemory at the background level, the same name gives a new instance. The context in place
 * before the test is put back afterwards.
 */
package app.cache3

import android.content.ComponentCallbacks2
import com.nearme.common.util.AppContextUtil
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(PayTestRunner::class)
class CacheManagerTest {
    /**
     * Read when the test class is built, before the test calls init, so restoreAppContext can put
     * it back.
     */
    private val before = AppContextUtil.getAppContext()

    @After
    fun restoreAppContext() = AppContextUtil::class.java.getDeclaredField("appContext").run { isAccessible = true; set(null, before) }

    @Test
    fun categoryCachesAreSharedKeptOnDiskAndDroppedInBackground() {
        AppContextUtil.init(RuntimeEnvironment.getApplication())
        val manager = CacheManager()
        val dns = manager.getCache("dns")
        assertSame(dns, manager.getCache("dns"))
        assertNotSame(dns, manager.getCache("other"))
        assertNull(manager.obtainSizedCache("", 0, 0))

        dns.put("host", "10.0.0.1")
        assertEquals("10.0.0.1", dns.get<String, String>("host"))
        // A new manager reads the value, so the entry outlives the instance that stored it.
        assertEquals("10.0.0.1", CacheManager().getCache("dns").get<String, String>("host"))
        assertNull(manager.getCache("other").get<String, String>("host"))

        manager.trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        assertNotSame(dns, manager.getCache("dns"))
    }
}
