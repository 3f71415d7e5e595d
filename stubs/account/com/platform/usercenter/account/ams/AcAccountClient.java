// Stand-in for the per-app client of the account SDK (not served); see AcAccountManager.
package com.platform.usercenter.account.ams;

import android.content.Context;

import com.platform.usercenter.BaseApp;
import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.ipc.AcAccountInfo;

public class AcAccountClient {
    /** Code of every answer while the test account is signed out. */
    public static final int CODE_NOT_LOGIN = 30001;

    private final AcAccountConfig config;
    private int env;

    AcAccountClient(AcAccountConfig config) {
        this.config = config;
    }

    static AcApiResponse<AcAccountToken> tokenResponse(Context context) {
        if (!AccountSettings.isSignedIn(context)) {
            return new AcApiResponse<>(CODE_NOT_LOGIN, "not signed in", null);
        }
        return new AcApiResponse<>(AcApiResponse.CODE_SUCCESS, "success",
                new AcAccountToken(AccountSettings.id(context), AccountSettings.token(context)));
    }

    public void switchEnv(int env, boolean needSwitch) {
        if (needSwitch) {
            this.env = env;
        }
    }

    public void login(Context context, boolean showUi, AcCallback<AcApiResponse<AcAccountToken>> callback) {
        callback.call(tokenResponse(context));
    }

    public void getAccountTokenAsync(AcCallback<AcApiResponse<AcAccountToken>> callback) {
        callback.call(tokenResponse(BaseApp.mContext));
    }

    public void getAccountInfo(AcCallback<AcApiResponse<AcAccountInfo>> callback) {
        Context context = BaseApp.mContext;
        if (!AccountSettings.isSignedIn(context)) {
            callback.call(new AcApiResponse<>(CODE_NOT_LOGIN, "not signed in", null));
            return;
        }
        callback.call(new AcApiResponse<>(AcApiResponse.CODE_SUCCESS, "success", new AcAccountInfo(
                AccountSettings.id(context), AccountSettings.name(context), AccountSettings.country(context),
                AccountSettings.classifyByAge(context))));
    }
}
