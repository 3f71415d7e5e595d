/*
 * Adapter from the string-based bridge callback to a typed IAccountCallback; both outcomes go
 * through the owning AccountKit's notify methods, which catch exceptions thrown by the caller's
 * callback.
 */
package com.heytap.msp.account.v1;

/**
 * Parses the response into AccountCompat. A parse failure is turned into ERROR_FAILURE through this
 * object's own onFail.
 */
public class AccountInfoCallback extends AccountCallback {
   /**
    * Package-private kit reference gives access to notifySuccess and notifyError.
    */
   final AccountKit accountKit;
   final AccountKit.IAccountCallback callback;

   AccountInfoCallback(AccountKit kit, AccountKit.IAccountCallback callback) {
      this.accountKit = kit;
      this.callback = callback;
   }

   @Override
   public void onFail(int code, String message) {
      this.accountKit.notifyError(this.callback, code, message);
   }

   @Override
   public void onSuccess(String response) {
      try {
         // Gson returns null for a null or empty response, so that case reaches the caller as a
         // null account, not as an error.
         AccountCompat account = GsonHelper.fromJson(response, AccountCompat.class);
         this.accountKit.notifySuccess(this.callback, account);
      } catch (Exception e) {
         e.printStackTrace();
         this.onFail(AccountErrorCode.ERROR_FAILURE, e.getMessage());
      }

   }
}
