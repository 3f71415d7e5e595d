// Stand-in for the account SDK's risk check (not served). The check runs in the account app, which
// is not rebuilt: the answer is at once "cancelled" (-5002), with no ticket, unless a test sets
// ticket: then the check passes (0) with it.
package com.platform.usercenter.sdk.verifysystembasic;

import android.app.Activity;

import com.platform.usercenter.sdk.verifysystembasic.callback.VerifySysCallBack;
import com.platform.usercenter.sdk.verifysystembasic.data.AcVerifyResultData;
import com.platform.usercenter.sdk.verifysystembasic.data.VerifyParam;

public class AcVerifyAgent {
    public static final int CODE_CANCEL = -5002;
    public static String ticket;

    public static void startVerifyForResult(Activity activity, VerifyParam param, VerifySysCallBack callBack) {
        callBack.callBack(ticket == null
                ? new AcVerifyResultData(CODE_CANCEL, "verification service not installed", null, param.get("businessId"), param.get("requestCode"))
                : new AcVerifyResultData(0, "passed", ticket, param.get("businessId"), param.get("requestCode")));
    }
}
