// Stand-in for the account SDK's authorisation answer (not served).
package com.platform.usercenter.account.ams.bean;

public class AcOauthApiResponse<T> {
    private final int code;
    private final String msg;
    private final T data;

    public AcOauthApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
