/*
 * Thin bridge client for the account service: each public method runs checkMainThread and then the
 * inherited call with the context, the module name "com.heytap.msp.kit.v1.KitV1ServiceModule",
 * mTargetIdentify, an integer code that differs between methods, and the callback plus a traceId
 * or request. Responses arrive later through the callback, while bridge failures surface as the
 * declared exceptions, which AccountKit maps to ERROR_BRIDGE.
 */
package com.heytap.msp.account.v1;

import android.content.Context;
import android.os.Bundle;

import com.heytap.msp.kit.base.ICallback;
import com.ixtavio.process.bridge.client.BaseServiceClient;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

public final class AccountServiceClient extends BaseServiceClient {
   public AccountServiceClient(Context context) {
      // Delegates with a null Bundle.
      this(context, null);
   }

   /**
    * AccountKit.getToken also goes through this request, because getToken is built on getAccount.
    */
   public final void getAccount(ICallback callback, String traceId) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 1, callback, traceId);
   }

   public final void getSignInAccount(ICallback callback, String traceId) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 11, callback, traceId);
   }

   public final void getSsoid(ICallback callback, String traceId) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 4, callback, traceId);
   }

   public final void isLogin(ICallback callback, String traceId) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 2, callback, traceId);
   }

   /**
    * Has no traceId, so the shorter call overload is used; startVerification passes its request
    * before the callback instead.
    */
   public final void isSupportVerification(ICallback callback) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 13, callback);
   }

   public final void logout(ICallback callback, String traceId) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 10, callback, traceId);
   }

   public final void startVerification(String request, ICallback callback) throws BridgeDispatchException, BridgeExecuteException {
      this.checkMainThread();
      this.call(this.mContext, "com.heytap.msp.kit.v1.KitV1ServiceModule", this.mTargetIdentify, 12, request, callback);
   }

   public AccountServiceClient(Context context, Bundle bundle) {
      // The second super argument is always null here; once super returns, defaultActions is set
      // to the single action "com.heytap.htms.action.v1_SERVICE".
      super(context, null, bundle);
      this.defaultActions = new String[]{"com.heytap.htms.action.v1_SERVICE"};
   }

   @Override
   protected String getTargetClass() {
      return "com.heytap.msp.kit.v1.MspV1Service";
   }
}
