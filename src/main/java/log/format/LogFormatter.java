/*
 * Turns one log entry into a compact JSON string with short keys for message, tag, level, process
 * name and pid, using one reusable Gson instance.
 */
package log.format;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import runtime.RuntimeInfo;

public class LogFormatter {

    private Gson gson;

    public LogFormatter() {
        gson = new Gson();
    }

    public String format(String tag, String msg, byte level, StackTraceElement stackTraceElement) {
        String logStr = "";
        // On any failure the error goes to logcat and the empty string is returned, so callers
        // never receive null.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("m", msg);
            jsonObject.addProperty("t", tag);
            jsonObject.addProperty("l", level);
            jsonObject.addProperty("p", RuntimeInfo.getProcessName(RuntimeInfo.getContext()));
            jsonObject.addProperty("pid", android.os.Process.myPid());
            logStr = gson.toJson(jsonObject);
        } catch (Exception e) {
            Log.e("SimpleLogFormatter", "format : " + e.toString());
        }
        return logStr;
    }

}
