/*
 * Carries one statistics event (type, timestamp, tag map, value and endpoint) as a plain bean;
 * FileStatChannel fills it through the setters and sends it inside an EncryptedBody. The
 * protostuff @Tag numbers identify each field in the binary form.
 */
package com.jalrovik.stat;

import io.protostuff.Tag;

import java.util.Map;

public class EventDto {

    /**
     * Protostuff identifies fields on the wire by these numbers, not by name, so renumbering a
     * field breaks data already encoded with the old numbers.
     */
    @Tag(1)
    String event; // 事件

    @Tag(2)
    private long timestamp; // 时间戳

    @Tag(3)
    private Map<String, String> tags; // 标签

    @Tag(4)
    String value;

    /**
     * Has no accessor in this class; toString is the only member here that reads it.
     */
    @Tag(5)
    String endpoint;

    public String getEvent() {
        return event;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AppEventDto{" +
                "event='" + event + '\'' +
                ", timestamp=" + timestamp +
                ", tags=" + tags +
                ", value='" + value + '\'' +
                ", endpoint='" + endpoint + '\'' +
                '}';
    }
}
