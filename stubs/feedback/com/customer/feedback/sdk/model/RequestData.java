// Stand-in for the feedback SDK's data item (not served): a key and its value.
package com.customer.feedback.sdk.model;

public class RequestData {
    public final String key;
    public final String value;

    RequestData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** Null when the key or the value is missing. */
    public static RequestData fromString(String key, String value) {
        if (key == null || key.isEmpty() || value == null) {
            return null;
        }
        return new RequestData(key, value);
    }
}
