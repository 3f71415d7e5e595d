// Stand-in for the account SDK's minor check (not served). It runs in the account app, which is not
// rebuilt: the answer is at once a failure with no data.
package com.platform.usercenter.sdk.teenageauth;

import android.app.Activity;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;

public class AcTeenageVerifyAgent {
    public static final int CODE_NOT_INSTALLED = -5006;

    public static void startTeenageVerifyForResult(Activity activity, String packageName, String scene,
                                                   AcCallback<AcApiResponse<AcTeenagerVerifyResult>> callback) {
        callback.call(new AcApiResponse<>(CODE_NOT_INSTALLED, "verification service not installed", null));
    }
}
