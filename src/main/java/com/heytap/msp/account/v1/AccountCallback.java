/*
 * Binder-based base callback whose three handlers do nothing; each account callback here overrides
 * onFail and onSuccess and leaves onBundle empty.
 */
package com.heytap.msp.account.v1;

import android.os.Bundle;

import com.heytap.msp.v2.aidl.IDefaultCallback;

public class AccountCallback extends IDefaultCallback {
   @Override
   public void onBundle(Bundle bundle) {}

   @Override
   public void onFail(int code, String message) {}

   @Override
   public void onSuccess(String response) {}
}
