/*
 * One static token with an elapsed-realtime expiry, guarded by the class lock.
 */
package com.netease.mobsec.xs;

import android.os.SystemClock;

/** Keeps the last device token until its time runs out. */
public final class TokenCache {
    private static String token;
    private static long expiresAt;

    private TokenCache() {
    }

    public static synchronized String getToken() {
        // An expired token is cleared when read, so a ttl of 0 expires at once.
        if (token != null && SystemClock.elapsedRealtime() >= expiresAt) {
            token = null;
        }
        return token;
    }

    public static synchronized void putToken(String value, long ttlMillis) {
        token = value;
        expiresAt = SystemClock.elapsedRealtime() + ttlMillis;
    }
}
