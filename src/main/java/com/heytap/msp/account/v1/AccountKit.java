/*
 * Implements the IAccountKit account operations over a bridge to a separate service: most
 * operations build an anonymous AccountCallback, hand it to AccountServiceClient, and that
 * callback later turns the string response into a typed value for the caller's IAccountCallback.
 * Every result and error goes through notifySuccess or notifyError, which catch whatever the
 * caller's callback throws. A bridge exception thrown while placing the call is reported at once
 * as ERROR_BRIDGE, while failures reported back by the service keep the service's own code. login
 * instead starts a redirect activity whose intent carries the callback binder.
 */
package com.heytap.msp.account.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.heytap.msp.KitV1Callback;
import com.heytap.msp.v2.executor.SafeCenterRepository2;
import com.heytap.msp.v2.log.MspLog;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

import org.json.JSONException;

public class AccountKit implements IAccountKit {
   /**
    * Value the service returns for a positive answer; isLogin, logout and BooleanCallback report
    * true only when the response parses to it, e.g. "1" gives true, while "0" or "yes" gives
    * false.
    */
   int loggedInCode = 1;
   /**
    * Used by getAccount and the redirect callback; getSignInAccount calls the static
    * GsonHelper.fromJson instead, which goes through the same shared Gson.
    */
   private final GsonHelper gsonHelper = new GsonHelper();
   /**
    * Created once from the constructor's Context; every operation that uses the bridge goes
    * through this client.
    */
   AccountServiceClient serviceClient;

   public AccountKit(Context context) {
      this.serviceClient = new AccountServiceClient(context);
   }

   /**
    * Delivers a result and swallows anything onResult throws, including its declared
    * JSONException, so a faulty caller callback cannot propagate back into the bridge callback
    * that invoked this.
    */
   final <T> void notifySuccess(AccountKit.IAccountCallback<T> callback, T result) {
      try {
         callback.onResult(result);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Error counterpart of notifySuccess; an exception from the caller's onError is printed and
    * dropped, and no further report follows.
    */
   final <T> void notifyError(AccountKit.IAccountCallback<T> callback, int code, String message) {
      try {
         callback.onError(code, message);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds an explicit intent to the redirect activity; the caller's result arrives later through
    * the binder stored in the bundle, never through this method.
    */
   private void startRedirectActivity(AccountKit.IAccountCallback callback, String traceId, Context context) {
      Bundle bundle = new Bundle();
      // Intent has no method for putting an IBinder, so the callback binder goes into a Bundle
      // that is then added to the intent under "bundle".
      bundle.putBinder("callback", new AccountCallback() {
         @Override
         public void onFail(int code, String message) {
            AccountKit.this.notifyError(callback, code, message);
         }

         @Override
         public void onSuccess(String response) {
            AccountKit kit = AccountKit.this;
            // As in getAccount, a malformed response becomes ERROR_FAILURE with the parser's message.
            try {
               kit.notifySuccess(callback, kit.gsonHelper.parseAccountInfo(response));
            } catch (Exception e) {
               kit.notifyError(callback, AccountErrorCode.ERROR_FAILURE, e.getMessage());
            }
         }
      });
      bundle.putString("traceId", traceId);
      Intent intent = new Intent("com.heytap.htms.account.v1.Redirect");
      // Limiting the intent to this package means only an activity in that package can resolve the
      // action and receive the binder.
      intent.setPackage("com.heytap.htms");
      intent.putExtra("bundle", bundle);
      // starting an activity from outside an activity needs a new task
      if (!(context instanceof Activity)) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      context.startActivity(intent);
   }

   /**
    * Outcomes: a parsable response yields the AccountCompat, a parse exception becomes
    * ERROR_FAILURE with the exception's message, and a service failure keeps its own code.
    */
   @Override
   public void getAccount(AccountKit.IAccountCallback<AccountCompat> callback, String traceId) {
      try {
         this.serviceClient.getAccount(new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               try {
                  AccountCompat account = AccountKit.this.gsonHelper.parseAccountInfo(response);
                  AccountKit.this.notifySuccess(callback, account);
               } catch (Exception e) {
                  AccountKit.this.notifyError(callback, AccountErrorCode.ERROR_FAILURE, e.getMessage());
               }

            }
         }, traceId);
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         // These exceptions come from placing the call, not from the service's reply, so they are
         // mapped to ERROR_BRIDGE with the exception's message.
         Exception error = e;
         error.printStackTrace();
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   /**
    * Same flow as getAccount with a different request to the client, except that the response is
    * parsed with the static GsonHelper.fromJson.
    */
   @Override
   public void getSignInAccount(AccountKit.IAccountCallback<AccountCompat> callback, String traceId) {
      MspLog.g("XXGGXX", "AccountKit getSignInAccount");

      try {
         this.serviceClient.getSignInAccount(new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               try {
                  MspLog.g("XXGGXX", "AccountKit onSuccess");
                  AccountCompat account = GsonHelper.fromJson(response, AccountCompat.class);
                  AccountKit.this.notifySuccess(callback, account);
               } catch (Exception e) {
                  e.printStackTrace();
                  // Here this refers to the anonymous callback, so its onFail forwards the parse
                  // error through notifyError as ERROR_FAILURE.
                  this.onFail(AccountErrorCode.ERROR_FAILURE, e.getMessage());
               }

            }
         }, traceId);
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         Exception error = e;
         error.printStackTrace();
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   /**
    * The response string is passed through unparsed; the method is not declared in IAccountKit, so
    * it can only be called through an AccountKit reference.
    */
   public void getSsoid(AccountKit.IAccountCallback<String> callback, String traceId) {
      try {
         this.serviceClient.getSsoid(new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               AccountKit.this.notifySuccess(callback, response);
            }
         }, traceId);
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         Exception error = e;
         error.printStackTrace();
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   /**
    * The signed-in account's token (AccountCompat.authToken), read through getAccount.
    */
   public void getToken(AccountKit.IAccountCallback<String> callback, String traceId) {
      this.getAccount(new AccountKit.IAccountCallback<AccountCompat>() {
         @Override
         public void onError(int code, String message) {
            AccountKit.this.notifyError(callback, code, message);
         }

         @Override
         public void onResult(AccountCompat result) {
            // A null account, which Gson returns for an empty response, yields a null token rather
            // than an error.
            AccountKit.this.notifySuccess(callback, result == null ? null : result.authToken);
         }
      }, traceId);
   }

   @Override
   public void isLogin(AccountKit.IAccountCallback<Boolean> callback, String traceId) {
      try {
         this.serviceClient.isLogin(new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               // Starts as false so that a null or non-numeric response, which makes parseInt
               // throw, still reports false instead of an error.
               boolean loggedIn = false;

               try {
                  // For example, "1" equals loggedInCode and gives true, "2" gives false, and " 1"
                  // with a leading space fails parseInt and gives false.
                  if (Integer.parseInt(response) == AccountKit.this.loggedInCode) {
                     loggedIn = true;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               AccountKit.this.notifySuccess(callback, loggedIn);
            }
         }, traceId);
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         Exception error = e;
         error.printStackTrace();
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   /**
    * Takes no traceId, so the client uses the call overload without one; the response string
    * reaches the caller unchanged.
    */
   @Override
   public void isSupportVerification(AccountKit.IAccountCallback<String> callback) {
      try {
         this.serviceClient.isSupportVerification(new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               AccountKit.this.notifySuccess(callback, response);
            }
         });
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         Exception error = e;
         error.printStackTrace();
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   @Override
   public void login(Context context, AccountKit.IAccountCallback<AccountCompat> callback, String traceId) {
      // The redirect is submitted as a task to SafeCenterRepository2; login itself returns
      // nothing, and the result comes only through the callback binder.
      SafeCenterRepository2.getInstance().execute(() -> {
         this.startRedirectActivity(callback, traceId, context);
      });
   }

   @Override
   public void logout(AccountKit.IAccountCallback<Boolean> callback, String traceId) {
      try {
         this.serviceClient.logout(new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               boolean loggedOut = false;

               try {
                  // Uses the same loggedInCode as isLogin: a response of "1" reports true, and any
                  // other or unparsable response reports false.
                  if (Integer.parseInt(response) == AccountKit.this.loggedInCode) {
                     loggedOut = true;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               AccountKit.this.notifySuccess(callback, loggedOut);
            }
         }, traceId);
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         Exception error = e;
         error.printStackTrace();
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   /**
    * request is passed to the service as given, and the response string is returned to the caller
    * unchanged.
    */
   @Override
   public void startVerification(String request, AccountKit.IAccountCallback<String> callback) {
      try {
         this.serviceClient.startVerification(request, new AccountCallback() {
            @Override
            public void onFail(int code, String message) {
               AccountKit.this.notifyError(callback, code, message);
            }

            @Override
            public void onSuccess(String response) {
               AccountKit.this.notifySuccess(callback, response);
            }
         });
      } catch (BridgeExecuteException | BridgeDispatchException e) {
         Exception error = e;
         // This operation logs the bridge exception through MspLog.d instead of printing it; the
         // caller still receives ERROR_BRIDGE.
         MspLog.d(error);
         this.notifyError(callback, AccountErrorCode.ERROR_BRIDGE, error.getMessage());
      }

   }

   /**
    * Redeclares the KitV1Callback methods with T bound; onResult may throw JSONException, which
    * notifySuccess catches.
    */
   public interface IAccountCallback<T> extends KitV1Callback<T> {
      @Override
      void onError(int code, String message);

      @Override
      void onResult(T result) throws JSONException;
   }
}
