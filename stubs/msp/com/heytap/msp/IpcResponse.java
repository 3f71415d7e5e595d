// Stand-in for the service platform's binder answer (not served).
package com.heytap.msp;

public class IpcResponse {
    private final int code;
    private final String body;

    public IpcResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
