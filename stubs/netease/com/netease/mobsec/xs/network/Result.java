// Stand-in for the NetEase device-risk SDK's token result (com.netease.mobsec.xs.network, not
// served): a status code (200 on success) and the device token.
package com.netease.mobsec.xs.network;

public class Result {
    private final int code;
    private final String token;

    public Result(int code, String token) {
        this.code = code;
        this.token = token;
    }

    public static Result error(int code) {
        return new Result(code, null);
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
