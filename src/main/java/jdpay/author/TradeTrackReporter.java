/*
 * Writes error log lines only when debug is true, optionally tagged with a frame from the current
 * stack. The same text is then split into info lines of at most 3000 characters.
 */
package jdpay.author;

import android.util.Log;

public class TradeTrackReporter {
    public static boolean showCaller = true;
    public static boolean debug = false;

    private static StackTraceElement callerAt(int i) {
        Thread.currentThread().getStackTrace();
        return Thread.currentThread().getStackTrace()[i];
    }

    private static String withCaller(String msg) {
        if (TradeTrackReporter.showCaller) {
            return msg + " [" + callerAt(5) + "]";
        }
        return msg;
    }

    public static void logChunked(String msg,int max){

        // Example with max 3000 and a 7000-character message: lines of 3000, 3000 and 1000
        // characters, with the last two coming from one recursive call.
        if(msg.length()>max) {
            Log.i("响应信息",""+msg.substring(0,max));
            if(msg.length()-max>max){
                logChunked(msg.substring(max,msg.length()),max);
            }else {
                Log.i("响应信息",""+msg.substring(max,msg.length()));
            }
        }else{
            Log.i("响应信息",""+msg);
        }
    }



    public static void logError(String tag, String msg) {
        if (!debug) return;
        Log.e(tag, withCaller(msg));

        logChunked(withCaller(msg),3000);

    }

}
