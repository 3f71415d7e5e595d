// Stand-in for the COUI widget library's app theme set-up (com.coui.appcompat.theme, obfuscated name a_2;
// not served): b(context) makes every activity of the application get the library's theme overlay
// (b_2.i().b) as it is created.
package com.coui.appcompat.theme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class a_2 {
    private static Application registeredFor;

    private a_2() {
    }

    public static synchronized void b(Context context) {
        if (!(context.getApplicationContext() instanceof Application) || registeredFor == context.getApplicationContext()) {
            return;
        }
        registeredFor = (Application) context.getApplicationContext();
        registeredFor.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                b_2.i().b(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
