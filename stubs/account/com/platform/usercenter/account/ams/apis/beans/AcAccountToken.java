// Stand-in for the account SDK's token answer (not served).
package com.platform.usercenter.account.ams.apis.beans;

public class AcAccountToken {
    private final String ssoid;
    private final String token;

    public AcAccountToken(String ssoid, String token) {
        this.ssoid = ssoid;
        this.token = token;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getToken() {
        return token;
    }
}
