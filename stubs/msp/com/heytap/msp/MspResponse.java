// Stand-in for the service platform's answer (not served): a code, a message and its data.
package com.heytap.msp;

import android.os.Bundle;

public class MspResponse {
    private final int code;
    private final String message;
    private final Bundle data;

    public MspResponse(int code, String message, Bundle data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Bundle getData() {
        return data;
    }

    public Bundle getBundle() {
        return data;
    }
}
