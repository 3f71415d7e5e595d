// Stand-in for the account SDK's authorisation result (not served).
package com.platform.usercenter.account.ams.bean;

public class AcOauthResult {
    private final String authCode;

    public AcOauthResult(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
