// Stand-in for the account SDK's account-name lookup (not served): answers with the test account of
// AccountSettings.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.platform.usercenter.account.ams.AccountSettings;

public class AccountNameAgent {
    public static final int CODE_SUCCESS = 30001001;
    public static final int CODE_NO_ACCOUNT = 30003042;

    public static AccountResult queryFromDB(Context context) {
        AccountResult result = new AccountResult();
        if (AccountSettings.isSignedIn(context)) {
            result.setResultCode(CODE_SUCCESS);
            result.setResultMsg("success");
            result.setOldUserName(AccountSettings.name(context));
        } else {
            result.setResultCode(CODE_NO_ACCOUNT);
            result.setResultMsg("usercenter has none account");
        }
        return result;
    }
}
