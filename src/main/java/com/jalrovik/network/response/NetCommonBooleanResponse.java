/*
 * Generic response envelope holding a success flag, a typed data payload and an ErrorResp. It
 * implements NetResponseInterface with plain getters and setters. Its three fields use protostuff
 * tags 1 to 3, the same layout as the other envelope classes here.
 */
package com.jalrovik.network.response;

import io.protostuff.Tag;

/**
 * @Desc 通用响应
 */
public class NetCommonBooleanResponse<T> implements NetResponseInterface<T> {

    /**
     * Private but still tagged, it starts as false until set, so an envelope that never sets it
     * reports failure.
     */
    @Tag(value = 1)
    private boolean success;

    @Tag(value = 2)
    public T data;

    @Tag(value = 3)
    public ErrorResp errorResp;

    public NetCommonBooleanResponse() {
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

    @Override
    public String toString() {
        return "NetCommonBooleanResponse{" +
                "success=" + success +
                ", data=" + data +
                ", errorResp=" + errorResp +
                '}';
    }
}
