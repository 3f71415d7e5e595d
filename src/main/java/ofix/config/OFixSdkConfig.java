/*
 * Bundles what the SDK needs at start-up: a TaldaLorConfig, an AuthConfig, a FlagPair and an
 * implementation package name. The constructor rejects incomplete input by throwing
 * IllegalStateException. After that, the getters only hand back the stored references, and there
 * are no setters.
 */
package ofix.config;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.nearx.mivavik.sdk.auth.AuthConfig;

/**
 * <p>
 * SDK 配置数据，构造时校验数据合法性。</p>
 */
public class OFixSdkConfig {

    private TaldaLorConfig pushConfig;
    private AuthConfig authConfig;
    private String implClassPackageName;
    private FlagPair oCcConfig;


    /**
     * The context is only null-checked and never stored. implClassPackageName is the one argument
     * that may be null or empty.
     */
    public OFixSdkConfig(Context context, TaldaLorConfig taldaLorConfig,
                         AuthConfig authConfig, FlagPair oCcConfig, String implClassPackageName) {

        this.pushConfig = taldaLorConfig;
        this.authConfig = authConfig;
        this.implClassPackageName = implClassPackageName;
        this.oCcConfig = oCcConfig;

        if (context == null) {
            throw new IllegalStateException("context can not be null, OFixSdkConfig init failure !");
        }

        // Checks run in this order: context, then the three objects, then the key strings. The
        // first missing piece decides which message is thrown.
        if (taldaLorConfig == null || authConfig == null || oCcConfig == null) {
            throw new IllegalStateException("taldaLorConfig or authConfig or oCcConfig can not be null, OFixSdkConfig init failure !");
        }

        // TextUtils.isEmpty treats empty strings like nulls. This check relies on the null checks
        // above, so that calling the getters cannot hit a null object.
        if (TextUtils.isEmpty(authConfig.getSdkKey()) || TextUtils.isEmpty(authConfig.getSdkSecret()) || TextUtils.isEmpty(taldaLorConfig.getAppKey())) {
            throw new IllegalStateException("sdkKey | sdkSecret | taldalorAppKey | taldalorRegisterId can not be null, OFixSdkConfig init failure !");
        }
    }

    public AuthConfig getAuthConfig() {
        return authConfig;
    }

    public String getImplClassPackageName() {
        return implClassPackageName;
    }

    public FlagPair getOCcConfig() {
        return oCcConfig;
    }

    public TaldaLorConfig getPushConfig() {
        return pushConfig;
    }


    @Override
    public String toString() {
        // Calling toString on the three stored objects relies on the constructor having guaranteed
        // they are non-null.
        return "OFixSdkConfig{" +
                ", implClassPackageName='" + implClassPackageName + '\'' +
                ", taldaLorConfig=" + pushConfig.toString() +
                ", authConfig=" + authConfig.toString() +
                ", oCcConfig=" + oCcConfig.toString() +
                '}';
    }
}
