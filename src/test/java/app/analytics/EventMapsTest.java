/*
 * Checks the analytics map builders. For the channel pay start map it checks the size, that method
 * and event ids match, caller values, fixed upload fields and that writes are rejected. It also
 * checks the activity onCreate event's id and upload flag, and the method id of the folded
 * more-pay-types exposure.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

public class EventMapsTest {

    @Test
    public void channelPayStartCarriesCallerValuesAndFixedUploadFieldsReadOnly() {
        Map<String, String> map = PayTrackEvents2.buildChannelPayStart("tok", "node", "trace", "src", "code",
                "ok", "", "scene", "order-1", "pre", "proc", "route", "out", "alipay");
        // Pins the exact key count, so adding or dropping a field fails this test.
        assertEquals(21, map.size());
        assertEquals(map.get("method_id"), map.get("event_id"));
        assertEquals("order-1", map.get("order"));
        assertEquals("alipay", map.get("payType"));
        // An empty caller value is kept as an empty string rather than dropped.
        assertEquals("", map.get("bizErrorMsg"));
        assertEquals("DCSPR", map.get("report"));
        assertEquals("enable", map.get("dcs_upload"));
        // The map is read-only, so a built event cannot be changed afterwards.
        assertThrows(UnsupportedOperationException.class, () -> map.put("order", "x"));
    }

    @Test
    public void activityOnCreateEventIsUploadedToDcs() {
        Map<String, String> map = SplashTraceEvents.buildActivityOnCreateEvent("Splash", "t", "node", "id", "c", "ok", "");
        assertEquals("event_id_activity_onCreate", map.get("event_id"));
        assertEquals("enable", map.get("dcs_upload"));
        assertEquals("Splash", map.get("page"));
    }

    @Test
    public void foldedMorePayTypesExposureNamesItsMethod() {
        Map<String, String> map = TradeTrackEvents.buildMorePaytypeFoldShowParams("tok", "order-1", "2031", "CN", "CNY",
                "6.0", "game", "", "gems", "1", "FULL", "", "0", "alipay", "alipay");
        assertEquals("more_paytype_fold_show", map.get("method_id"));
    }
}
