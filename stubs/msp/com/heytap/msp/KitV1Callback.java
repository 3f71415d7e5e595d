// Stand-in for the service platform's kit callback (com.heytap.msp, not served).
package com.heytap.msp;

public interface KitV1Callback<T> {
    void onError(int code, String message);

    void onResult(T result) throws Exception;
}
