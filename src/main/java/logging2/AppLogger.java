/*
 * Static logger that builds each tag from an app-wide prefix, a registered alias and the raw tag.
 * It writes to Android's Log only when the level is above each method's threshold: debug above 2,
 * info above 3, warn above 4 and error above 5. Until init runs, level is 6, so every method
 * prints and the prefix is empty.
 */
package logging2;

import android.content.Context;
import android.util.Log;

import codec.xor.AppUtils;
import statistics.PatchStatistics;

import java.util.HashMap;
import java.util.Map;

public class AppLogger {
    private static int level = 6;
    public static String prefix="";
    public static Map<String,String> tagMap = new HashMap<>();

    public static String buildTag(String tag){
        // Example: with prefix "P" and "Net" registered as "n", this gives "P::n::Net". An
        // unregistered tag yields "P::null::Net", because the map lookup returns null.
        return prefix+"::"+tagMap.get(tag)+"::"+tag;
    }

    public static void debug(String tag,String msg){
        tag = buildTag(tag);

        if(level>2){
            Log.d(tag, msg);
        }
    }

    public static void debugAndRecord(String tag, String msg) {
        if(level>2){
            Log.d(tag, msg);
        }
        // Recording happens at every level and uses the raw tag, not the built one.
        PatchStatistics.getInstance().record(tag,msg);
    }

    public static void info(String tag,String msg){
        tag = buildTag(tag);
        if(level>3) {
            Log.i(tag, msg);
        }

    }

    public static void error(String tag,String msg){
        tag = buildTag(tag);
        if(level>5) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithCause(String tag, String msg, Throwable e) {
        tag = buildTag(tag);
        msg  = msg + e.toString();
        if(level>5) {
            Log.e(tag, msg);
        }
    }


    public static void init(Context context,int logLevel){
        // Levels below 1 are clamped to 1, which silences every output method.
        if(logLevel<1){
            level = 1;
        }
        else{
            level = logLevel;
        }
        prefix = AppUtils.getLogPrefix(context);
    }

    public static void putTag(String className,String tag){
        // The first registration wins, so later calls for the same class name keep the original
        // alias.
        if(!tagMap.containsKey(className)) {
            tagMap.put(className, tag);
        }
    }

    public static void register(String className, String tag) {
        putTag(className, tag);
    }

    public static void registerTag(String className, String tag) {
        putTag(className, tag);
    }

    public static void warn(String tag, String msg) {
        tag = buildTag(tag);
        if (level > 4) {
            Log.w(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

}
