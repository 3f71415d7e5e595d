/*
 * Holds the SDK key and secret plus three environment switches, as a Serializable bean. The three
 * constructors differ only in which flags they set, and any flag left unset keeps its field
 * default. getPatchName derives a name from the key and the secret.
 */
package com.oplus.nearx.mivavik.sdk.auth;

import android.text.TextUtils;

import java.io.Serializable;

public class AuthConfig implements Serializable {
    private String sdkKey;
    private String sdkSecret;
    /**
     * Defaults are urlEnv false, enablePush true and resEnv true. The two-argument constructor
     * keeps all three defaults, and no constructor sets resEnv; only setResEnv changes it.
     */
    private boolean urlEnv = false;
    private boolean enablePush = true;
    private boolean resEnv = true;

    public AuthConfig(String sdkKey, String sdkSecret, boolean urlEnv) {
        this.sdkKey = sdkKey;
        this.sdkSecret = sdkSecret;
        this.urlEnv = urlEnv;
    }

    public AuthConfig(String sdkKey, String sdkSecret) {
        this.sdkKey = sdkKey;
        this.sdkSecret = sdkSecret;
    }

    public AuthConfig(String sdkKey, String sdkSecret, boolean urlEnv, boolean enablePush) {
        this.sdkKey = sdkKey;
        this.sdkSecret = sdkSecret;
        this.urlEnv = urlEnv;
        this.enablePush = enablePush;
    }


    /**
     * Joins key and secret with no separator, so "ab" and "cd" give "abcd". A null part appears as
     * the text "null" unless getSdkKey has already replaced a null key.
     */
    public String getPatchName() {
        return sdkKey + sdkSecret;
    }


    public String getSdkKey() {
        // A null or empty key is overwritten in the field with "", so from the first call onward
        // this getter never returns null. getPatchName and toString read the field directly.
        if (TextUtils.isEmpty(sdkKey)) {
            sdkKey = "";
        }
        return sdkKey;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }


    public boolean isEnablePush() {
        return enablePush;
    }

    public boolean isResEnv() {
        return resEnv;
    }

    public boolean isUrlEnv() {
        return urlEnv;
    }

    public void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    public void setResEnv(boolean resEnv) {
        this.resEnv = resEnv;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setSdkSecret(String sdkSecret) {
        this.sdkSecret = sdkSecret;
    }

    public void setUrlEnv(boolean urlEnv) {
        this.urlEnv = urlEnv;
    }

    @Override
    public String toString() {
        return "AuthConfig{" +
                "sdkKey='" + sdkKey + '\'' +
                ", sdkSecret='" + sdkSecret + '\'' +
                '}';
    }
}
