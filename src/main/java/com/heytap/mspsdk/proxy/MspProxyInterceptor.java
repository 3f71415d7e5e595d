/*
 * Passes each CoinItem request unchanged down the interceptor chain and returns the next link's
 * result, rethrowing any MspProxyException as is.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

public class MspProxyInterceptor implements Interceptor<CoinItem, Object> {

    @Override
    public Object intercept(Chain<CoinItem, Object> chain) {
        CoinItem request = chain.request();
        try {
            return chain.proceed(request);
        } catch (MspProxyException e) {
            throw e;
        }
    }

}
