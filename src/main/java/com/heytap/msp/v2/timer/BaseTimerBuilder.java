/*
 * Common target of a timer call: a provider authority appended to the app package name, a provider
 * method, its argument and an optional extras bundle. Subclasses set these directly.
 */
package com.heytap.msp.v2.timer;

import android.os.Bundle;

public class BaseTimerBuilder {
    protected String authority;
    protected String method;
    protected String arg;
    protected Bundle extras;

    public String getArg() {
        return this.arg;
    }

    public String getAuthority() {
        return this.authority;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public String getMethod() {
        return this.method;
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }
}
