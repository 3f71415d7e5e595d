/*
 * Generic response envelope with a success flag, typed data and an ErrorResp under protostuff tags
 * 1 to 3. It matches the field layout of the other envelopes and is read through the
 * NetResponseInterface accessors.
 */
package com.jalrovik.network.response;

import io.protostuff.Tag;

/**
 * @Desc 通用响应
 */
public class NetCommonResponse<T> implements NetResponseInterface<T> {

    @Tag(value = 1)
    private boolean success;

    @Tag(value = 2)
    public T data;

    @Tag(value = 3)
    public ErrorResp errorResp;

    public NetCommonResponse() {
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
        // For example, success true with no data and no error prints
        // NetCommonResponse{success=true, data=null, errorResp=null}.
        return "NetCommonResponse{" +
                "success=" + success +
                ", data=" + data +
                ", errorResp=" + errorResp +
                '}';
    }
}
