// Stand-in for the account SDK's agent contract (com.heytap.usercenter.accountsdk, not served).
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.os.Handler;

import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.tools.env.IEnvConstant;

public interface AccountAgentInterface {
    void init(Context context, IStatistics statistics, IEnvConstant envConstant);

    void reqSignInAccount(Context context, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> callback);

    void getSignInAccount(Context context, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> callback);

    AccountEntity getAccountEntity(Context context, String packageName);

    AccountResult getAccountResult(Context context, String packageName);

    String getToken(Context context, String appId);

    boolean isLogin(Context context, String appId);

    void reqReSignin(Context context, Handler handler, String appId);

    void reqLogout(Context context, String appId);

    boolean hasUserCenterApp(Context context);

    String reqAccountCountry(Context context);

    boolean isVersionUpV320(Context context);

    boolean isSupportAccountCountry(Context context);

    String getUserName(Context context, String appId);

    void reqToken(Context context, Handler handler, String appId);

    String getAccountName(Context context, String token);

    void sendSingleReqMessage(UserEntity userEntity);

    void startAccountSettingActivity(Context context, String packageName);
}
