/*
 * Calls HotFixManager.initHotFix with a callback that records each stage as a string. It checks
 * which stages are reported before the call returns, whether the manager then reports ready, and
 * that AuthService's singleton holds a dispatch manager afterward.
 */
package hotfix.manager

import auth.AuthService
import com.oplus.pay.test.PayTestRunner
import hotfixcallback.HotFixCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Hotfix: the app's start asks the /HotFix/main provider, which registers the patch SDK; its dispatcher starts. */
@RunWith(PayTestRunner::class)
class HotFixManagerTest {

    @Test
    fun initHotFixStartsThePatchDispatcher() {
        val stages = mutableListOf<String>()
        HotFixManager.initHotFix(RuntimeEnvironment.getApplication(), object : HotFixCallback {
            override fun onInitStatus(status: Boolean) { stages += "init:$status" }
            override fun onDownloadStatus(status: Boolean) { stages += "download:$status" }
            override fun onLoadStatus(status: Boolean) { stages += "load:$status" }
        })
        // Only the init stage fires, with true, before initHotFix returns; the download and load
        // callbacks report nothing here.
        assertEquals(listOf("init:true"), stages)
        assertTrue(HotFixManager.isReady())
        // A non-null dispatchManager shows that the patch dispatcher was started during init.
        assertNotNull(AuthService.getInstance().dispatchManager)
    }
}
