/*
 * Listens for the system connectivity broadcast. When the active network is reported available, it
 * asks the dispatch manager it was built with to run its offline check.
 */
package com.oplus.nearx.mivavik.sdk.net.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import taldalor.TaldalorDispatchManager;

import logging2.AppLogger;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor and may be null; in that case broadcasts are still logged but
     * nothing is forwarded.
     */
    private TaldalorDispatchManager listener;

    static {
        // Registers the log tag at class load, before any onReceive can log under it.
        AppLogger.registerTag("NetStateChangeReceiver", "MivaVik");
    }

    public NetStateChangeReceiver(TaldalorDispatchManager dispatchManager) {
        listener = dispatchManager;
    }


    /**
     * 网络改变时可能处于断网状态，因此需要确定可用
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 当网络发生变化的时候，系统广播会发出值为android.net.conn.CONNECTIVITY_CHANGE这样的一条广播
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            AppLogger.log("NetStateChangeReceiver", "oberver network change status ...");
            //Android平台使用ConnectivityManager来获取网络状态
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns null when no network is active, which is the usual state right after a
            // disconnect.
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

            // All three checks must pass. A disconnect broadcast yields null or unavailable info
            // and is dropped, so triggerOfflineCheck runs only when connectivity is present.
            if (networkinfo != null && listener != null && networkinfo.isAvailable()) {
                listener.triggerOfflineCheck();
            }
        }

    }

}
