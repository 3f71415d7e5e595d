/*
 * Same envelope shape as the other response wrappers: a success flag, typed data and an ErrorResp
 * under protostuff tags 1 to 3, exposed through NetResponseInterface accessors. It has no toString
 * override, so logging it prints Object's default class-name and hash form.
 */
package com.jalrovik.network.response;

import io.protostuff.Tag;

/**
 * @Desc 通用响应
 */
public class NetCommonStringResponse<T> implements NetResponseInterface<T> {

    @Tag(value = 1)
    private boolean success;

    @Tag(value = 2)
    public T data;

    @Tag(value = 3)
    public ErrorResp errorResp;

    public NetCommonStringResponse() {
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setErrorResp(ErrorResp errorResp) {
        this.errorResp = errorResp;
    }

    @Override
    public ErrorResp getErrorResp() {
        return errorResp;
    }
}
