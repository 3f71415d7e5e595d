// Stand-in for the NearMe statistics SDK's event (com.heytap.statistics, not served).
package com.heytap.statistics.event;

import java.util.Map;

public class CustomEvent {
    public final String eventId;
    public final String tag;
    public final Map<String, String> fields;

    public CustomEvent(String eventId, String tag, Map<String, String> fields) {
        this.eventId = eventId;
        this.tag = tag;
        this.fields = fields;
    }
}
