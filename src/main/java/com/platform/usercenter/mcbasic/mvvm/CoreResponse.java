package com.platform.usercenter.mcbasic.mvvm;

/**
 * The server's envelope: success flag, code and message, the data, and an optional error that
 * takes the place of code and message.
 */
public class CoreResponse<T> {
    public boolean success;
    public int code;
    public String message;
    public T data;
    public ErrorResp error;

    public static <T> CoreResponse<T> createError(int code, String message) {
        CoreResponse<T> response = new CoreResponse<>();
        response.success = false;
        response.code = code;
        response.message = message;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public ErrorResp getError() {
        return error;
    }

    public static class ErrorResp {
        public int code;
        public String message;
    }
}
