/*
 * Receives config events that DynamicUiTracker.onEvent forwards unchanged.
 */
package dynamicui.tracker;

import android.content.Context;

import java.util.Map;

public interface EventCallback {

     void onEvent(Context context, int eventId, String namespaceId, String eventName, Map<String, String> properties);
}
