// Stand-in for the service platform SDK's agent contract (not served).
package com.heytap.msp.sdk.base.interfaces;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;

public interface IBizAgent {
    Activity getTopActivity();

    void onKeyPath(int step, Request request, Object... args);

    void syncMspVersionInfo();

    void initOnSubThread();

    void destroy();

    String getMspVersionInfo();

    boolean isInstallAppCustom(Context context);

    boolean hasBinder();

    <T extends Response> void execute(Request request, Class<T> type);

    <T extends Response> void connectAppUseAidl(Request request, Class<T> type);
}
