// Stand-in for the account SDK's authorisation (not served). The user grants it in the account app,
// which is not rebuilt: the answer is at once "not authorised", with no code.
package com.platform.usercenter.oauth.agents;

import android.app.Activity;

import com.platform.usercenter.account.ams.api.AcOauthCallback;
import com.platform.usercenter.account.ams.bean.AcOauthApiResponse;
import com.platform.usercenter.account.ams.bean.AcOauthRequest;
import com.platform.usercenter.account.ams.bean.AcOauthResult;

public class AcOAuthSdkManager {
    private static final AcOAuthSdkManager INSTANCE = new AcOAuthSdkManager();

    public static AcOAuthSdkManager getInstance() {
        return INSTANCE;
    }

    public void auth(Activity activity, AcOauthRequest request, AcOauthCallback<AcOauthApiResponse<AcOauthResult>> callback) {
        callback.call(new AcOauthApiResponse<>(-1, "authorisation service not installed", null));
    }
}
