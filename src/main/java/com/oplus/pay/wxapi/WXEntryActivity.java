/*
 * Receives WeChat OpenSDK callbacks and turns them into local broadcasts inside the app. onCreate
 * and onNewIntent pass the incoming intent to dispatchIntent. dispatchIntent queues it on one
 * shared daemon worker, where IWXAPI.handleIntent is given this activity as handler and calls back
 * onReq or onResp. Mini-program launch results go out as "wechat_pay_mini_program" with an error
 * code, and other responses go out as "wechat_sign" with a success flag. Every response, every
 * request of a type other than 19, and every unhandled or failed intent ends in finish, which
 * plays the closing slide animation.
 */
package com.oplus.pay.wxapi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.PayLogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import app.velnetor.WxPayHelper;
import json.GsonHolder;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Robust patch hook. Each method first hands it to PatchProxy.proxy and returns early when the
     * result reports isSupported, returning the patch's value where the method has one; otherwise
     * the body below runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Static, so all instances share one worker thread and intents are handled one at a time, in
     * arrival order. handleIntent runs on this thread rather than the main thread, which is why
     * closing the screen is posted back with runOnUiThread.
     */
    private static final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(1, r -> newDaemonThread(r));

    private void dispatchIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 20238, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Called on the main thread from onCreate or onNewIntent, so finish can be called directly
        // here. A null intent never reaches the worker.
        if (intent == null) {
            com.oplus.pay.basic.PayLogUtil.warn("WXEntryActivity", "Intent is null, finishing activity");
            finish();
            return;
        }
        executor.execute(() -> handleWeChatIntent(intent));
    }

    /**
     * Reached when handleIntent returns false or no IWXAPI instance is available;
     * handleWeChatIntent always posts it to the UI thread.
     */
    private void closeOnNoResult() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20246, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        finish();
    }

    /**
     * Reached from the catch in handleWeChatIntent; it closes the screen the same way
     * closeOnNoResult does.
     */
    private void closeOnError() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20245, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        finish();
    }

    /**
     * Runs on the worker thread. When handleIntent returns true, nothing is closed here and
     * closing is left to onReq or onResp. An exception from getApi or handleIntent ends in
     * closeOnError.
     */
    private void handleWeChatIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 20244, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            com.tencent.mm.opensdk.openapi.IWXAPI api = WxPayHelper.getApi(this);
            if (api != null) {
                boolean handled = api.handleIntent(intent, this);
                com.oplus.pay.basic.PayLogUtil.debug("WXEntryActivity", "WeChat intent handled: " + handled);
                if (!handled) {
                    runOnUiThread(() -> closeOnNoResult());
                }
            } else {
                com.oplus.pay.basic.PayLogUtil.error("WXEntryActivity", "Failed to get IWXAPI instance");
                runOnUiThread(() -> closeOnNoResult());
            }
        } catch (Exception e) {
            com.oplus.pay.basic.PayLogUtil.error("WXEntryActivity", "Error handling WeChat intent: " + e.getMessage());
            runOnUiThread(() -> closeOnError());
        }
    }

    private static Thread newDaemonThread(Runnable r) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{r}, null, changeQuickRedirect, true, 20247, new Class[]{Runnable.class}, Thread.class);
        if (result.isSupported) {
            return (Thread) result.result;
        }
        // Daemon status and priority are set explicitly because a new Thread otherwise copies both
        // from whichever thread creates it. As a daemon, the thread never keeps the runtime alive
        // on its own.
        Thread t = new Thread(r, "WxEntry-Thread");
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    private void sendPayBroadcast(String action, String k, String v) {
        if (PatchProxy.proxy(new Object[]{action, k, v}, this, changeQuickRedirect, false, 20243, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process. k carries the error code string and v the response JSON.
        Intent i = new Intent(action);
        i.putExtra("extra_wechat_pay", k);
        i.putExtra("extra_wechat_base_resp", v);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void sendSignBroadcast(boolean b, String action, String k) {
        if (PatchProxy.proxy(new Object[]{Byte.valueOf(b ? (byte) 1 : (byte) 0), action, k}, this, changeQuickRedirect, false, 20242, new Class[]{Boolean.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Same shape as sendPayBroadcast, but with a boolean under extra_wechat_sign. In the patch
        // call above, that boolean is boxed as a Byte of 1 or 0.
        Intent i = new Intent(action);
        i.putExtra("extra_wechat_sign", b);
        i.putExtra("extra_wechat_base_resp", k);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20239, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Every closing path, including the UI-thread lambdas, goes through here, so each exit
        // plays the closing slide animation.
        super.finish();
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 20236, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        try {
            // Tablets and fold screens in any fold mode other than "0" follow the sensor. Fold
            // mode "0" and ordinary phones are locked to portrait.
            if (com.oplus.pay.basic.util.device.DeviceInfoHelper.INSTANCE.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (com.oplus.pay.basic.util.device.DeviceInfoHelper.INSTANCE.isFoldScreen(this)) {
                if ("0".equals(com.oplus.pay.basic.util.device.DeviceInfoHelper.INSTANCE.getFoldMode(this))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (IllegalStateException e) {
            // setRequestedOrientation can throw IllegalStateException for a translucent activity.
            // Catching it keeps the default orientation and lets dispatchIntent below still run.
            com.oplus.pay.basic.PayLogUtil.warn("WXEntryActivity", "Cannot set orientation for translucent activity: " + e.getMessage());
        }
        dispatchIntent(getIntent());
        overridePendingTransition(R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit);
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 20237, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onNewIntent(intent);
        // Without setIntent, getIntent keeps returning the launching intent; only this new intent
        // is dispatched.
        dispatchIntent(intent);
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onReq(BaseReq req) {
        if (PatchProxy.proxy(new Object[]{req}, this, changeQuickRedirect, false, 20240, new Class[]{BaseReq.class}, Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.log("wx sign req " + req);
        int type = req.getType();
        // A request of any type but 19 is broadcast as a successful sign with its JSON and closes
        // the screen. A type-19 request sends nothing and leaves the screen open.
        if (19 != type) {
            sendSignBroadcast(true, "wechat_sign", GsonHolder.INSTANCE.toJson(req));
            runOnUiThread(() -> finish());
        }
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onResp(BaseResp resp) {
        if (PatchProxy.proxy(new Object[]{resp}, this, changeQuickRedirect, false, 20241, new Class[]{BaseResp.class}, Void.TYPE).isSupported) {
            return;
        }
        int type = resp.getType();
        if (19 == type) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            // This fallback stays when extMsg is null or not valid JSON. A JSON extMsg without
            // errCode yields "" through optString instead. For example, extMsg {"errCode":"0"}
            // yields "0".
            String miniProgramErrCode = "9999";
            try {
                miniProgramErrCode = new JSONObject(launchMiniProgramResp.extMsg).optString("errCode");
            } catch (Exception e) {
                // keep the default code when extMsg is not valid JSON
            }
            sendPayBroadcast("wechat_pay_mini_program", miniProgramErrCode, GsonHolder.INSTANCE.toJson(resp));
        } else {
            int errCode = resp.errCode;
            // errCode 0 maps to true and any other value, such as -2, maps to false. The full
            // response still goes along as JSON.
            boolean isSuccess = errCode == 0;
            sendSignBroadcast(isSuccess, "wechat_sign", GsonHolder.INSTANCE.toJson(resp));
        }
        // The screen closes after every response, whichever branch ran, on the UI thread.
        runOnUiThread(() -> finish());
    }
}
