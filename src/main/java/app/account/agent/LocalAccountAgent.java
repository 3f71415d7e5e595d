/*
 * Adapts AccountAgentWrapper for the account app on the device, reporting a single-user,
 * V320-or-later version and building its own failure result when nobody is signed in.
 */
package app.account.agent;

import android.content.Context;

import com.heytap.usercenter.accountsdk.AccountAgentWrapper;
import com.heytap.usercenter.accountsdk.AccountNameAgent;
import com.heytap.usercenter.accountsdk.AccountResult;

public class LocalAccountAgent extends AccountAgentWrapper {

    @Override
    public AccountResult getAccountResult(Context context, String thirdAppName) {
        // Without a login the database is not queried; the caller gets code 30003042, no old user
        // name and no bind jump.
        if (!isLogin(context, thirdAppName)) {
            AccountResult result = new AccountResult();
            result.setCanJump2Bind(false);
            result.setOldUserName(null);
            result.setResultCode(30003042);
            result.setResultMsg("usercenter has none account");
            return result;
        }
        return AccountNameAgent.queryFromDB(context);
    }

    @Override
    public boolean isSingleUserVersion(Context context) {
        return true;
    }

    @Override
    public boolean isVersionUpV320(Context context) {
        return true;
    }
}
