/*
 * Exposes TransactionManager's schedulers through the ISchedulers interface as a component named
 * "scheduler". Each accessor fetches TransactionManager.schedulers() on every call and returns its
 * result unchanged. The lifecycle hooks are empty, so no state is held here and no call order is
 * required.
 */
package com.nearme.transaction.extend;

import android.content.Context;

import com.jalrovik.scheduler.AuthenticatorCallback;
import com.nearme.scheduler.ISchedulers;
import com.nearme.transaction.TransactionManager;

import app.component.IComponent;

public class SchedulersProxy implements IComponent, ISchedulers {
    @Override
    public AuthenticatorCallback computation() {
        return TransactionManager.schedulers().computation();
    }

    @Override
    public AuthenticatorCallback io() {
        return TransactionManager.schedulers().io();
    }

    @Override
    public AuthenticatorCallback mainThread() {
        return TransactionManager.schedulers().mainThread();
    }

    @Override
    public AuthenticatorCallback newThread() {
        return TransactionManager.schedulers().newThread();
    }

    @Override
    public void initial(Context context) {
    }

    public void destroy() {
    }

    @Override
    public String getComponentName() {
        return "scheduler";
    }
}
