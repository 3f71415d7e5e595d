// Stand-in for the service platform SDK's call chain (not served).
package com.heytap.mspsdk.interceptor;

public interface Chain<Q, R> {
    Q request();

    R proceed(Q request);
}
