/*
 * Base POST request with no response DTO class and a result DTO class taken from the concrete
 * subclass's ResultDtoType annotation.
 */
package com.jalrovik.network;

import request.BasePostRequest;

public abstract class WalletPostRequest extends BasePostRequest {

    @Override
    public Class<?> getResultDtoClass() {
        return ResultDtoHelper.getResultDtoClass(this.getClass());
    }

    @Override
    public Class<?> getResponseDtoClass() {
        return null;
    }

}
