/*
 * A push listener is registered through the ARouter push provider before each test, and the
 * recorded trace events are cleared. The test then sends pushes as broadcasts with the
 * package-prefixed action and idles the main looper so the receiver runs. Whether recovery was
 * attempted is read from the trace events, filtered by event_id, while the raw message is read
 * from the listener's list.
 */
package com.oplus.pay.diff.push

import android.content.Intent
import android.os.Looper
import android.os.Process
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.platform.sdk.provider.IPushProvider
import com.platform.usercenter.trace.rumtime.AutoTrace
import observer.PayResultObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pay.storage.CacheHelper

/** Push recovery rules (the recovery itself: TradeCenterActivityTest): a live process or a message without payReqId restores nothing; every message reaches the observers. */
@RunWith(PayTestRunner::class)
class PushRecoveryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<String?>()

    @Before
    fun start() {
        // Clearing the events keeps those from earlier tests out of the any/isEmpty checks below.
        AutoTrace.get().events.clear()
        ARouter.getInstance().navigation(IPushProvider::class.java)
            .addPushListener(object : PayResultObserver {
                // Records every message as delivered, including ones that fail to parse.
                override fun onPushData(msg: String?) { received += msg }
            })
    }

    private fun push(msg: String) {
        app.sendBroadcast(Intent("${app.packageName}.pay.push.action.push.msg").putExtra("pushMsg", msg))
        // The broadcast receiver only runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun events(id: String) = AutoTrace.get().events.filter { it["event_id"] == id }

    @Test
    fun livePushOrBadMessageRestoresNothingButStillReachesObservers() {
        // Storing this process's own pid makes the push count as arriving in a live process.
        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", Process.myPid().toString())
        push("not json")
        assertEquals(listOf<String?>("not json"), received)
        assertTrue(events("event_id_receive_msp_broadcast").any { it["reason"] == "json parse failed" })
        assertTrue(events("event_id_recovey_result_mmkv").isEmpty())

        // A pid of -7 cannot match this process, so the process counts as dead and recovery would
        // need a payReqId.
        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", "-7")
        push("""{"payMsgContent":"{}"}""") // dead process, no payReqId: nothing to restore
        assertTrue(events("event_id_recovey_result_mmkv").isEmpty())
        assertTrue(events("event_id_receive_msp_broadcast").any { it["reason"] == "payReqId is empty when process death" })
    }
}
