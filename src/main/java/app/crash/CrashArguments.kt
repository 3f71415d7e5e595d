/*
 * Builds the fixed trace arguments for a crash report, pairing constant event and category
 * identifiers with the supplied message.
 */
package app.crash

import java.util.Collections
import java.util.HashMap

object CrashArguments {
    @JvmStatic
    fun buildArguments(msg: String): Map<String, String> {
        val arguments = HashMap<String, String>()
        arguments["method_id"] = "event_id_app_crash"
        arguments["categoryId"] = "2015101"
        arguments["log_tag"] = "2015101"
        arguments["event_id"] = "event_id_app_crash"
        arguments["msg"] = msg
        // The read-only wrapper stops callers from changing the constant keys after the map is
        // returned.
        return Collections.unmodifiableMap(arguments)
    }
}
