/*
 * Holds the network and callback objects given at construction. initialize throws
 * IllegalArgumentException for a null context and otherwise keeps the application context,
 * replacing the one from any earlier call.
 */
package com.netease.mobsec.xs;

import android.content.Context;

/** Starts the token service with its network and callback sides. */
public class SdkInitializer {
    private final DefaultNetworkAdapter networkAdapter;
    private final DefaultCallbackHandler callbackHandler;
    private Context context;

    public SdkInitializer(DefaultNetworkAdapter networkAdapter, DefaultCallbackHandler callbackHandler) {
        this.networkAdapter = networkAdapter;
        this.callbackHandler = callbackHandler;
    }

    public void initialize(Context context, String config, Object extra, Object listener) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        // Keeping the application context rather than the caller's means a passed Activity is not
        // held by this object.
        this.context = context.getApplicationContext();
    }
}
