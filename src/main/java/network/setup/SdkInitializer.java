/*
 * Starts the SDK: init sets up the app context, applies a stored debug switch, publishes system
 * properties, configures crypto and the network component, then runs the startup and service
 * initializers. Call setDebuggable before init, since initSystemProperties reads debugEnabled. The
 * stored switch written by setDebugMode is separate from debugEnabled, which only setDebuggable
 * changes.
 */
package network.setup;

import android.content.Context;

import com.jalrovik.network.interceptor.HeaderInitInterceptor;
import com.jalrovik.network.interceptor.HttpLoggingInterceptor;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.PathUtil;

import app.network.NetworkEngine;

import component.ComponentManager;

import config.RemoteConfigHolder;

import prefs.SharedPrefsHelper;

import crypto.AesKeyManager;

import service.ServiceInitializer;

import startup.StartupInitializer;

/**
 * Public SDK bootstrap entry.
 * Note: {@link #init} reads the flag set by {@link #setDebuggable}.
 */
public class SdkInitializer {
    /**
     * Set only through setSdkTag; the tag passed to init goes into the user agent instead.
     */
    public static String sdkTag;
    public static boolean debugEnabled;

    private static String buildTag(String sdkTag) {
        // For example, tag "pay" on an overseas build gives "JALROVIK#pay#OV".
        return "JALROVIK#" + sdkTag + "#" + (AppContextUtil.isOverseas() ? "OV" : "CN");
    }

    public static String getSdkTag() {
        return sdkTag;
    }

    public static void init(Context context, String sdkTag) {
        // Runs first because later steps read the app context, app info and region from
        // AppContextUtil.
        AppContextUtil.init(context);
        applyDebugFlag();
        initSystemProperties();
        initNetwork(context, sdkTag);
        StartupInitializer.init();
        ServiceInitializer.init(context);
        ServiceInitializer.update(null);
    }

    private static void applyDebugFlag() {
        // A stored false leaves the current debug setting as it is; only true turns it on.
        boolean isSDKDebugEnabled = SharedPrefsHelper.getBoolean("kc_1019", false);
        if (isSDKDebugEnabled) {
            AppContextUtil.setDebug(isSDKDebugEnabled);
        }
    }

    private static void initNetwork(Context context, String sdkTag) {
        AesKeyManager.setEnabled(true);
        AesKeyManager.setAppInfo(AppContextUtil.getAppInfo(context));
        AesKeyManager.init(context);
        NetworkEngine netengine = (NetworkEngine) ComponentManager.getInstance(AppContextUtil.getAppContext()).getComponent("netengine");
        netengine.setListener(new HeaderInitInterceptor());
        netengine.setUserAgent(buildTag(sdkTag));
        netengine.setRequestHeaders(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS));
    }

    private static void initSystemProperties() {
        System.setProperty("NEARME_LOG_PATH_ANDROID", PathUtil.getLogDir().getAbsolutePath());
        // HTTPS_CHECK is the opposite of DEBUGGABLE, and each is written as "true" or "false".
        System.setProperty("HTTPS_CHECK", "" + !isDebuggable());
        System.setProperty("DEBUGGABLE", "" + isDebuggable());
        System.setProperty("NEARME_STAT_PATH_ANDROID", PathUtil.getStatDir().getAbsolutePath());
    }

    public static boolean isDebuggable() {
        return debugEnabled;
    }

    public static void setDebugMode(boolean enable) {
        AppContextUtil.setDebug(enable);
        // Persisted under the key applyDebugFlag reads, so the choice returns on the next init;
        // turning it off does not re-enable remote config.
        SharedPrefsHelper.setBoolean("kc_1019", enable);
        if (enable) {
            RemoteConfigHolder.getInstance().setEnabled(false);
        }
    }

    public static void setDebuggable(boolean debuggable) {
        SdkInitializer.debugEnabled = debuggable;
        AesKeyManager.setDebuggable(debuggable);
    }

    public static void setSdkTag(String sdkTag) {
        SdkInitializer.sdkTag = sdkTag;
    }
}
