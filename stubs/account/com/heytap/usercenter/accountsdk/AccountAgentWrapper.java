// Stand-in for the account SDK's agent (not served). Sign-in is a service of another app and is not
// rebuilt: every answer is the test account of AccountSettings, signed in or signed out. Requests
// that the real agent answers through a Handler get a Message whose obj is a UserEntity.
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.os.Handler;

import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.account.ams.AccountSettings;
import com.platform.usercenter.tools.env.IEnvConstant;

public class AccountAgentWrapper implements AccountAgentInterface {
    public static final int MSG_TOKEN = 1;
    private Handler lastHandler;

    @Override
    public void init(Context context, IStatistics statistics, IEnvConstant envConstant) {
    }

    @Override
    public void reqSignInAccount(Context context, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        getSignInAccount(context, packageName, callback);
    }

    @Override
    public void getSignInAccount(Context context, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        SignInAccount account = new SignInAccount();
        account.isLogin = AccountSettings.isSignedIn(context);
        account.token = AccountSettings.token(context);
        account.userInfo = getAccountEntity(context, packageName);
        callback.onReqFinish(account);
    }

    @Override
    public AccountEntity getAccountEntity(Context context, String packageName) {
        if (!AccountSettings.isSignedIn(context)) {
            return null;
        }
        AccountEntity entity = new AccountEntity();
        entity.ssoid = AccountSettings.id(context);
        entity.accountName = AccountSettings.name(context);
        entity.authToken = AccountSettings.token(context);
        entity.country = AccountSettings.country(context);
        return entity;
    }

    @Override
    public AccountResult getAccountResult(Context context, String packageName) {
        return AccountNameAgent.queryFromDB(context);
    }

    @Override
    public String getToken(Context context, String appId) {
        return AccountSettings.token(context);
    }

    @Override
    public boolean isLogin(Context context, String appId) {
        return AccountSettings.isSignedIn(context);
    }

    private UserEntity userEntity(Context context) {
        boolean in = AccountSettings.isSignedIn(context);
        return new UserEntity(in ? AccountNameAgent.CODE_SUCCESS : AccountNameAgent.CODE_NO_ACCOUNT,
                in ? "success" : "not signed in", AccountSettings.token(context), AccountSettings.name(context));
    }

    @Override
    public void reqReSignin(Context context, Handler handler, String appId) {
        reqToken(context, handler, appId);
    }

    @Override
    public void reqLogout(Context context, String appId) {
    }

    @Override
    public boolean hasUserCenterApp(Context context) {
        return false;
    }

    @Override
    public String reqAccountCountry(Context context) {
        return AccountSettings.country(context);
    }

    @Override
    public boolean isVersionUpV320(Context context) {
        return true;
    }

    public boolean isSingleUserVersion(Context context) {
        return true;
    }

    @Override
    public boolean isSupportAccountCountry(Context context) {
        return true;
    }

    @Override
    public String getUserName(Context context, String appId) {
        return AccountSettings.name(context);
    }

    @Override
    public void reqToken(Context context, Handler handler, String appId) {
        lastHandler = handler;
        if (handler != null) {
            handler.obtainMessage(MSG_TOKEN, userEntity(context)).sendToTarget();
        }
    }

    @Override
    public String getAccountName(Context context, String token) {
        return AccountSettings.name(context);
    }

    @Override
    public void sendSingleReqMessage(UserEntity userEntity) {
        if (lastHandler != null) {
            lastHandler.obtainMessage(MSG_TOKEN, userEntity).sendToTarget();
        }
    }

    @Override
    public void startAccountSettingActivity(Context context, String packageName) {
    }
}
