// Stand-in for the account SDK's entry point (not served). Sign-in is a service of another app and
// is not rebuilt: this answers as the test account of AccountSettings, signed in or signed out.
package com.platform.usercenter.account.ams;

import android.content.Context;

import com.platform.usercenter.BaseApp;
import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.common.constants.AccountLoginStatus;

import java.util.HashMap;
import java.util.Map;

public class AcAccountManager {
    private static final Map<String, AcAccountClient> CLIENTS = new HashMap<>();

    public static synchronized void init(Context context, AcAccountConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        BaseApp.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CLIENTS.put(config.getAppId(), new AcAccountClient(config));
    }

    public static synchronized AcAccountClient getClient(String appId) {
        AcAccountClient client = CLIENTS.get(appId);
        if (client == null) {
            throw new IllegalStateException("AcAccountManager not initialised for " + appId);
        }
        return client;
    }

    public static AccountLoginStatus getAccountLoginStatus() {
        return AccountSettings.isSignedIn(BaseApp.mContext) ? AccountLoginStatus.LOGIN : AccountLoginStatus.LOGOUT;
    }

    public static String getOldToken(Context context) {
        return AccountSettings.token(context);
    }

    public static void refreshOldToken(AcCallback<AcApiResponse<AcAccountToken>> callback) {
        callback.call(AcAccountClient.tokenResponse(BaseApp.mContext));
    }
}
