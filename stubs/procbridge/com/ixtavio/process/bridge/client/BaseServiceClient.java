// Stand-in for the process bridge's client of a service in another app (com.ixtavio.process.bridge,
// not served). The services it reaches belong to apps that are not installed here: every call
// answers with BridgeDispatchException("service not installed").
package com.ixtavio.process.bridge.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

public abstract class BaseServiceClient {
    public static final String NOT_INSTALLED = "service not installed";

    protected final Context mContext;
    protected final String mTargetIdentify;
    protected final Bundle mBundle;
    protected String[] defaultActions;

    protected BaseServiceClient(Context context, String targetIdentify, Bundle bundle) {
        this.mContext = context;
        this.mTargetIdentify = targetIdentify;
        this.mBundle = bundle;
    }

    protected abstract String getTargetClass();

    protected void checkMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.util.Log.w("BaseServiceClient", "bridge call on the main thread: " + getTargetClass());
        }
    }

    protected Object call(Context context, String module, String target, int code, Object... args)
            throws BridgeDispatchException, BridgeExecuteException {
        throw new BridgeDispatchException(NOT_INSTALLED + ": " + getTargetClass());
    }
}
