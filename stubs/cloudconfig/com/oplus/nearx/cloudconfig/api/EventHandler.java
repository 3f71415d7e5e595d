// Stand-in for the cloud-config SDK's event sink (com.oplus.nearx.cloudconfig.api, not served): an
// app hands it in to receive the SDK's statistics events.
package com.oplus.nearx.cloudconfig.api;

import android.content.Context;

import java.util.Map;

public interface EventHandler {
    void onEvent(Context context, int eventId, String namespaceId, String eventName, Map<String, String> properties);
}
