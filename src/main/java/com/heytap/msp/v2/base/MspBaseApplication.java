/*
 * Application base that builds and drives the module system. attachBaseContext runs the
 * onPreAttach hook, then initModules. initModules registers a KitInitializer, creates the
 * dispatcher that discovers and builds this process's modules, and sends them attachBaseContext.
 * Every later lifecycle callback is forwarded through that dispatcher. onCreate also publishes the
 * application to AppContextHolder, announces processes other than the main one by broadcast, and
 * routes process-bridge logs to MspLog.
 */
package com.heytap.msp.v2.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.heytap.msp.v2.kit.KitInitializer;
import com.heytap.msp.v2.log.MspLog;
import com.heytap.msp.v2.util.AppUtils;
import com.ixtavio.process.bridge.provider.IProcessBridgeLog;
import com.ixtavio.process.bridge.provider.ProcessBridgeLog;

import java.util.concurrent.atomic.AtomicBoolean;

import registry.KitRegistry;

public class MspBaseApplication extends MultiDexApplication {

    private KitLifecycleDispatcher dispatcher;
    /**
     * coldStartPending is protected so subclasses can raise it; isColdStart records the outcome of
     * the last consumeColdStart call.
     */
    protected static volatile AtomicBoolean coldStartPending = new AtomicBoolean(false);
    private static volatile AtomicBoolean isColdStart = new AtomicBoolean(true);

    /**
     * The compare-and-set lets only one caller see true each time the pending flag is raised.
     * Every other call returns false and sets isColdStart to false.
     */
    public static boolean consumeColdStart() {
        if (coldStartPending.compareAndSet(true, false)) {
            MspLog.info("MspBaseApplication", "this is cold start");
            isColdStart.set(true);
            coldStartPending.set(false);
            return true;
        }
        isColdStart.set(false);
        return false;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    protected void onPreAttach(Context context) {}

    /**
     * 去初始化模块
     *
     */
    protected void initModules(Context context) {
        KitInitializer initializer = new KitInitializer();
        KitRegistry.getInstance().register(initializer);
        dispatcher = new KitLifecycleDispatcher(this);
        dispatcher.dispatchAttachBaseContext();
        // Watches the log_switch_type system setting, including descendant URIs, so MspLog reloads
        // its switch whenever the setting changes.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("log_switch_type"), true, logSwitchObserver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        onPreAttach(base);
        // onPreAttach gets the base context before the super call. Modules are initialized after
        // it, so they run with the base context already attached.
        super.attachBaseContext(base);
        initModules(base);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dispatcher is created in attachBaseContext, which the framework calls before this and
        // the other forwarded callbacks.
        dispatcher.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.getInstance().setApplication(this);
        String processName = AppUtils.getProcessName(this);
        MspLog.info("MspBaseApplication","current processName:" + processName + ",pid:" + Process.myPid());
        dispatcher.dispatchCreate();
        MspLog.info("MspBaseApplication","app version:" + AppUtils.getVersionName(this) + ","
                + AppUtils.getVersionCode(this));
        // A process whose name differs from the package name is treated as a sub-process and
        // announced with a broadcast limited to this package.
        if (!TextUtils.equals(processName,getPackageName())) {
            notifySubProcessStart(processName);
        }
        bridgeProcessLog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        dispatcher.dispatchLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        dispatcher.dispatchTrimMemory(level);
    }

    /**
     * With a null handler, onChange runs on whichever thread delivers the notification instead of
     * being posted to a Looper.
     */
    private ContentObserver logSwitchObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MspLog.info("MspBaseApplication", "selfChange = " + selfChange);
            MspLog.refreshLogSwitch(MspBaseApplication.this);
        }
    };
    
    private void notifySubProcessStart(String processName) {
        Intent intent = new Intent("com.heytap.htms.sub_process_start");
        intent.setPackage(getPackageName());
        intent.putExtra("sub_process_name",processName);
        sendBroadcast(intent);
    }

    private void bridgeProcessLog() {
        ProcessBridgeLog.setLog(new IProcessBridgeLog() {
            @Override
            public int println(int level, String tag, String msg) {
                // Debug, info and verbose lines go to MspLog.debug; warnings, errors and any other
                // level go to MspLog.info. The return value is always 0.
                switch (level) {
                    case Log.DEBUG:
                    case Log.INFO:
                    case Log.VERBOSE:
                        MspLog.debug(tag,msg);
                        break;
                    default:
                        MspLog.info(tag,msg);
                        break;
                }
                return 0;
            }
        });
    }
}
