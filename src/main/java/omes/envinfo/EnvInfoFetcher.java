/*
 * Returns the environment info collected by InfoSet.EnvInfoHolder for the given context, but
 * refuses to run on the main thread.
 */
package omes.envinfo;

import android.content.Context;
import android.os.Looper;

import com.oplus.omes.orp.envcheck.InfoSet;

import env.check.EnvLog;

public class EnvInfoFetcher {

    public static String getEnvInfo(Context context) {
        // On the main thread it logs an error and returns null, so callers must use a worker
        // thread and handle a null result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EnvLog.logError("cannot run on main thread");
            return null;
        }
        return InfoSet.EnvInfoHolder.getInstance().collect(context);
    }
}
