// Stand-in for the account network library's answer envelope (not served).
package com.platform.account.net.netrequest.uc;

public class CoreResponse<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }
}
