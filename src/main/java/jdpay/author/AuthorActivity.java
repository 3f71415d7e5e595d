/*
 * Drives one payment-authorization attempt inside a caller's Activity: it verifies the order with
 * a server check, then opens a host app through a deep link, or falls back to an in-app browser
 * page. Lifecycle callbacks forwarded from the hosting Activity steer the flow. The first onResume
 * runs verification, a resume after a launch attempt arms a one-second cancel timeout, and result
 * code 1005 from either launched screen ends the flow. JdAuthClient.authType decides which
 * parameters and URL schemes are used.
 */
package jdpay.author;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jdpaysdk.author.browser.BrowserActivity;

import jdpaysdk.CheckSafeParam;
import jdpaysdk.CheckSafeParser;
import ud.JdAuthClient;

public class AuthorActivity extends AuthenticatorCallback {
    /**
     * Set when a host app launch is attempted and saved under GOTO_PAY across recreation; once
     * true, onResume arms the cancel timeout instead of verifying again.
     */
    private boolean goToPay = false;

    /**
     * Fallback web page. It starts as a URL built from merchant, order and sign, may be replaced
     * by a server-supplied URL after verification, and gets source=1 appended for openAccount
     * before the browser opens.
     */
    private String h5Url;

    private final String orderId;

    private final String merchant;

    private final String signData;

    private final String extraInfo;

    private final String appKey;

    private final String bizType;

    private final String bizParam;
    /**
     * Main-looper handler whose only handled message, what 1, finishes with a cancel status;
     * scheduleTimeout posts it and onPause removes it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                finishWithResult("{\"payStatus\":\"JDP_PAY_CANCEL\"}");
            }
        }
    };
    /**
     * True after recreation from saved state, so the next onResume does nothing.
     */
    private boolean restoring = false;

    public AuthorActivity(Activity activity, Intent intent) {
        super(activity);
        setPendingResult(null);
        orderId = intent.getStringExtra("orderId");
        merchant = intent.getStringExtra("merchant");
        appKey = intent.getStringExtra("appkey");
        signData = intent.getStringExtra("signData");
        this.extraInfo = intent.getStringExtra("extraInfo");
        this.bizType = intent.getStringExtra("biztype");
        this.bizParam = intent.getStringExtra("bizParam");
        String str = "https://checkout.example/degrade?merchant=" + this.merchant + "&orderId=" + this.orderId + "&sign=" + this.signData;
        h5Url = str;
    }

    /**
     * Tries host app packages in an order set by the jump key, then falls back to the browser. A
     * key equal to the first literal tries that package first, and any other key tries the other
     * package first; switchApp true allows the remaining package as a second try. Example: a
     * non-matching key with switchApp false makes one launch attempt, and if it fails, goes
     * straight to the web page.
     */
    private void controlStartApp(String str, boolean z) {
        Analytics.getTracker().trackEvent("JDPAYAUTH_OPEN_HOST_APP","AuthorActivity controlStartApp 406 jumpKey:"+str+" switchApp:"+z+" ");
        if ("jdmall".equals(str)) {
            if (launchApp("com.jingdong.app.mall")) {
                return;
            }
            if (z) {
                if (launchApp("com.jd.jrapp")) {
                    return;
                }
            }
        } else {
            if (launchApp("com.jd.jrapp")) {
                return;
            }
            if (z) {
                if (launchApp("com.jingdong.app.mall")) {
                    return;
                }
            }
        }
        Analytics.getTracker().trackWithMessage("JDPAYAUTH_OPEN_HOST_FAIL", "jumpKey:"+str+" switchApp:"+z);

        if ("openAccount".equals(JdAuthClient.authType)) {
            h5Url = h5Url + "&source=1";
        }
        controlStartUrl();
    }

    /**
     * An empty code is passed when the response could not be parsed, was null, or named no app.
     */
    private void finishWithError(String str) {
        AuthenticatorParser authenticatorParser = new AuthenticatorParser();
        authenticatorParser.errorCode = str;
        authenticatorParser.payStatus = "JDP_PAY_FAIL";
        finishWithResult(new Gson().toJson(authenticatorParser));
    }

    /**
     * Returns true once the deep-link intent for the given package has started, and false if
     * anything throws, such as when no activity in that package resolves it; controlStartApp then
     * moves on. goToPay is set before the attempt, so it stays true after a failed launch.
     */
    private boolean launchApp(String str) {
        goToPay = true;
        if ("com.jingdong.app.mall".equals(str)) {
            Analytics.getTracker().track("JDPAYAUTH_OPEN_JD_APP");
        } else {
            Analytics.getTracker().track("JDPAYAUTH_OPEN_JR_APP");
        }
        try {
            PayRequestParams payRequestParams = new PayRequestParams();
            // openAccount sends a web open type with the fallback URL, while author sends the
            // order id and carries bizParam in extraInfo. Unset fields stay null, and Gson leaves
            // them out by default.
            if ("openAccount".equals(JdAuthClient.authType)) {
                payRequestParams.setThirdAppKey(this.appKey);
                payRequestParams.setMerchant(this.merchant);
                payRequestParams.setSignData(this.signData);
                payRequestParams.setOpenType("web");
                payRequestParams.setWebUrl(this.h5Url);
            }
            if ("author".equals(JdAuthClient.authType)) {
                payRequestParams.setThirdAppKey(this.appKey);
                payRequestParams.setMerchant(this.merchant);
                payRequestParams.setSignData(this.signData);
                payRequestParams.setOrderId(this.orderId);
                payRequestParams.setExtraInfo(this.bizParam);
                payRequestParams.setExternal(true);
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Without this, Gson writes characters such as = and & as unicode escapes, which would
            // alter URLs embedded in values like webUrl.
            gsonBuilder.disableHtmlEscaping();
            String json = gsonBuilder.create().toJson(payRequestParams);
            Intent intent = new Intent();
            String str2 = "";
            // The scheme prefix depends on authType and, for author, on the target package. Any
            // other authType leaves it empty, so the JSON alone is parsed as the URI.
            if ("author".equals(JdAuthClient.authType)) {
                if ("com.jingdong.app.mall".equals(str)) {
                    str2 = "jdpay://?params=";
                } else {
                    str2 = "jdmobilejdpay://jdpay?jumpType=5&jumpUrl=2018&param=";
                }
            } else if ("openAccount".equals(JdAuthClient.authType)) {
                str2 = "jdpayopen://?params=";
            }
            Uri uri = Uri.parse(str2 + json);
            TradeTrackReporter.logError("url", str2 + json);
            intent.setData(uri);
            intent.setPackage(str);
            activity.startActivityForResult(intent, 101);
            Analytics.getTracker().track("JDPAYAUTH_OPEN_HOST_SUCCESS");
            return true;
        } catch (Throwable th) {
            Analytics.getTracker().trackException("JDPAYAUTH_OPEN_HOST_FAIL","AuthorActivity startApp 512 appName="+str+" ",th);
            return false;
        }
    }

    private void cancelTimeout() {
        this.handler.removeMessages(1);
    }

    /**
     * Posts message 1 to fire after 1000 ms, which ends the flow as cancelled unless onPause
     * removes it first. onResume arms it when returning from a launch with no pending result.
     */
    private void scheduleTimeout() {
        Handler handler = this.handler;
        handler.sendMessageDelayed(handler.obtainMessage(1), 1000L);
    }

    private void verify() {
        checkOrder();
    }

    private void controlStartUrl() {
        Analytics.getTracker().trackEvent("JDPAYAUTH_OPEN_WEBVIEW", "AuthorActivity startUrl 454 h5:" + this.h5Url);

        Intent intent = new Intent();
        intent.putExtra("url", this.h5Url);
        intent.putExtra("title", "收银台");
        intent.setClass(this.activity, BrowserActivity.class);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Only result code 1005 finishes here, using the jdpay_Result extra, and the request code
        // is not checked. With any other code, the following onResume arms the cancel timeout,
        // because goToPay is already true after any launch attempt.
        if (1005 == i2) {
            finishWithResult(intent.getStringExtra("jdpay_Result"));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the activity was recreated: goToPay is restored, and restoring
        // makes the next onResume skip so verification does not run again.
        if (bundle != null) {
            this.restoring = true;
            this.goToPay = bundle.getBoolean("GOTO_PAY");
        } else {
            this.restoring = false;
        }
    }

    @Override
    protected void finishWithResult(String str) {
        super.finishWithResult(str);
        // Clearing the pending result stops a later onResume from finishing again with the same
        // value.
        setPendingResult(null);
    }

    @Override
    public void onPause() {
        // Removing the timeout here means leaving the screen before the second elapses does not
        // cancel the flow.
        cancelTimeout();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("GOTO_PAY", this.goToPay);
    }

    @Override
    public void onResume() {
        // One branch runs per resume: skip once after a restore, deliver a pending result, wait
        // briefly after a launch, or start verification on the first resume.
        if (this.restoring) {
            this.restoring = false;
            return;
        }
        if (getPendingResult() != null) {
            finishWithResult(getPendingResult());
        } else if (this.goToPay) {
            scheduleTimeout();
        } else {
            verify();
        }
    }

    /**
     * Sends the order fields as JSON to the server check, and on success picks the fallback URL
     * and the host app to open. Example: a successful response with a non-empty jumpApp leads to
     * controlStartApp. A response that is null, unsuccessful, lacking jumpApp, or failing to parse
     * finishes with an error.
     */
    public void checkOrder() {
        CheckTaskProxy checktaskProxy = new CheckTaskProxy();
        CheckSafeParam checksafeParam = new CheckSafeParam();
        checksafeParam.setAppKey(this.appKey);
        checksafeParam.setMerchantNo(this.merchant);
        checksafeParam.setBizType(this.bizType);
        checksafeParam.setBizParam(this.bizParam);
        checksafeParam.setOrderId(this.orderId);
        checksafeParam.setSign(this.signData);
        checksafeParam.setExtraInfo(this.extraInfo);
        String strJson = new Gson().toJson(checksafeParam);

        Analytics.getTracker().trackEvent("JDPAYAUTH_VERIFY","AuthorActivity check 297 param:"+strJson);

        checktaskProxy.check(this.activity, "", strJson, new VerifyCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String str) {
                try {
                    CheckSafeParser checksafeParser = new Gson().fromJson(str, CheckSafeParser.class);
                    if (checksafeParser == null) {
                        Analytics.getTracker().trackWithMessage("JDPAYAUTH_VERIFY_FAIL", "AuthorActivity check onSuccess 315 data="+str+" ");
                        finishWithError("");
                    } else {
                        if (!checksafeParser.isSuccessful()) {
                            Analytics.getTracker().trackWithMessage("JDPAYAUTH_VERIFY_FAIL", "AuthorActivity check onSuccess 323 data="+str+" ");
                            finishWithError(checksafeParser.getErrorCode());
                        } else {
                            // A server URL replaces the default only when it is non-empty, and
                            // authType decides which field is read. A null authType throws here
                            // and is caught below as a failure.
                            if (JdAuthClient.authType.equals("openAccount") && checksafeParser.getResultData() != null && !TextUtils.isEmpty(checksafeParser.getResultData().getJumpUrl())) {
                                AuthorActivity.this.h5Url = checksafeParser.getResultData().getJumpUrl();
                            } else if (JdAuthClient.authType.equals("author") && checksafeParser.getResultData() != null && !TextUtils.isEmpty(checksafeParser.getResultData().getDownGradUrl())) {
                                AuthorActivity.this.h5Url = checksafeParser.getResultData().getDownGradUrl();
                            }

                            if (checksafeParser.getResultData() != null && !TextUtils.isEmpty(checksafeParser.getResultData().getJumpApp())) {
                                String jumpApp = checksafeParser.getResultData().getJumpApp();
                                boolean switchApp = checksafeParser.getResultData().isSwitchApp();
                                Analytics.getTracker().trackEvent("JDPAYAUTH_VERIFY_SUCCESS","AuthorActivity check onSuccess 348 data:"+str);
                                AuthorActivity.this.controlStartApp(jumpApp, switchApp);
                            } else {
                                Analytics.getTracker().trackWithMessage("JDPAYAUTH_VERIFY_FAIL", "AuthorActivity check onSuccess 353 data="+str+" ");
                                finishWithError("");
                            }

                        }
                    }
                } catch (Exception e) {
                    Analytics.getTracker().trackException("JDPAYAUTH_VERIFY_FAIL", "AuthorActivity check onSuccess 358 data="+str+" ", e);
                    finishWithError("");
                }
            }

            @Override
            public void onFail(String str, String str2) {
                Analytics.getTracker().trackWithMessage("JDPAYAUTH_VERIFY_FAIL", "AuthorActivity check onFail 367 errorCode="+str+" message="+str2+" ");
                finishWithError(str);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
