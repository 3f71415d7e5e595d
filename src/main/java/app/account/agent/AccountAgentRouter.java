/*
 * Routes every account-SDK call to one of three agents: the local agent when an activity resolves
 * the action checked by isAccountAppInstalled, otherwise the NearMe wrapper or the opAgent,
 * depending on the flag fixed in the constructor. The installed check runs again on every call, so
 * the choice can change between calls without rebuilding the router. Token, sign-in and login
 * queries add a second step: when the local agent returns an empty token or reports no login, the
 * same call is retried on the chosen SDK agent. A few methods return constants without delegating.
 */
package app.account.agent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.opnearmesdk.OPNearMeAccountAgentWrapper;
import com.heytap.service.accountsdk.IStatistics;
import com.heytap.usercenter.accountsdk.AccountAgentInterface;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;
import com.platform.usercenter.BaseApp;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;
import com.platform.usercenter.tools.env.IEnvConstant;

import java.util.List;

/**
 * 账号sdk路由
 * 优先级：本地账号，其次为其他账号sdk
 */

public class AccountAgentRouter implements AccountAgentInterface {

    /**
     * Preferred agent, used whenever the account app check passes.
     */
    private LocalAccountAgent localAgent;

    private OPNearMeAccountAgentWrapper nearMeAgent;

    private com.heytap.opsdk.a_2 opAgent;

    /**
     * Picks the fallback agent: true sends non-local calls to nearMeAgent, false sends them to
     * opAgent.
     */
    private boolean useNearMe;

    public AccountAgentRouter() {
        // Defaults useOpSdk to false, so the fallback is the NearMe wrapper.
        this(false);
    }

    public AccountAgentRouter(boolean useOpSdk) {
        // The flag is stored inverted: passing true makes useNearMe false and routes fallbacks to
        // opAgent. All three agents are created up front, whichever one ends up serving calls.
        this.useNearMe = !useOpSdk;
        localAgent = new LocalAccountAgent();
        nearMeAgent = new OPNearMeAccountAgentWrapper();
        opAgent = new com.heytap.opsdk.a_2();
    }

    private static boolean isAccountAppInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        // Returns true when at least one activity matches an intent whose action is the string
        // returned by UCCommonXor8Provider.getNormalStrByDecryptXOR8. MATCH_DEFAULT_ONLY limits
        // matches to activities that accept the default category.
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(
                new Intent(UCCommonXor8Provider.getNormalStrByDecryptXOR8("kge&}{mzkmf|mz&ik|agf&ik|a~a|q&gxmf&af|mznikm")), PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

    /**
     * Does nothing, so none of the agents is initialised here.
     */
    @Override
    public void init(Context context, IStatistics iStatistics, IEnvConstant iEnvConstant) {
    }

    @Override
    public void reqSignInAccount(Context context, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        if (isAccountAppInstalled(context))
            localAgent.reqSignInAccount(context, packageName, callback);
        else if (useNearMe) {
            nearMeAgent.reqSignInAccount(context, packageName, callback);
        } else {
            opAgent.reqSignInAccount(context, packageName, callback);
        }
    }

    @Override
    public void getSignInAccount(Context context, String packageName, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        // Even when the account app is present, an empty local token sends the sign-in request to
        // the SDK agent instead of the local one.
        if (isAccountAppInstalled(context)) {
            String token = localAgent.getToken(context,packageName);
            if (TextUtils.isEmpty(token)) {
                if (useNearMe) {
                    nearMeAgent.getSignInAccount(context, packageName, callback);
                } else {
                    opAgent.getSignInAccount(context, packageName, callback);
                }
            } else
                localAgent.getSignInAccount(context, packageName, callback);
        } else {
            if (useNearMe) {
                nearMeAgent.getSignInAccount(context, packageName, callback);
            } else {
                opAgent.getSignInAccount(context, packageName, callback);
            }
        }
    }

    @Override
    public AccountEntity getAccountEntity(Context context, String packageName) {
        if (isAccountAppInstalled(context))
            return localAgent.getAccountEntity(context, packageName);
        else if (useNearMe) {
            return nearMeAgent.getAccountEntity(context, packageName);
        } else {
            return opAgent.getAccountEntity(context, packageName);
        }
    }

    @Override
    public AccountResult getAccountResult(Context context, String packageName) {
        if (isAccountAppInstalled(context))
            return localAgent.getAccountResult(context, packageName);
        else if (useNearMe) {
            return nearMeAgent.getAccountResult(context, packageName);
        } else {
            return opAgent.getAccountResult(context, packageName);
        }
    }

    @Override
    public String getToken(Context context, String appId) {
        // Uses the same two-step lookup as getSignInAccount: an empty or null local token is
        // replaced by the SDK agent's token, which may itself be empty.
        if (isAccountAppInstalled(context)) {
            String token = localAgent.getToken(context,appId);
            if (TextUtils.isEmpty(token)) {
                if (useNearMe) {
                    token = nearMeAgent.getToken(context, appId);
                } else {
                    token = opAgent.getToken(context, appId);
                }
            }
            return token;
        } else {
            if (useNearMe) {
                return nearMeAgent.getToken(context, appId);
            } else {
                return opAgent.getToken(context, appId);
            }
        }
    }

    @Override
    public boolean isLogin(Context context, String appId) {
        if (isAccountAppInstalled(context)) {
            // A local logged-out state does not settle the answer; the SDK agent still gets a
            // chance to report a login.
            if (localAgent.isLogin(context,appId))
                return true;
            else if (useNearMe) {
                return nearMeAgent.isLogin(context, appId);
            } else {
                return opAgent.isLogin(context, appId);
            }
        } else if (useNearMe) {
            return nearMeAgent.isLogin(context, appId);
        } else {
            return opAgent.isLogin(context, appId);
        }
    }

    @Override
    public void reqReSignin(Context context, Handler handler, String msg) {
        if (isAccountAppInstalled(context))
            localAgent.reqReSignin(context, handler, msg);
        else if (useNearMe) {
            nearMeAgent.reqReSignin(context, handler, msg);
        } else {
            opAgent.reqReSignin(context, handler, msg);
        }
    }

    @Override
    public void reqLogout(Context context, String msg) {
        if (isAccountAppInstalled(context))
            localAgent.reqLogout(context, msg);
        else if (useNearMe) {
            nearMeAgent.reqLogout(context, msg);
        } else {
            opAgent.reqLogout(context, msg);
        }
    }

    @Override
    public boolean hasUserCenterApp(Context context) {
        // Fixed to false without checking anything.
        return false;
    }

    @Override
    public String reqAccountCountry(Context context) {
        // Only the local agent answers country queries, so without the account app the result is
        // null.
        if (isAccountAppInstalled(context)) {
            return localAgent.reqAccountCountry(context);
        }
        return null;
    }

    @Override
    public boolean isVersionUpV320(Context context) {
        // Constant false, unlike LocalAccountAgent, which reports true.
        return false;
    }

    @Override
    public boolean isSupportAccountCountry(Context context) {
        // Likewise false whenever the account app is absent.
        if (isAccountAppInstalled(context)) {
            return localAgent.isSupportAccountCountry(context);
        }
        return false;
    }

    @Override
    public String getUserName(Context context, String appId) {
        // Always null; no agent is consulted.
        return null;
    }

    @Override
    public void reqToken(Context context, Handler handler, String appId) {
        if (isAccountAppInstalled(context))
            localAgent.reqToken(context, handler, appId);
        else if (useNearMe) {
            nearMeAgent.reqToken(context, handler, appId);
        } else {
            opAgent.reqToken(context, handler, appId);
        }
    }

    @Override
    public String getAccountName(Context context, String token) {
        // Always null whatever token is passed.
        return null;
    }

    @Override
    public void sendSingleReqMessage(UserEntity userEntity) {
        // No Context is passed in, so the installed check uses BaseApp.mContext.
        if (isAccountAppInstalled(BaseApp.mContext))
            localAgent.sendSingleReqMessage(userEntity);
        else if (useNearMe) {
            nearMeAgent.sendSingleReqMessage(userEntity);
        } else {
            opAgent.sendSingleReqMessage(userEntity);
        }
    }


    @Override
    public void startAccountSettingActivity(Context context, String packageName) {
        if (isAccountAppInstalled(context))
            localAgent.startAccountSettingActivity(context, packageName);
        else if (useNearMe) {
            nearMeAgent.startAccountSettingActivity(context, packageName);
        } else {
            opAgent.startAccountSettingActivity(context, packageName);
        }
    }
}
