// Stand-in for the service platform SDK's call interceptor (not served).
package com.heytap.mspsdk.interceptor;

public interface Interceptor<Q, R> {
    R intercept(Chain<Q, R> chain);
}
