package com.heytap.msp.sdk.core;


import com.heytap.msp.IBizBinder;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.MspRouter;
import com.heytap.msp.sdk.common.dialog.DialogHelper;

/**
 * Holds the binder of the service platform app. The app is not installed, so no binder is bound:
 * binder lookups give null and a request sent by intent fails as "service not installed".
 */
public class MspBinderManager {
    private static final MspBinderManager INSTANCE = new MspBinderManager();
    private volatile IBizBinder binder;

    public static MspBinderManager getInstance() {
        return INSTANCE;
    }

    public void preStart() {
    }

    public void release() {
        binder = null;
    }

    public String getVersion() {
        return "";
    }

    public IBizBinder getBinder() {
        return binder;
    }

    public IBizBinder fetchBinder(boolean force) {
        return binder;
    }

    public IBizBinder bindService(boolean silent) {
        return binder;
    }

    public boolean isInstalled(String packageName) {
        return false;
    }

    public <T extends Response> void connectUseIntent(Request request, Class<T> type) {
        MspRouter.getInstance().notifyFailure(request,
                Response.create(DialogHelper.CODE_NOT_INSTALLED, "service not installed", type));
    }

    public void reportResult(int code, int cost) {
    }
}
