/*
 * Forwards a string response unchanged through notifySuccess and a failure's code and message
 * through notifyError, so exceptions from the caller's callback are caught in AccountKit.
 */
package com.heytap.msp.account.v1;

public class StringCallback extends AccountCallback {
   final AccountKit accountKit;
   final AccountKit.IAccountCallback callback;

   StringCallback(AccountKit kit, AccountKit.IAccountCallback callback) {
      this.accountKit = kit;
      this.callback = callback;
   }

   @Override
   public void onFail(int code, String message) {
      this.accountKit.notifyError(this.callback, code, message);
   }

   @Override
   public void onSuccess(String response) {
      // A null response is passed on as null, without any check.
      this.accountKit.notifySuccess(this.callback, response);
   }
}
