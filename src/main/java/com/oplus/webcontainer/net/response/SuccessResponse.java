/*
 * Generic response envelope holding a success flag, error details and a typed payload; ErrorInfo
 * is a non-static inner class, so each instance needs an enclosing SuccessResponse.
 */
package com.oplus.webcontainer.net.response;

import androidx.annotation.Keep;

@Keep
public class SuccessResponse<T> {

    public Boolean success;
    public ErrorInfo error;
    public T data;

    public SuccessResponse(Boolean success, ErrorInfo error, T data) {
        this.success = success;
        this.error = error;
        this.data = data;
    }

    public class ErrorInfo {
        public String code;
        public String message;
    }

}
