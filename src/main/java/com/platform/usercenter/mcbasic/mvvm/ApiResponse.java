package com.platform.usercenter.mcbasic.mvvm;

/**
 * One HTTP answer: its status code, the parsed body when there is one, and the error text
 * otherwise.
 */
public class ApiResponse<T> {
    private final int code;
    private final T body;
    private final String errorMessage;

    public ApiResponse(int code, T body, String errorMessage) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public T getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
