/*
 * Receives WeChat payment callbacks and forwards each result as a local "wechat_pay" broadcast,
 * carrying the response both as a Bundle and as JSON. Intents from onCreate and onNewIntent go
 * through dispatchIntent to one shared daemon worker, where IWXAPI.handleIntent calls back onReq
 * or onResp on this activity. In onResp, if isProcessRestarted finds that the stored process id
 * differs from the current one and a PayResp yields a payRequestId, payment data saved by
 * ProcessRecoveryHelper is reported as a recovery trace event. That data is then used to start the
 * outcome screen before the broadcast goes out. Requests, failures and unhandled intents only
 * close the screen.
 */
package com.oplus.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.util.device.DeviceInfoHelper;
import com.oplus.pay.outcomes.OutcomesParam;
import com.platform.usercenter.trace.rumtime.AutoTrace;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pay.storage.CacheHelper;

import app.velnetor.WxPayHelper;

import app.analytics.ChannelEventParams;

import app.payment.ProcessRecoveryHelper;

import app.pay.requestid.PayRequestIdExtractor;

import json.GsonHolder;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Robust patch hook. Every method passes it to PatchProxy.proxy and returns early, with the
     * patch's value where it has one, when the result reports isSupported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Static, so all instances share this one worker and intents are handled one at a time, in
     * arrival order. Closing after a failure is posted back to the UI thread from here.
     */
    private static final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(1, r -> newDaemonThread(r));

    private void dispatchIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 20251, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Runs on the main thread from onCreate or onNewIntent, so finish is called directly. A
        // null intent is never queued.
        if (intent == null) {
            com.oplus.pay.basic.PayLogUtil.warn("WXPayEntryActivity", "Intent is null, finishing activity");
            finish();
            return;
        }
        executor.execute(() -> handleWeChatIntent(intent));
    }

    // True when the stored process id differs from the current one, i.e. the process was recreated.
    public static boolean isProcessRestarted() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 20253, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        String currProcessId = String.valueOf(android.os.Process.myPid());
        // A missing key reads as "-1", which never equals a real pid, so an empty store counts as
        // a restart. For example, pid 12345 against a stored "12345" gives false, and against "-1"
        // gives true.
        String oldProcessId = CacheHelper.Companion.open("pay_msp_prefs").getString("KEY_CURRENT_PROCESS_ID", "-1");
        com.oplus.pay.basic.PayLogUtil.debug("Ext", "currProcessId=" + currProcessId + ":oldProcessId=" + oldProcessId);
        return !currProcessId.equals(oldProcessId);
    }

    /**
     * Reached when handleIntent returns false or getApi yields null; always posted to the UI
     * thread.
     */
    private void closeOnNoResult() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20258, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        finish();
    }

    /**
     * Reached only from the catch in handleWeChatIntent, with the same closing effect as
     * closeOnNoResult.
     */
    private void closeOnError() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20257, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        finish();
    }

    private void handleWeChatIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 20256, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // On the worker thread. A true result from handleIntent leaves closing to onReq or onResp,
        // so nothing is closed here in that case.
        try {
            com.tencent.mm.opensdk.openapi.IWXAPI api = WxPayHelper.getApi(this);
            if (api != null) {
                boolean handled = api.handleIntent(intent, this);
                com.oplus.pay.basic.PayLogUtil.debug("WXPayEntryActivity", "WeChat intent handled: " + handled);
                if (!handled) {
                    runOnUiThread(() -> closeOnNoResult());
                }
            } else {
                com.oplus.pay.basic.PayLogUtil.error("WXPayEntryActivity", "Failed to get IWXAPI instance");
                runOnUiThread(() -> closeOnNoResult());
            }
        } catch (Exception e) {
            com.oplus.pay.basic.PayLogUtil.error("WXPayEntryActivity", "Error handling WeChat intent: " + e.getMessage());
            runOnUiThread(() -> closeOnError());
        }
    }

    private static Thread newDaemonThread(Runnable r) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{r}, null, changeQuickRedirect, true, 20259, new Class[]{Runnable.class}, Thread.class);
        if (result.isSupported) {
            return (Thread) result.result;
        }
        // Daemon flag and priority are set explicitly because a new Thread otherwise inherits both
        // from the thread that creates it.
        Thread t = new Thread(r, "WxPayEntry-Thread");
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    private void logProcessDeathRecovery(String payRequestId, OutcomesParam param, BaseResp resp) {
        if (PatchProxy.proxy(new Object[]{payRequestId, param, resp}, this, changeQuickRedirect, false, 20255, new Class[]{String.class, OutcomesParam.class, BaseResp.class}, Void.TYPE).isSupported) {
            return;
        }
        // Any exception while reading the parameters or uploading is logged and swallowed, so
        // onResp still goes on to start the outcome screen.
        try {
            // Wall-clock milliseconds at the time of recovery, sent as a decimal string.
            long recoveryTime = System.currentTimeMillis();
            String wechatRespCode = "";
            // Only a PayResp supplies a code; for example, errCode -2 becomes "-2". onResp calls
            // this method only after extracting a payRequestId, which happens only for a PayResp,
            // so the empty default does not arise from there.
            if (resp instanceof PayResp) {
                wechatRespCode = String.valueOf(((PayResp) resp).errCode);
            }
            com.oplus.pay.basic.PayLogUtil.info("WXPayEntryActivity", "logWechatProcessDeathRecovery: payRequestId=" + payRequestId + ", recoveryTime=" + recoveryTime + ", wechatRespCode=" + wechatRespCode);
            // Order and partner fields come from param's bizExt, plus the channel id and pay
            // order. A null bizExt throws here and ends in the catch below, without an upload.
            AutoTrace.Companion.get().upload(ChannelEventParams.buildWechatProcessDeathRecoveryEvent(
                    payRequestId,
                    param.getBizExt().getCountryCode(),
                    param.getBizExt().getSource(),
                    param.getBizExt().getPartnerOrder(),
                    param.getBizExt().getProcessToken(),
                    param.getBizExt().getPartnerCode(),
                    param.getChannelId(),
                    param.getPayOrder(),
                    String.valueOf(recoveryTime),
                    wechatRespCode
            ));
        } catch (Exception e) {
            com.oplus.pay.basic.PayLogUtil.error("WXPayEntryActivity", "logWechatProcessDeathRecovery failed: " + e.getMessage());
        }
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20249, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Every exit, including failure paths and onResp, passes here and plays the closing slide
        // animation.
        super.finish();
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 20248, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        try {
            if (DeviceInfoHelper.INSTANCE.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (DeviceInfoHelper.INSTANCE.isFoldScreen(this)) {
                // Fold mode "0" and ordinary phones are locked to portrait. Tablets and other
                // fold modes follow the sensor.
                if ("0".equals(DeviceInfoHelper.INSTANCE.getFoldMode(this))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (IllegalStateException e) {
            // A translucent activity can reject an orientation request with IllegalStateException.
            // Catching it keeps the dispatch below running with the default orientation.
            com.oplus.pay.basic.PayLogUtil.warn("WXPayEntryActivity", "Cannot set orientation for translucent activity: " + e.getMessage());
        }
        dispatchIntent(getIntent());
        // Zero transitions open the screen without animation, while finish still plays the closing
        // slide.
        overridePendingTransition(0, 0);
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 20250, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent; it is set before
        // dispatching.
        setIntent(intent);
        dispatchIntent(intent);
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onReq(BaseReq req) {
        if (PatchProxy.proxy(new Object[]{req}, this, changeQuickRedirect, false, 20252, new Class[]{BaseReq.class}, Void.TYPE).isSupported) {
            return;
        }
        // Requests are not forwarded anywhere; the screen just closes.
        finish();
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onResp(BaseResp resp) {
        if (PatchProxy.proxy(new Object[]{resp}, this, changeQuickRedirect, false, 20254, new Class[]{BaseResp.class}, Void.TYPE).isSupported) {
            return;
        }
        // The screen is asked to close before the response is processed. finish only requests
        // closing, so the rest of this method still runs and the broadcast is still sent.
        finish();
        try {
            Intent intent = new Intent();
            intent.setAction("wechat_pay");
            Bundle res = new Bundle();
            // Stays null for any response that is not a PayResp, which rules out recovery below.
            String payRequestId = null;
            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                payResp.toBundle(res);
                payRequestId = PayRequestIdExtractor.extractPayRequestId(payResp);
                com.oplus.pay.basic.PayLogUtil.info("WXPayEntryActivity", "Extracted payRequestId: " + payRequestId);
            } else if (resp != null) {
                // Other response types fill the Bundle through their own toBundle. A null response
                // leaves the Bundle empty.
                resp.toBundle(res);
            }
            intent.putExtra("extra_wechat_pay", res);
            intent.putExtra("extra_wechat_base_resp", GsonHolder.INSTANCE.toJson(resp));
            // Recovery is tried only when the pid differs from the stored one and a non-empty
            // payRequestId exists. Within it, the trace event is uploaded before startOutcomes is
            // called.
            if (isProcessRestarted()) {
                if (payRequestId != null && !payRequestId.isEmpty()) {
                    com.oplus.pay.basic.PayLogUtil.info("WXPayEntryActivity", "Attempting to recover payment data with payRequestId: " + payRequestId);
                    OutcomesParam outcomesParam = ProcessRecoveryHelper.getSavedPaymentData();
                    if (outcomesParam != null) {
                        logProcessDeathRecovery(payRequestId, outcomesParam, resp);
                        com.oplus.pay.outcomes.OutcomesHelper.INSTANCE.startOutcomes(this, outcomesParam, true);
                        com.oplus.pay.basic.PayLogUtil.info("WXPayEntryActivity", "Successfully recovered payment data for payRequestId: " + payRequestId);
                    } else {
                        com.oplus.pay.basic.PayLogUtil.warn("WXPayEntryActivity", "No saved payment data found for payRequestId: " + payRequestId);
                    }
                } else {
                    com.oplus.pay.basic.PayLogUtil.warn("WXPayEntryActivity", "Cannot recover payment data: payRequestId is null or empty");
                }
            }
            // Sent whether or not recovery ran, and after it. An exception anywhere above jumps to
            // the catch, and then no broadcast is sent.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
