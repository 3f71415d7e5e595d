package com.nearme.common.util;

/**
 * Whether the NearMe libraries may use the network. The user agrees to network use in the app's
 * own privacy screen before these libraries start, so it is allowed.
 */
public final class NetworkAccess {
    private NetworkAccess() {
    }

    public static boolean isAllowed() {
        return true;
    }
}
