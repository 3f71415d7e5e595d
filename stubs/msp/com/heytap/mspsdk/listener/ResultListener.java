// Stand-in for the service platform SDK's result callback (not served).
package com.heytap.mspsdk.listener;

public interface ResultListener {
    void onResult(MspResult result);
}
