package taldalor

import codec.xor.AppUtils
import com.oplus.nearx.mivavik.sdk.auth.AuthConfig
import com.oplus.pay.test.PayTestRunner
import ofix.config.FlagPair
import ofix.config.OFixSdkConfig
import ofix.config.TaldaLorConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import patch.storage.PatchStorage
import push.message.TaldalorMessageParser

/** J23 hotfix: a patch message is taken only for the SDK's key (any case) and the app's own version. */
@RunWith(PayTestRunner::class)
class TaldalorDispatchManagerTest {

    @Test
    fun aPatchMessageIsTakenOnlyForItsSdkKeyAndTheAppVersion() {
        val app = RuntimeEnvironment.getApplication()
        val manager = TaldalorDispatchManager()
        manager.init(app, OFixSdkConfig(app, TaldaLorConfig("appKey", "", ""), AuthConfig("PayKey", "secret"), FlagPair(true, true), "impl"))
        val version = AppUtils.getVersionCode(app)
        fun push(id: Int, key: String, v: Int) = manager.processMessage(TaldalorMessageParser.parseTaldalorContent(
            """{"code":"0000","data":{"pushType":"hotfix","content":{"id":$id,"type":0,"sdkKey":"$key","appVersionCode":$v}}}"""))

        assertNull(TaldalorMessageParser.parseTaldalorContent("""{"code":"0000","data":{"pushType":"other","content":{}}}"""))
        push(1, "OtherKey", version)
        push(2, "PayKey", version + 1)
        assertNull(PatchStorage.getInstance().getSavedOpMsgByKey("PayKey"))
        push(3, "paykey", version)
        assertEquals(3, PatchStorage.getInstance().getSavedOpMsgByKey("PayKey").id)
    }
}
