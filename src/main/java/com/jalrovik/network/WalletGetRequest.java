/*
 * Base GET request whose cache key is the SDK tag, whose response DTO is String, and whose result
 * DTO class comes from the concrete subclass's annotation.
 */
package com.jalrovik.network;

import network.setup.SdkInitializer;

import request.BaseGetRequest;

public abstract class WalletGetRequest extends BaseGetRequest {

    @Override
    public String getCacheKey() {
        return SdkInitializer.getSdkTag();
    }

    @Override
    public Class<?> getResponseDtoClass() {
        return String.class;
    }

    @Override
    public Class<?> getResultDtoClass() {
        return ResultDtoHelper.getResultDtoClass(this.getClass());
    }

}
