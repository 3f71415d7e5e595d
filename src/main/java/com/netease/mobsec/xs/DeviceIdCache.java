/*
 * Caches a UUID and an OAID in public statics and hands each out only when it passes a format
 * check, else "". On API 28 and later, once waitEnabled is set, awaitReady blocks for up to three
 * seconds on a latch that needs two count-downs, which any caller may perform.
 */
package com.netease.mobsec.xs;

import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceIdCache {

    /** 初始化 Latch */
    public final static CountDownLatch initLatch = new CountDownLatch(2);

    // 用来保存UUID
    public volatile static String cachedUuid = null;

    // 用来保存OAID
    public volatile static String cachedOaid = null;

    // 用来标识当前sdk版本是否大于等于28。
    public final static boolean sdkAtLeast28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    // 是否启用等待
    public volatile static boolean waitEnabled = false;

    /**
     * The UUID must be non-empty, exactly 36 characters long and match the pattern decodeString
     * returns; anything else, null included, comes back as "".
     */
    public static String getUuid() {
        boolean badUuid = true;
        String uuid = DeviceIdCache.cachedUuid;
        if (!TextUtils.isEmpty(uuid) && uuid.length() == 36
                && uuid.matches(DeviceUtils.decodeString(new char[]{}, ""))) {
            badUuid = false;
        }

        if (badUuid) {
            uuid = "";
            return uuid;
        }

        return uuid;
    }

    public static String getOaid() {
        String oaid;
        oaid = DeviceIdCache.cachedOaid;
        boolean badOaid = true;
        if (!TextUtils.isEmpty(cachedOaid)) {
            String oaidTmp = cachedOaid;
            // The OAID needs at least 16 characters and must not start with the prefix
            // decodeString returns.
            if (oaidTmp.length() >= 16 && !oaidTmp.startsWith(DeviceUtils.decodeString(new char[]{}, ""))) {
                badOaid = false;
            }
        }

        if (badOaid) {
            oaid = "";
        }
        return oaid;
    }

    /**
     * 等待初始化完成或超时
     */
    public static void awaitReady() {
        if (!sdkAtLeast28) {
            return;
        }

        if (!waitEnabled) {
            return;
        }

        try {
            if (initLatch != null) {
                // A timeout or an interrupt simply returns, so the ids may still be empty
                // afterwards.
                initLatch.await(3, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }
}
