/*
 * Keeps one manager per process that listens for Android connectivity broadcasts and refreshes
 * network details on the io scheduler. The constructor stores the application context, records the
 * registration time and registers the receiver. Each broadcast queues a task that drops events
 * arriving within 5 seconds of registration, tells every listener under LOCK, and then calls
 * fetchNetSsid. fetchNetSsid queues a second task that, under the same LOCK, refreshes the SSID
 * through DeviceUtil and resolves the first GSLB domain into DeviceEnv.
 */
package com.nearme.network.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.SingletonHolder;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.TransactionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import netstatus.NetStatusListener;

import env.DeviceEnv;

import netcore.AesKeyManager;
import netcore.Logger2;

import netutil.IpAddressUtil;

public class NetStatusManager {

    /**
     * Holds SystemClock.elapsedRealtime() from the moment just before registration and stays 0
     * until the constructor sets it; isRegisteredRecently measures against it.
     */
    private long registerTime = 0;

    /**
     * create builds the manager from the Context handed to getInstance, which runs the constructor
     * and so registers the receiver.
     */
    private static SingletonHolder<NetStatusManager, Context> factory = new SingletonHolder<NetStatusManager, Context>() {
        @Override
        protected NetStatusManager create(Context args) {
            return new NetStatusManager(args);
        }
    };


    public static NetStatusManager getInstance(Context context) {
        return factory.getInstance(context);
    }

    private Context context;

    /**
     * Only read while LOCK is held, inside the broadcast task.
     */
    private List<NetStatusListener> listeners = new ArrayList<>();

    /**
     * Static lock shared by the listener loop and the SSID refresh task, so a listener pass and a
     * refresh never run at the same time.
     */
    private static final Object LOCK = new Object();

    /**
     * onReceive does no work on the broadcast thread; it only queues a transaction on the io
     * scheduler.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseTransaction getNetSSIDTask = new BaseTransaction() {

                @Override
                protected Object onTask() {
                    // The 5-second check runs on the io thread, so it uses the time the task
                    // starts rather than the time the broadcast arrived.
                    Logger2.debug("NetStatusManager", "NetStatusManager::receive CONNECTIVITY_CHANGE");
                    // just register
                    if (isRegisteredRecently()) {
                        Logger2.debug("NetStatusManager", "NetStatusManager::just registered, invalid");
                        return null;
                    }

                    // LOCK is held for every listener callback, so a slow listener also delays any
                    // pending refresh task waiting on it.
                    synchronized (LOCK) {
                        for(NetStatusListener listener : listeners) {
                            listener.onStatusChanged();
                        }
                    }

                    // 网络变化之后，获取netSsid
                    NetStatusManager.getInstance(NetStatusManager.this.context).fetchNetSsid();
                    return null;
                }

                @Override
                public int compareTo(Object another) {
                    // Reports every such task as equal, so it gets no ordering preference over
                    // other transactions.
                    return 0;
                }
            };
            TransactionManager.getInstance().startTransaction(getNetSSIDTask,
                    TransactionManager.schedulers().io());
        }
    };

    /**
     * 注册5秒钟之内，直接返回
     *
     * @return true 代表注册5秒钟之内，依赖ConnectionChange获取netSsid是无效的
     */
    private boolean isRegisteredRecently() {
        // Uses elapsedRealtime, so wall-clock changes have no effect; for example, registered at
        // 100000 ms, an event at 104000 gives 4000 <= 5000 and is ignored, while one at 105001 is
        // handled.
        return SystemClock.elapsedRealtime() - registerTime <= 5 * 1000;
    }

    /**
     * 发起SSID获取，在线程中重新获取
     */
    public void fetchNetSsid() {
        Logger2.debug("NetStatusManager", "NetStatusManager::startGetNetSSIDTask");
        // When AppContextUtil.isAllowed() is false, nothing is queued and the stored SSID and GSLB
        // IP stay as they were.
        if (!AppContextUtil.isAllowed()) {
            return;
        }

        BaseTransaction getNetSSIDTask = new BaseTransaction() {

            @Override
            protected Object onTask() {
                synchronized (LOCK) {
                    long start = System.currentTimeMillis();
                    DeviceUtil.refreshNetSsid(context);
                    Logger2.debug("NetStatusManager", "NetStatusManager::getNetSSID#"
                            + DeviceUtil.getNetSsid(context) + "#"
                            + (System.currentTimeMillis() - start));
                    // Only the first configured GSLB domain is resolved; a null or empty list
                    // skips resolution.
                    if (AesKeyManager.getConfig().getGSLBDomains() != null
                            && AesKeyManager.getConfig().getGSLBDomains().size() > 0) {
                        String host = AesKeyManager.getConfig().getGSLBDomains().get(0);
                        try {
                            // The DNS lookup blocks, which is why it runs inside the io
                            // transaction; getAddress gives raw bytes that IpAddressUtil turns
                            // into text.
                            InetAddress inetAddress = Inet4Address.getByName(host);
                            DeviceEnv.getInstance().setGslbIp(IpAddressUtil.toIpString(inetAddress.getAddress()));
                        } catch (UnknownHostException e) {
                            // When resolution fails, the GSLB IP in DeviceEnv keeps its previous
                            // value.
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }
        };
        TransactionManager.getInstance().startTransaction(getNetSSIDTask, TransactionManager.schedulers().io());
    }

    private NetStatusManager(Context context) {
        // The receiver is registered on the application context, so it is tied to the process
        // rather than to the caller's component.
        this.context = context.getApplicationContext();
        Logger2.debug("NetStatusManager", "NetStatusManager::registerReceiver");
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Set before registerReceiver, so any broadcast delivered as soon as the receiver is
            // registered already falls inside the 5-second window.
            registerTime = SystemClock.elapsedRealtime();
            this.context.registerReceiver(connectivityReceiver, mFilter);
        } catch (Throwable e) {
            // A registration failure is only printed; the manager still exists but will receive no
            // connectivity events.
            e.printStackTrace();
        }
    }
}
