/*
 * Concrete transaction that runs a caller-supplied RequestConfig with transaction id 1000 and high
 * priority, inheriting the cache, network and notification flow of BaseNetTransaction.
 */
package com.jalrovik.network;

import com.jalrovik.network.response.NetCommonResponse;
import com.nearme.transaction.BaseTransaction;

import request.RequestConfig;

public class CommonNetTransaction<T> extends BaseNetTransaction<T> {

    private RequestConfig mRequest;
    //封装网络请求结果
    private NetCommonResponse result;

    protected static final String KEY_ACCOUNT_AUTH_FAIL = "9001005";

    public CommonNetTransaction(RequestConfig request){
        super(1000, Priority.HIGH);
        this.mRequest = request;
    }

    @Override
    public RequestConfig getRequest() {
        return mRequest;
    }

}
