package com.ixtavio.process.bridge.dispatch;

import android.app.Activity;

/**
 * Runs a bridged call on the activity registered for its target class.
 */
public abstract class BaseActivityDispatcher {
    protected abstract void dispatch(Activity activity, String target, int code, Object[] args);
}
