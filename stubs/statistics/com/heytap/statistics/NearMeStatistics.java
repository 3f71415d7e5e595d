// Stand-in for the NearMe statistics SDK (not served). Its collection server is not rebuilt: each
// event is logged.
package com.heytap.statistics;

import android.content.Context;
import android.util.Log;

import com.heytap.statistics.event.CustomEvent;

public class NearMeStatistics {
    public static void onBaseEvent(Context context, int appId, CustomEvent event) {
        Log.i("NearMeStatistics", "event app=" + appId + " id=" + event.eventId + " tag=" + event.tag + " " + event.fields);
    }
}
