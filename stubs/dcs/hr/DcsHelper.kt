// Stand-in for the DCS statistics SDK's static event entry (not served): its collection server is not
// rebuilt, so each event is logged.
package hr

import android.content.Context
import android.util.Log

object DcsHelper {
    @JvmStatic
    fun init(context: Context) {
        Log.i("DcsHelper", "init ${context.packageName}")
    }

    @JvmStatic
    fun onEvent(context: Context, groupId: String, eventId: String, map: HashMap<String, String>) {
        Log.i("DcsHelper", "$groupId/$eventId $map")
    }
}
