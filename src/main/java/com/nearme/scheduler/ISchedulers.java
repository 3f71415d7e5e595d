package com.nearme.scheduler;

import android.content.Context;

import com.jalrovik.scheduler.AuthenticatorCallback;

/**
 * The schedulers a transaction may run on, as a component of the service manager.
 */
public interface ISchedulers {
    AuthenticatorCallback computation();

    AuthenticatorCallback io();

    AuthenticatorCallback mainThread();

    AuthenticatorCallback newThread();

    void initial(Context context);

    String getComponentName();
}
