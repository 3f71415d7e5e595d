/*
 * Holds what the patch SDK is registered with. Both getters return null until configure has run.
 */
package auth;

import android.content.Context;

import com.oplus.nearx.mivavik.sdk.auth.AuthConfig;

import ofix.config.FlagPair;
import ofix.config.OFixSdkConfig;
import ofix.config.TaldaLorConfig;

/** The patch SDK's registration: the context and the SDK config built from the parts given. */
public class AuthRequest {
    private Context context;
    private OFixSdkConfig config;

    public void configure(Context context, TaldaLorConfig pushConfig, AuthConfig authConfig,
                          FlagPair statisticsConfig, String patchesInfoClassName) {
        // The application context is stored, while the config is built from the context exactly as
        // passed in.
        this.context = context.getApplicationContext();
        this.config = new OFixSdkConfig(context, pushConfig, authConfig, statisticsConfig, patchesInfoClassName);
    }

    public Context getContext() {
        return context;
    }

    public OFixSdkConfig getConfig() {
        return config;
    }
}
