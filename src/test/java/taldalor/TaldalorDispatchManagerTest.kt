/*
 * Drives TaldalorDispatchManager with JSON push messages built by push(), which wraps a hotfix
 * content in the envelope that TaldalorMessageParser reads and passes the result to
 * processMessage. The first test checks filtering by reading the saved message back from
 * PatchStorage. The second serves a patch jar from a local HttpServer, then waits on PatchStorage
 * state and on events recorded by TrackApi.
 */
package taldalor

import codec.xor.AppUtils
import com.oplus.nearx.mivavik.sdk.auth.AuthConfig
import com.oplus.nearx.track.TrackApi
import com.oplus.pay.test.PayTestRunner
import com.sun.net.httpserver.HttpServer
import ofix.config.FlagPair
import ofix.config.OFixSdkConfig
import ofix.config.TaldaLorConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import patch.storage.PatchStorage
import push.message.TaldalorMessageParser
import java.net.InetSocketAddress
import java.security.MessageDigest

/** Hotfix: a patch message is taken only for the SDK's key (any case) and the app's own version; a downloaded patch only with its digest. */
@RunWith(PayTestRunner::class)
class TaldalorDispatchManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val version = AppUtils.getVersionCode(app)
    /**
     * init gives the manager PayKey as its SDK key through AuthConfig, and the tests compare the
     * sdkKey of each push against that key.
     */
    private val manager = TaldalorDispatchManager().apply {
        init(app, OFixSdkConfig(app, TaldaLorConfig("appKey", "", ""), AuthConfig("PayKey", "secret"), FlagPair(true, true), "impl"))
    }

    /**
     * type defaults to 0 and more to empty. more is pasted straight after appVersionCode, so it
     * must begin with a comma, as it does in update().
     */
    private fun push(id: Int, key: String, v: Int, type: Int = 0, more: String = "") = manager.processMessage(TaldalorMessageParser.parseTaldalorContent(
        """{"code":"0000","data":{"pushType":"hotfix","content":{"id":$id,"type":$type,"sdkKey":"$key","appVersionCode":$v$more}}}"""))

    @Test
    fun aPatchMessageIsTakenOnlyForItsSdkKeyAndTheAppVersion() {
        // A pushType other than hotfix parses to null.
        assertNull(TaldalorMessageParser.parseTaldalorContent("""{"code":"0000","data":{"pushType":"other","content":{}}}"""))
        push(1, "OtherKey", version)
        // Message 1 has the wrong key and message 2 has version + 1, so neither is saved.
        push(2, "PayKey", version + 1)
        assertNull(PatchStorage.getInstance().getSavedOpMsgByKey("PayKey"))
        push(3, "paykey", version)
        assertEquals(3, PatchStorage.getInstance().getSavedOpMsgByKey("PayKey").id)
    }

    @Test
    fun anUpdatePatchIsKeptOnlyWhenItsDownloadMatchesTheDigest() {
        val jar = "patch-bytes".toByteArray()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/p.jar") { it.sendResponseHeaders(200, jar.size.toLong()); it.responseBody.use { o -> o.write(jar) } }
        http.start()
        try {
            // This is the lower-case hex MD5 of the served bytes, two digits per byte and 32
            // characters in all.
            val md5 = MessageDigest.getInstance("MD5").digest(jar).joinToString("") { "%02x".format(it) }
            fun update(id: Int, digest: String) = push(id, "PayKey", version, 1, ""","patchName":"patch",""" +
                """"validationType":{"encryptType":"md5","encryptValue":"$digest"},"downloadUrlList":[{"masterUrl":"http://127.0.0.1:${http.address.port}/p.jar"}]""")
            fun waitFor(what: () -> Boolean) {
                val end = System.currentTimeMillis() + 10_000
                while (!what()) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(20) }
            }
            // Patch 41 is sent with a digest that is not the jar's, and the wait holds until
            // PatchStorage reports update type 1 for PayKey.
            update(41, "0".repeat(32))
            waitFor { PatchStorage.getInstance().getUpdateType("PayKey") == 1 } // kept for a retry
            update(42, md5)
            // Patch 42 carries the jar's real digest and must bring event 121402. Patch 41 was
            // handled before this wait began, so the next check can assert that 41 never got that
            // event.
            waitFor { TrackApi.r(121400L).recorded().any { it.getString("eventId") == "121402" && it.getJSONObject("properties").getString("id") == "42" } }
            assertTrue(TrackApi.r(121400L).recorded().none { it.getString("eventId") == "121402" && it.getJSONObject("properties").getString("id") == "41" })
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges to finish.
            http.stop(0)
        }
    }
}
