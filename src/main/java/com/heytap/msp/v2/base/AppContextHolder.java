/*
 * Process-wide holder for the Application, created lazily on the first getInstance call through
 * the nested holder class. getContext returns null until setApplication has run;
 * MspBaseApplication calls it early in onCreate.
 */
package com.heytap.msp.v2.base;

import android.app.Application;
import android.content.Context;

public class AppContextHolder {

    private Application application;

    private AppContextHolder() {

    }

    private static class InstanceHolder {
        private static final AppContextHolder instance = new AppContextHolder();
    }

    public static AppContextHolder getInstance() {
        return InstanceHolder.instance;
    }

    public Context getContext() {
        return application;
    }

    protected void setApplication(Application application) {
        this.application = application;
    }
}
