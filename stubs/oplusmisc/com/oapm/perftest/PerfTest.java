// Stand-in for the performance-test probe (com.oapm.perftest, not served): only logs page loads.
package com.oapm.perftest;

import android.util.Log;

public class PerfTest {
    public static void loadStart(String pageName, int versionCode) {
        Log.d("PerfTest", "loadStart " + pageName + " " + versionCode);
    }
}
