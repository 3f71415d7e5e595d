package com.oplus.pay.diff.push

import android.content.Intent
import android.os.Looper
import android.os.Process
import app.payment.ProcessRecoveryHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.platform.sdk.provider.IPushProvider
import com.platform.usercenter.trace.rumtime.AutoTrace
import observer.PayResultObserver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pay.storage.CacheHelper

/** J23 push recovery: the manifest's receiver takes a pay-result push, restores the saved payment, sends its result to the caller app and hands the message on. */
@RunWith(PayTestRunner::class)
class PushRecoveryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<String?>()

    @Before
    fun start() {
        AutoTrace.get().events.clear()
        ARouter.getInstance().navigation(IPushProvider::class.java)
            .addPushListener(object : PayResultObserver {
                override fun onPushData(msg: String?) { received += msg }
            })
    }

    private fun push(msg: String) {
        app.sendBroadcast(Intent("${app.packageName}.pay.push.action.push.msg").putExtra("pushMsg", msg))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun events(id: String) = AutoTrace.get().events.filter { it["event_id"] == id }

    @Test
    fun pushAfterProcessDeathRestoresTheSavedPayment() {
        ProcessRecoveryHelper.savePaymentData(
            """{"payReqId":"R1"}""", "wxpay", "com.game", "ORD1",
            ProcessRecoveryHelper.PaymentRequestInfo("CN", "P1", "PO1", "tok", "src", "gem", "pre", "CNY", "t", "com.game", null, "42", null, "u"),
            "full", "6.00", null
        )
        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", "-7") // the process that saved it is gone
        val msg = """{"payMsgContent":"{\"payReqId\":\"R1\",\"prePayToken\":\"pre\"}"}"""
        push(msg)

        assertEquals(listOf<String?>(msg), received)
        val load = events("event_id_recovey_result_mmkv").last()
        assertEquals("true", load["result"])
        assertEquals("tok", load["token"])
        assertEquals(Process.myPid().toString(), CacheHelper.open().getString("KEY_CURRENT_PROCESS_ID", ""))
        val result = shadowOf(app).broadcastIntents.single { it.action == "nearme.pay.response" }
        assertEquals("com.game", result.`package`)
        assertEquals("PO1", JSONObject(result.getStringExtra("response")!!).getString("order"))
    }

    @Test
    fun livePushOrBadMessageRestoresNothingButStillReachesObservers() {
        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", Process.myPid().toString())
        push("not json")
        assertEquals(listOf<String?>("not json"), received)
        assertTrue(events("event_id_receive_msp_broadcast").any { it["reason"] == "json parse failed" })
        assertTrue(events("event_id_recovey_result_mmkv").isEmpty())

        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", "-7")
        push("""{"payMsgContent":"{}"}""") // dead process, no payReqId: nothing to restore
        assertTrue(events("event_id_recovey_result_mmkv").isEmpty())
        assertTrue(events("event_id_receive_msp_broadcast").any { it["reason"] == "payReqId is empty when process death" })
    }
}
