// Stand-in for the service platform SDK's call-step log (not served).
package com.heytap.msp.sdk.common.utils;

import android.util.Log;

import com.heytap.msp.bean.Request;

public class KeyPath {
    public void onKeyPath(int step, Request request, Object... args) {
        Log.d("KeyPath", "step " + step + " request " + (request == null ? null : request.getRequestId()));
    }
}
