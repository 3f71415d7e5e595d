// Stand-in for the account SDK's minor-check answer (not served).
package com.platform.usercenter.sdk.teenageauth;

public class AcTeenagerVerifyResult {
    private final String ticket;

    public AcTeenagerVerifyResult(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }
}
