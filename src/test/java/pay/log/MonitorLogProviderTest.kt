/*
 * Calls the monitor's log and trace routes through PayLogUtil.logOperation and LogRouter, and
 * reads AutoTrace.get().events to see what was uploaded. The first test covers a biz log's event
 * id and level, a report of NONE and a missing token. The second test stores a trace id for an
 * order and binds context to it.
 */
package pay.log

import app.log.LogRouter
import app.log.logOperation
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.ChannelReportPlatform
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The monitor's log and trace routes (`/Pay_monitor/log/provider`, `/Pay_monitor/trace/provider`) as LogRouter reaches them. */
@RunWith(PayTestRunner::class)
class MonitorLogProviderTest {

    @Test
    fun bizLogIsUploadedWithItsLevelAndKeysAreRequired() {
        val map = mapOf(
            BizKeyType.KEY_BIZ_NODE.value to "pay", BizKeyType.KEY_BIZ_RESULT.value to "SUCCESS",
            BizKeyType.KEY_PAY_BIZ_SCENE.value to "normal", BizKeyType.KEY_TOKEN.value to "pt-1"
        )
        PayLogUtil.logOperation("t", map)
        val event = AutoTrace.get().events.last()
        // The event id joins node pay and scene normal onto eventId_pay_log_, and the level is
        // INFO.
        assertEquals("eventId_pay_log_pay_normal", event["event_id"])
        assertEquals("INFO", event["level"])
        // report NONE: logged, not uploaded; no token: refused
        val before = AutoTrace.get().events.size
        PayLogUtil.logOperation("t", map + (BizKeyType.KEY_REPORT.value to ChannelReportPlatform.NONE.value))
        assertEquals(before, AutoTrace.get().events.size)
        // Without KEY_TOKEN the call throws a RuntimeException instead of logging.
        assertThrows(RuntimeException::class.java) { PayLogUtil.logOperation("t", map - BizKeyType.KEY_TOKEN.value) }
    }

    @Test
    fun orderTraceIdIsKeptAndItsContextFound() {
        LogRouter.traceEvent(false, "o-1", "", "", "span")
        // getTraceContext returns the trace id that traceEvent created for order o-1.
        val traceId = LogRouter.getTraceContext("o-1", "")!!
        assertTrue(traceId.startsWith("KeKePay#"))
        LogRouter.bindTraceId(traceId, """{"source":"game"}""")
        // After binding, getTraceByKey for a token it has never seen still yields the bound
        // context.
        assertEquals("""{"source":"game"}""", LogRouter.getTraceByKey("pt-unknown"))
    }
}
