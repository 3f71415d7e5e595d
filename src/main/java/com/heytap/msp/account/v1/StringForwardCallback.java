/*
 * Behaves the same as StringCallback: the response string and any failure reach the caller
 * unchanged through the kit's notify methods, which catch the caller's exceptions.
 */
package com.heytap.msp.account.v1;

public class StringForwardCallback extends AccountCallback {
   final AccountKit accountKit;
   /**
    * Stored as a raw type, so the result type is not checked when the response string is
    * delivered.
    */
   final AccountKit.IAccountCallback callback;

   StringForwardCallback(AccountKit kit, AccountKit.IAccountCallback callback) {
      this.accountKit = kit;
      this.callback = callback;
   }

   @Override
   public void onFail(int code, String message) {
      this.accountKit.notifyError(this.callback, code, message);
   }

   @Override
   public void onSuccess(String response) {
      this.accountKit.notifySuccess(this.callback, response);
   }
}
