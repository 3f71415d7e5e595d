/*
 * Standalone form of the isLogin and logout handling: a response equal to the kit's loggedInCode
 * reports true, any other response reports false, and failures go to notifyError.
 */
package com.heytap.msp.account.v1;

public class BooleanCallback extends AccountCallback {
   final AccountKit accountKit;
   final AccountKit.IAccountCallback callback;

   BooleanCallback(AccountKit kit, AccountKit.IAccountCallback callback) {
      this.accountKit = kit;
      this.callback = callback;
   }

   @Override
   public void onFail(int code, String message) {
      this.accountKit.notifyError(this.callback, code, message);
   }

   @Override
   public void onSuccess(String response) {
      // Stays false when parseInt throws, e.g. for a null response or for "true".
      boolean result = false;

      try {
         if (Integer.parseInt(response) == this.accountKit.loggedInCode) {
            result = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.accountKit.notifySuccess(this.callback, result);
   }
}
