// Stand-in for the service platform SDK's dialog buttons (not served).
package com.heytap.msp.sdk.common.dialog;

public interface OnCallback {
    void confirm();

    void updateConfirm();

    void cancel();
}
