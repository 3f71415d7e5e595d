// Stand-in for the service platform SDK's result (com.heytap.mspsdk, not served).
package com.heytap.mspsdk.listener;

import java.util.HashMap;

public class MspResult {
    private int code;
    private String message;
    private HashMap<String, Object> resultMap;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public HashMap<String, Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(HashMap<String, Object> resultMap) {
        this.resultMap = resultMap;
    }
}
