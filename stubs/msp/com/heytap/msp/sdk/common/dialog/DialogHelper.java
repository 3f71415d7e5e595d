// Stand-in for the service platform SDK's "install the platform app" prompt (not served). Installing
// apps is the app market's job, which is not rebuilt: the request fails at once with code 30501.
package com.heytap.msp.sdk.common.dialog;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.MspRouter;
import com.heytap.msp.sdk.base.interfaces.IBizAgent;

public class DialogHelper {
    public static final int CODE_NOT_INSTALLED = 30501;

    public DialogHelper(Context context, Activity activity, IBizAgent agent, String bizNo) {
    }

    public void showDownloadDialog(Request request) {
        MspRouter.getInstance().notifyFailure(request,
                Response.create(CODE_NOT_INSTALLED, "service not installed", Response.class));
    }
}
