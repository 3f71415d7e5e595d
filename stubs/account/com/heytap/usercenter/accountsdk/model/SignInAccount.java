// Stand-in for the account SDK's sign-in answer (not served).
package com.heytap.usercenter.accountsdk.model;

public class SignInAccount {
    public boolean isLogin;
    public String token;
    public AccountEntity userInfo;
}
