/*
 * Eagerly built singleton that holds the dispatcher's start-up state; getConfig returns null until
 * init has run.
 */
package dispatch;

import android.content.Context;

import ofix.config.OFixSdkConfig;
import logging2.AppLogger;

/** Keeps the context and config that the patch dispatcher was started with. */
public class DispatchInitializer {
    private static final DispatchInitializer INSTANCE = new DispatchInitializer();
    private Context context;
    private OFixSdkConfig config;

    public static DispatchInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OFixSdkConfig config) {
        // Keeps the application context so the singleton holds no activity or service alive.
        this.context = context.getApplicationContext();
        this.config = config;
        AppLogger.debug("DispatchInitializer", "init " + config);
    }

    public OFixSdkConfig getConfig() {
        return config;
    }
}
