/*
 * Operations an account kit must offer, with results delivered asynchronously through
 * IAccountCallback; every operation except isSupportVerification and startVerification also takes
 * a traceId.
 */
package com.heytap.msp.account.v1;

import android.content.Context;

public interface IAccountKit {
   void getAccount(AccountKit.IAccountCallback<AccountCompat> callback, String traceId);

   void getSignInAccount(AccountKit.IAccountCallback<AccountCompat> callback, String traceId);

   void isLogin(AccountKit.IAccountCallback<Boolean> callback, String traceId);

   void isSupportVerification(AccountKit.IAccountCallback<String> callback);

   void login(Context context, AccountKit.IAccountCallback<AccountCompat> callback, String traceId);

   void logout(AccountKit.IAccountCallback<Boolean> callback, String traceId);

   void startVerification(String request, AccountKit.IAccountCallback<String> callback);
}
