/*
 * Holds the fixed setup of the dynamic UI module, created once through the nested Builder, whose
 * defaults fill any value not given. The private constructor copies each builder field, and as a
 * side effect it pushes the debug flag and a verbose-logging flag into DynamicUiConfig. build()
 * then rejects an empty product id, an empty module id or a missing context with
 * IllegalStateException. Most getters return stored values, while a few return fixed answers for
 * tracking, statistics and the gray version. Only the cache can be dropped later, through
 * release().
 */
package com.heytap.nearx.dynamicui.internal.dynamicview.load.config;

import cloud.torranor.ConfigManager;
import cloud.torranor.CloudConfigManager;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import dynamicui.core.DynamicUiConfig;
import dynamicui.tracker.EventCallback;
import app.image.ImageLoaderStrategy;
import app.update.PatchListener;
import app.update.Cache;

/**
 * Base information of dynamic UI
 *
 */
public final class RapidDynamicuiInfo {
    /**
     * Area Code
     */
    private final RapidAreaCode areaCode;
    /**
     * client id
     */
    private final String clientId;
    /**
     * Extra Info
     */
    private final String extraInfo;
    /**
     * Patch listener from the builder; null unless listener() was called.
     */
    private final PatchListener listener;
    /**
     * event callback
     */
    private final EventCallback eventCallback;
    /**
     * Log Level
     */
    private final LogLevel logLevel;
    /**
     * max count
     */
    private final int maxCount;
    /**
     * module id
     */
    private final String moduleId;
    /**
     * product id
     */
    private final String productId;
    /**
     * user id
     */
    private final String userId;
    /**
     * channel information
     */
    private final String channel;
    /**
     * Debugger enabled
     */
    private final boolean debugEnabled;
    /**
     * Cache enabled
     */
    private final boolean cacheEnabled;
    /**
     * Extra Values
     */
    private final Map<String, String> extras;
    /**
     * TAG
     */
    private final String tag;
    /**
     * Defaults to a new CloudConfigManager created by each Builder.
     */
    private final ConfigManager configManager;
    /**
     * Copied from the builder, where it starts as null.
     */
    private final ImageLoaderStrategy imageLoader;
    /**
     * Application Context
     */
    private final Context context;
    /**
     * False unless the builder's testEnv(true) was called.
     */
    private final boolean testEnv;
    /**
     * May be null when the builder was never given one.
     */
    private final Runnable initCallback;
    /**
     * The only non-final field, so that release() can clear it.
     */
    private Cache cache;

    /**
     * After this call getCache() returns null; every other value stays as it was.
     */
    public void release() {
        cache = null;
    }

    /**
     * Runs before build() does its checks, so the DynamicUiConfig calls below take effect even
     * when build() then throws.
     */
    private RapidDynamicuiInfo(Builder builder) {
        tag = builder.tag;
        extras = builder.extras;
        productId = builder.productId;
        moduleId = builder.moduleId;
        areaCode = builder.areaCode;
        debugEnabled = builder.debugEnabled;
        cacheEnabled = builder.cacheEnabled;
        context = builder.context;
        clientId = builder.clientId;
        userId = builder.userId;
        extraInfo = builder.extraInfo;
        logLevel = builder.logLevel;
        channel = builder.channel;
        eventCallback = builder.eventCallback;
        maxCount = builder.maxCount;
        configManager = builder.configManager;

        // DynamicUiConfig's enabled flag follows debugEnabled, which is false by default.
        DynamicUiConfig.setEnabled(debugEnabled);
        imageLoader = builder.imageLoader;
        // Debug mode is on only for LEVEL_VERBOSE; the default LEVEL_NONE turns it off.
        DynamicUiConfig.setDebugMode(logLevel == LogLevel.LEVEL_VERBOSE);

        listener = builder.listener;
        cache = builder.cache;
        testEnv = builder.testEnv;
        initCallback = builder.initCallback;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    /** Run once the setup is applied. */
    public Runnable getInitCallback() {
        return initCallback;
    }

    /** Tracking of the dynamic UI's own events is not set up by this app. */
    public boolean isTrackEnabled() {
        return false;
    }

    /** No gray (trial) SDK version: the released one. */
    public String getGraySdkVersion() {
        return "";
    }

    public String getBuildNumber() {
        return android.os.Build.DISPLAY;
    }

    /** Share of statistic events sent: none, as tracking is off. */
    public int getStatisticRatio() {
        return 0;
    }

    public String getRegion() {
        // Gives the enum constant's name, for example "CN" with the default area code; throws
        // NullPointerException if areaCode(null) was passed to the builder.
        return areaCode.name();
    }

    /** The app's version name, empty when unknown. */
    public String getAppVersion() {
        try {
            // Any exception, such as the package not being found, falls back to ""; a null
            // versionName is returned as is.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public Context getContext() {
        return context;
    }

    public RapidAreaCode getAreaCode() {
        return areaCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserId() {
        return userId;
    }

    public ConfigManager getConfig() {
        return configManager;
    }

    public String getExtraInfo() {
        // A null extra info, which is the builder default, comes back as "".
        return extraInfo == null ? "" : extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public EventCallback getEventCallback() {
        return eventCallback;
    }

    public Cache getCache() {
        return cache;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getModuleId() {
        return moduleId;
    }

    public ImageLoaderStrategy getImageLoader() {
        return imageLoader;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public PatchListener getListener() {
        return listener;
    }

    public String getProductId() {
        return productId;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }


    public enum RapidAreaCode {
        CN, EU, SA, SEA
    }

    public enum LogLevel {
        LEVEL_VERBOSE, LEVEL_NONE
    }

    //  Builder of RapidDynamicuiInfo.
    public static final class Builder {
        /**
         * Null until context() is called, and build() throws if it stays null.
         */
        private Context context;

        /**
         * Empty by default, so getTag() returns "" rather than null.
         */
        private String tag = "";
        private boolean testEnv = false;
        private Runnable initCallback;
        /**
         * Null unless extras() is called; getExtras() then returns null.
         */
        private Map<String, String> extras;
        /**
         * product id
         */
        private String productId = null;
        /**
         * main module id
         */
        private String moduleId = "";
        private PatchListener listener;
        /**
         * area code
         */
        private RapidAreaCode areaCode = RapidAreaCode.CN;
        /**
         * debug enabled
         */
        private boolean debugEnabled = false;
        /**
         * cache enabled
         */
        private boolean cacheEnabled = true;
        /**
         * user id
         */
        private String userId = "null";
        /**
         * client id
         */
        private String clientId = "null";
        /**
         * log level
         */
        private LogLevel logLevel = LogLevel.LEVEL_NONE;
        /**
         * Starts null; getExtraInfo() turns that into "".
         */
        private String extraInfo;
        /**
         * channel
         */
        private String channel = "";
        /**
         * event callback
         */
        private EventCallback eventCallback = null;
        /**
         * max count
         */
        private int maxCount = 1;
        private Cache cache;
        /**
         * Each Builder creates its own CloudConfigManager up front.
         */
        private ConfigManager configManager = new CloudConfigManager();
        private ImageLoaderStrategy imageLoader;

        public Builder testEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        public Builder initCallback(Runnable initCallback) {
            this.initCallback = initCallback;
            return this;
        }

        public Builder cache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder listener(PatchListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder debugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder context(Context context) {
            // Keeps the application context, so the info never holds a shorter-lived context such
            // as an Activity. Passing null throws NullPointerException here.
            this.context = context.getApplicationContext();
            return this;
        }

        /**
         * build, then check the required values
         */
        public RapidDynamicuiInfo build() {
            // The instance is built first so its getters can be checked; nothing is returned if a
            // check fails.
            RapidDynamicuiInfo baseInfo = new RapidDynamicuiInfo(this);

            // TextUtils.isEmpty is true for both null and "". The product id defaults to null, so
            // it must always be set.
            if (TextUtils.isEmpty(baseInfo.getProductId())) {
                throw new IllegalStateException("DynamicUI: productID is not initialization");
            }
            // The module id defaults to "", so it must always be set.
            if (TextUtils.isEmpty(baseInfo.getModuleId())) {
                throw new IllegalStateException("DynamicUI: moduleId is not initialization");
            }
            if (baseInfo.getContext() == null) {
                throw new IllegalStateException("DynamicUI: AppContext is not initialization");
            }
            return baseInfo;
        }

        public Builder extras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public Builder areaCode(RapidAreaCode areaCode) {
            this.areaCode = areaCode;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Module Id(need to input)
         */
        public Builder moduleId(String moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        /**
         * product Id(need to input)
         */
        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }
    }
}
