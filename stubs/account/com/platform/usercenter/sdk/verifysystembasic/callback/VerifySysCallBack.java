// Stand-in for the account SDK's risk-check callback (not served).
package com.platform.usercenter.sdk.verifysystembasic.callback;

import com.platform.usercenter.sdk.verifysystembasic.data.AcVerifyResultData;

public interface VerifySysCallBack {
    void callBack(AcVerifyResultData resultData);
}
