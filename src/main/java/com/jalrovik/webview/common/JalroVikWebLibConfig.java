/*
 * Holds the web library's settings (token, app id, CTA flag, dev mode and WebView delegate),
 * written by Builder; the token can also change later through setToken, and the getToken JS API
 * reads its current value.
 */
package com.jalrovik.webview.common;

import com.jalrovik.webview.web.DefaultWebViewDelegate;

/** The web library's settings, made by its Builder (written from the callers of JalroVikWebLib). */
public class JalroVikWebLibConfig {
    private String token;
    private String appId;
    private String channel = "";
    private boolean cta;
    private boolean devMode;
    private boolean needInitJalrovikCompat;
    private DefaultWebViewDelegate delegate;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAppId() { return appId; }
    public String getChannel() { return channel; }
    public boolean isCta() { return cta; }
    public boolean isDevMode() { return devMode; }
    /**
     * Reads the same devMode flag as isDevMode.
     */
    public boolean isDevEnv() { return devMode; }
    public boolean isNeedInitJalrovikCompat() { return needInitJalrovikCompat; }
    public DefaultWebViewDelegate getDelegate() { return delegate; }

    public static class Builder {
        /**
         * Each setter writes straight into this one config, which build returns as is.
         */
        private final JalroVikWebLibConfig config = new JalroVikWebLibConfig();
        public Builder token(String token) { config.token = token; return this; }
        public Builder ctaPass(boolean pass) { config.cta = pass; return this; }
        public Builder devMode(boolean devMode) { config.devMode = devMode; return this; }
        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder delegate(DefaultWebViewDelegate delegate) { config.delegate = delegate; return this; }
        public JalroVikWebLibConfig build() { return config; }
    }
}
