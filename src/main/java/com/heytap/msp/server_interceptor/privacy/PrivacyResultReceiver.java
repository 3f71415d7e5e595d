/*
 * Turns a privacy broadcast into one of two callbacks that subclasses override: onReceive reads
 * the boolean extra privacy_is_granted and calls onGranted or onDenied.
 */
package com.heytap.msp.server_interceptor.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.msp.v2.log.MspLog;

/**
 * 隐私授权广播接收器
 */
public class PrivacyResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so it is handled as a denial.
        boolean privacyGranted = intent.getBooleanExtra("privacy_is_granted", false);
        MspLog.debug("PrivacyInterceptor", "receive privacy granted = " + privacyGranted);
        if (privacyGranted) {
            onGranted();
        } else {
            onDenied();
        }
    }

    public void onGranted() {
    }

    public void onDenied() {
    }
}
