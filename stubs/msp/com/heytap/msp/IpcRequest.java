// Stand-in for the service platform's binder request (com.heytap.msp, not served).
package com.heytap.msp;

public class IpcRequest {
    private String bizClass;
    private String params;

    public String getBizClass() {
        return bizClass;
    }

    public void setBizClass(String bizClass) {
        this.bizClass = bizClass;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
