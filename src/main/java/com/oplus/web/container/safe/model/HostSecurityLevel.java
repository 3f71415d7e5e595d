package com.oplus.web.container.safe.model;

/**
 * Trust given to a page's host, lowest first. A JS API runs only for a page whose host has at
 * least the level that the API's {@link HostSecurity} asks for.
 */
public enum HostSecurityLevel {
    NONE, LOW, MEDIUM, HIGH, CRITICAL;

    public boolean allows(HostSecurityLevel required) {
        return compareTo(required) >= 0;
    }
}
