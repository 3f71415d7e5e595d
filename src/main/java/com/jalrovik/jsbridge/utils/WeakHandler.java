/*
 * Handler that holds its target only through a weak reference and silently drops each message once
 * the target has been garbage collected. Subclasses receive every other message together with the
 * live target.
 */
package com.jalrovik.jsbridge.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mRef;

    public WeakHandler(Looper looper, T t) {
        super(looper);
        mRef = new WeakReference<>(t);
    }

    public WeakHandler(T t) {
        mRef = new WeakReference<>(t);
    }

    @Override
    public final void handleMessage(Message msg) {
        final T t = mRef.get();
        if (null == t) {
            return;
        } else {
            this.handleMessage(msg, t);
        }
    }

    protected abstract void handleMessage(Message msg, T t);
}
