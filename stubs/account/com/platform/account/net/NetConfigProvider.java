// Stand-in for the account network library's settings holder (not served). Nothing sets a config
// here, so getConfig() stays null and callers use their own defaults.
package com.platform.account.net;

import android.content.Context;

import com.platform.account.net.app.AppEnv;
import com.platform.usercenter.BaseApp;

public class NetConfigProvider {
    private static Config config;

    public static Config getConfig() {
        return config;
    }

    public static Context getContext() {
        return BaseApp.mContext;
    }

    /** Network settings of the account library; each part is whatever type the caller reads. */
    public static class Config {
        private final AppEnv appEnv;
        private final Object bizHeaderManager;
        private final Object okHttpClientConfig;
        private final Object retrofitConfig;

        public Config(AppEnv appEnv, Object bizHeaderManager, Object okHttpClientConfig, Object retrofitConfig) {
            this.appEnv = appEnv;
            this.bizHeaderManager = bizHeaderManager;
            this.okHttpClientConfig = okHttpClientConfig;
            this.retrofitConfig = retrofitConfig;
        }

        public AppEnv getAppEnv() {
            return appEnv;
        }

        @SuppressWarnings("unchecked")
        public <T> T getBizHeaderManager() {
            return (T) bizHeaderManager;
        }

        @SuppressWarnings("unchecked")
        public <T> T getOkHttpClientConfig() {
            return (T) okHttpClientConfig;
        }

        @SuppressWarnings("unchecked")
        public <T> T getRetrofitConfig() {
            return (T) retrofitConfig;
        }
    }
}
