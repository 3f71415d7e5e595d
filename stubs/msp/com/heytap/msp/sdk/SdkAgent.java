// Stand-in for the service platform SDK's entry (com.heytap.msp.sdk, not served). The platform app
// is not installed here: init only keeps the context.
package com.heytap.msp.sdk;

import android.content.Context;

public class SdkAgent {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
