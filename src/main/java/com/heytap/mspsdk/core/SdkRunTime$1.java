/*
 * Binder callback that turns an MspResponse into an MspResult and hands it to the listener
 * captured at construction.
 */
package com.heytap.mspsdk.core;

import com.heytap.msp.IMspCallback;
import com.heytap.msp.MspResponse;
import com.heytap.mspsdk.listener.MspResult;
import com.heytap.mspsdk.listener.ResultListener;

import java.util.HashMap;

public class SdkRunTime$1 extends IMspCallback.Stub {
    final SdkRunTime this$0;
    final ResultListener val$listener;

    SdkRunTime$1(SdkRunTime sdkRunTime, ResultListener resultListener) {
        this.this$0 = sdkRunTime;
        this.val$listener = resultListener;
    }

    @Override
    public void callback(MspResponse response) {
        MspResult result = new MspResult();
        result.setCode(response.getCode());
        result.setMessage(response.getMessage());
        // A missing "result_map" entry leaves the map null. A value that is not a HashMap would
        // throw ClassCastException here.
        if (response.getBundle() != null) {
            result.setResultMap((HashMap) response.getBundle().getSerializable("result_map"));
        }
        // With a null listener the result is built and then dropped.
        if (this.val$listener != null) {
            this.val$listener.onResult(result);
        }
    }
}
