// Stand-in for the UnionPay SDK's phone-pay (SE) query callback (com.unionpay, not served).
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String sName, String seType, int resultCode, Bundle seInfo);

    void onError(String sName, String seType, String errorCode, String errorDesc);
}
