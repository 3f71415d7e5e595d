/*
 * Wraps a CloudConfigCtrl to fetch one cloud config module and hand each downloaded file to a
 * ConfigFileCallback. init builds the controller from RapidDynamicuiInfo: environment, log level,
 * device and business parameters, a network check and statistics. refresh then subscribes once to
 * file updates for the module id and asks the controller to update. Failures in init and subscribe
 * are logged, not thrown, so cloudCtrl may stay null. In that case refresh achieves nothing and
 * getConfig returns null, rather than either one crashing.
 */
package cloud.torranor;

import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo;
import com.oplus.common.LogLevel;
import com.oplus.nearx.cloudconfig.CloudConfigCtrl;
import com.oplus.nearx.cloudconfig.Env;
import com.oplus.nearx.cloudconfig.bean.ConfigTrace;
import com.oplus.nearx.cloudconfig.observable.Scheduler;

import java.io.File;
import java.util.HashMap;

import app.update.LogCallback;
import app.util4.DeviceUtils;
import dynamicui.core.DynamicUiConfig;
import dynamicui.tracker.DynamicUiTracker;
import logging.Logger;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class CloudConfigManager implements ConfigManager {

    private String configId;
    private CloudConfigCtrl cloudCtrl;
    private ConfigFileCallback callback;

    /**
     * Non-null only after a successful subscribe. refresh checks it so the observer is registered
     * once, and a failed attempt is retried on the next refresh.
     */
    private com.oplus.nearx.cloudconfig.observable.Subscription subscription;

    private Env toEnv(RapidDynamicuiInfo config) {
        if (config.isTestEnv()) {
            return Env.TEST;
        }
        return Env.RELEASE;
    }

    private void subscribe() {
        try {
            // File events are delivered on the background scheduler, not on the caller's thread.
            subscription = cloudCtrl.getFileService().observeConfig(configId).observeOn(Scheduler.Companion.background()).subscribe(new Function1<File, Unit>() {

                @Override
                public Unit invoke(File file) {
                    // The callback is read at delivery time, so setCallback may be called before
                    // or after refresh. With no callback set, files are dropped.
                    if (callback != null) {
                        callback.onFileReady(file);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Logger.error("Crash", "Crash is :", e);
        }
    }

    @Override
    public void init(RapidDynamicuiInfo config) {
        try {
            configId = config.getModuleId();
            HashMap<String, String> businessParams = new HashMap<>();
            // Business parameters sent with the device params: a fixed SDK version of 1, the gray
            // SDK version and the app's version name.
            businessParams.put("C_sdk_version", String.valueOf(1));
            String graySdkVersion = config.getGraySdkVersion();
            businessParams.put("C_sdk_gray_version", graySdkVersion);
            String appName = DeviceUtils.getVersionName();
            businessParams.put("C_app_version_name", appName);

            cloudCtrl = new CloudConfigCtrl.CloudConfigBuilder()
                    .setEnv(toEnv(config))
                    .setAreaHost(new com.oplus.nearx.cloudconfig.DefaultAreaHost())
                    .setLogLevel(toLogLevel(config))
                    .setLogHook(new LogCallback())
                    .setDeviceParams(new com.oplus.nearx.cloudconfig.device.DeviceParams(config.getChannel(),
                            config.getBuildNumber(), config.getRegion(), config.getAppVersion().hashCode(), businessParams))
                    .setNetworkCallback(new com.oplus.nearx.net.NetworkCallback() {
                        @Override
                        public boolean isNetworkAvailable() {
                            return DynamicUiConfig.isNetworkEnable();
                        }
                    })
                    .setStatisticHandler(DynamicUiTracker.getInstance(), config.getStatisticRatio())
                    .setProductId(config.getProductId())
                    .build(config.getContext());
        } catch (Exception e) {
            Logger.error("Crash", "Crash is :", e);
        }
    }

    @Override
    public void setCallback(ConfigFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void refresh() {
        if (subscription == null) {
            subscribe();
        }
        try {
            // Update failures are swallowed, including the NullPointerException thrown when init
            // never built cloudCtrl.
            cloudCtrl.update();
        } catch (Exception ignored) {
        }
    }

    public ConfigTrace getConfig() {
        if (cloudCtrl != null) {
            return cloudCtrl.traceConfig(configId);
        }
        return null;
    }

    public LogLevel toLogLevel(RapidDynamicuiInfo config) {
        // Only LEVEL_VERBOSE turns logging on; every other level maps to LEVEL_NONE.
        switch (config.getLogLevel()) {
            case LEVEL_NONE:
                return LogLevel.LEVEL_NONE;
            case LEVEL_VERBOSE:
                return LogLevel.LEVEL_VERBOSE;
            default:
                return LogLevel.LEVEL_NONE;
        }
    }
}
