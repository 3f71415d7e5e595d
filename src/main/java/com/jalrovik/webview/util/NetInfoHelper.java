/*
 * Answers whether the device is online by asking NetworkUtil.isNetworkAvailable with the given
 * context.
 */
package com.jalrovik.webview.util;

import android.content.Context;

import com.nearme.common.util.NetworkUtil;

public class NetInfoHelper {
    public static boolean isConnectNet(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
