// Stand-in for the account SDK's account request (not served): only its callback type is used.
package com.heytap.usercenter.accountsdk.http;

public class AccountNameTask {
    public interface onReqAccountCallback<T> {
        void onReqFinish(T result);
    }
}
