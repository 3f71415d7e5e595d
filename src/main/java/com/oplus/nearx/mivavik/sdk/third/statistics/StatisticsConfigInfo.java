/*
 * Holds the settings for the statistics component, built through the nested Builder. Builder
 * setters return the Builder for chaining. build() passes the Builder to the constructor, then
 * rejects the result if productId is empty or the context is missing. Getters expose sdkKey,
 * productId, logEnabled, enableStatistics, appContext and logLevel; every field is final, so an
 * instance cannot change after construction.
 */
package com.oplus.nearx.mivavik.sdk.third.statistics;

import android.content.Context;
import android.text.TextUtils;

public class StatisticsConfigInfo {
    /**
     * Always the application context when set through Builder.setAppContext, never the Activity or
     * Service that was passed in.
     */
    private final Context appContext;
    private final boolean logEnabled;
    private final boolean enableStatistics;
    /**
     * mivavik productID
     */
    private final String productId;
    /**
     * mivavik sdkKey
     */
    private final String sdkKey;
    /**
     * 日志级别
     */
    private final LogLevel logLevel;

    /**
     * Only two levels exist. logLevel stays null unless Builder.setLogLevel is called.
     */
    public enum LogLevel {
        LEVEL_VERBOSE,
        LEVEL_NONE
    }

    public enum AreaCodeInfo{
        CN,EU,SA,SEA
    }


    /**
     * Copies the values from the Builder. Validation happens only in Builder.build(), so calling
     * this public constructor directly skips the productId and context checks.
     */
    public StatisticsConfigInfo(Builder builder) {
        this.sdkKey = builder.sdkKey;
        this.productId = builder.productId;
        String user = builder.userId;
        String channeldes = builder.channel;
        AreaCodeInfo ar = builder.areaCode;
        logEnabled = builder.logEnabled;
        boolean isd = builder.debugMode;
        enableStatistics = builder.enableStatistics;
        appContext = builder.appContext;
        String vd = builder.version;
        String region = builder.regionCode;
        String id = builder.deviceId;
        logLevel = builder.logLevel;
    }

    public Context getAppContext() {
        return appContext;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }


    public String getProductId() {
        return productId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public boolean isEnableStatistics() {
        return enableStatistics;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Fields start at Java defaults, false for booleans and null for references. Nothing is
     * required until build().
     */
    public static final class Builder {
        private boolean logEnabled;
        private boolean enableStatistics;
        private Context appContext;
        private LogLevel logLevel;
        private String productId;
        private String sdkKey;

        private AreaCodeInfo areaCode;
        private String channel;
        private boolean debugMode;
        private String version;
        private String userId;
        private String regionCode;
        private String deviceId;


        public Builder setAppContext(Context appContext) {
            // Stores getApplicationContext() rather than the argument, so the config does not keep
            // an Activity alive. A null argument throws NullPointerException here rather than in
            // build().
            this.appContext = appContext.getApplicationContext();
            return this;
        }

        /**
         * Checks run in order: productId first, then context. An empty or null productId throws
         * even when the context is also missing. TextUtils.isEmpty treats null and "" alike.
         */
        public StatisticsConfigInfo build() {
            StatisticsConfigInfo config = new StatisticsConfigInfo(this);
            if (TextUtils.isEmpty(config.getProductId())) {
                throw new IllegalStateException("Mivavik: productID is not initialization");
            }
            if (config.getAppContext() == null) {
                throw new IllegalStateException("Mivavik: AppContext is not initialization");
            }
            return config;
        }

        public Builder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setEnableStatistics(boolean enableStatistics) {
            this.enableStatistics = enableStatistics;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }


        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setSdkKey(String sdkKey) {
            this.sdkKey = sdkKey;
            return this;
        }
    }

}
