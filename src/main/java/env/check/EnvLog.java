/*
 * Android log helpers under EnvCheck tags. Debug output is gated by a static switch and split into
 * chunks, while errors are always logged under a tag naming the calling class, method and line.
 */
package env.check;

import android.util.Log;

/**
 * 环境检测日志输出工具
 */
public class EnvLog {

    // 输出开关
    private static boolean enabled = false;

    public static void logDebug(String message) {
        if (!enabled) return;
        // Messages of 1024 characters or more go out in 1024-character pieces; for example, 2500
        // characters log as 1024, 1024, then 452.
        if (message.length() < 1024) {
            Log.d("EnvCheck", message);
        } else {
            while (message.length() > 1024) {
                String msg = message.substring(0, 1024);
                message = message.substring(1024);
                Log.d("EnvCheck", msg);
            }
            Log.d("EnvCheck", message);
        }
    }

    public static void logError(String message) {
        Log.e("EnvCheck_" + callerTag(), message);
    }

    private static String callerTag() {
        final StackTraceElement stackTraceElement =
                Thread.currentThread().getStackTrace()[4];
        if (stackTraceElement == null) {
            return "EnvCheck";
        }
        String className = stackTraceElement.getClassName();
        return String.format("%s.%s(Line:%d)",
                className.substring(className.lastIndexOf(".") + 1),
                stackTraceElement.getMethodName(),
                stackTraceElement.getLineNumber());
    }
}
