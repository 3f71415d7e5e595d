/*
 * Receives WeChat payment responses and forwards each as a "wechat_pay" intent to c0.a_2, carrying
 * the response both as a Bundle and as JSON. When the response lands in a process whose id differs
 * from the one stored under KEY_CURRENT_PROCESS_ID, it also tries to resume the payment: the pay
 * request id comes from the PayResp, the saved OutcomesParam from ProcessRecoveryHelper, an event
 * is uploaded through AutoTrace and the outcome screen is started. onCreate and onNewIntent feed
 * intents to the SDK API, which calls back onReq or onResp, and every method first offers the call
 * to PatchProxy.
 */
package com.nearme.atlas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.basic.util.device.DeviceInfoHelper;
import com.oplus.pay.outcomes.OutcomesHelper;
import com.oplus.pay.outcomes.OutcomesParam;
import com.platform.usercenter.trace.rumtime.AutoTrace;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.analytics.ChannelEventParams;
import app.payment.ProcessRecoveryHelper;
import app.pay.requestid.PayRequestIdExtractor;
import app.velnetor.WxPayHelper;
import pay.storage.CacheHelper;
import json.GsonHolder;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Compares this pid with the one saved in "pay_msp_prefs"; the "-1" default never equals a
     * real pid, so a missing entry also counts as new. For example pid 4321 against a stored
     * "4321" gives false, against "1187" gives true.
     */
    public static boolean isNewProcess() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 12, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        String currentPid = String.valueOf(android.os.Process.myPid());
        String savedPid = CacheHelper.Companion.getPreferences("pay_msp_prefs").getString("KEY_CURRENT_PROCESS_ID", "-1");
        PayLogUtil.logDebugWithTag("Ext", "currProcessId=" + currentPid + ":oldProcessId=" + savedPid);
        // true ^ x is simply !x.
        return true ^ currentPid.equals(savedPid);
    }

    private void logProcessDeathRecovery(String payRequestId, OutcomesParam outcomesParam, BaseResp baseResp) {
        if (PatchProxy.proxy(new Object[]{payRequestId, outcomesParam, baseResp}, this, changeQuickRedirect, false, 14, new Class[]{String.class, OutcomesParam.class, BaseResp.class}, Void.TYPE).isSupported) {
            return;
        }
        // Any failure while building or uploading the event, such as a null getBizExt(), is only
        // logged, so recovery still goes on.
        try {
            long recoveryTime = System.currentTimeMillis();
            // Empty when the response is not a PayResp, including a null response.
            String wechatRespCode = baseResp instanceof PayResp ? String.valueOf(((PayResp) baseResp).errCode) : "";

            PayLogUtil.logInfoWithTag("WXPayEntryActivity", "logWechatProcessDeathRecovery: payRequestId=" + payRequestId + ", recoveryTime=" + recoveryTime + ", wechatRespCode=" + wechatRespCode);

            AutoTrace.Companion.get().upload(ChannelEventParams.buildWechatProcessDeathRecoveryEvent(payRequestId, outcomesParam.getBizExt().getCountryCode(), outcomesParam.getBizExt().getSource(), outcomesParam.getBizExt().getPartnerOrder(), outcomesParam.getBizExt().getProcessToken(), outcomesParam.getBizExt().getPartnerCode(), outcomesParam.getChannelId(), outcomesParam.getPayOrder(), String.valueOf(recoveryTime), wechatRespCode));

        } catch (Exception e) {
            PayLogUtil.logErrorWithTag("WXPayEntryActivity", "logWechatProcessDeathRecovery failed: " + e.getMessage());
        }
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.finish();
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit);
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 8, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(bundle);
        if (DeviceInfoHelper.INSTANCE.isTablet()) {
            setRequestedOrientation(4);
        } else if (DeviceInfoHelper.INSTANCE.isFoldable(this)) {
            if ("0".equals(DeviceInfoHelper.INSTANCE.getFoldState(this))) {
                setRequestedOrientation(1);
            } else {
                setRequestedOrientation(4);
            }
        } else {
            setRequestedOrientation(1);
        }
        if (!WxPayHelper.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
        // Zero resources turn off the enter transition, unlike the sign entry, which plays its
        // slide here.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 10, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this newest intent from now on instead of the one
        // that created the activity.
        setIntent(intent);
        WxPayHelper.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (PatchProxy.proxy(new Object[]{baseReq}, this, changeQuickRedirect, false, 11, new Class[]{BaseReq.class}, Void.TYPE).isSupported) {
            return;
        }
        // Requests are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (PatchProxy.proxy(new Object[]{baseResp}, this, changeQuickRedirect, false, 13, new Class[]{BaseResp.class}, Void.TYPE).isSupported) {
            return;
        }
        // finish() only marks the activity to close, so the rest still runs with this as the
        // Context for sending and for starting the outcome screen.
        finish();
        try {
            Intent intent = new Intent();
            intent.setAction("wechat_pay");
            Bundle bundle = new Bundle();
            String payRequestId = null;
            // Only a PayResp can yield a pay request id; any other response is bundled but never
            // triggers recovery.
            if (baseResp instanceof PayResp) {
                PayResp payResp = (PayResp) baseResp;
                payResp.toBundle(bundle);

                payRequestId = PayRequestIdExtractor.extractPayRequestId(payResp);
                PayLogUtil.logInfoWithTag("WXPayEntryActivity", "Extracted payRequestId: " + payRequestId);

            } else if (baseResp != null) {
                baseResp.toBundle(bundle);
            }
            intent.putExtra("extra_wechat_pay", bundle);
            intent.putExtra("extra_wechat_base_resp", GsonHolder.instance.toJson(baseResp));

            // A new process means the original payment process died while WeChat was in front
            if (isNewProcess()) {
                // Recovery needs a non-empty id and saved data; lacking either is only logged, and
                // the intent below is still sent.
                if (payRequestId != null && !payRequestId.isEmpty()) {
                    PayLogUtil.logInfoWithTag("WXPayEntryActivity", "Attempting to recover payment data with payRequestId: " + payRequestId);
                    OutcomesParam outcomesParam = ProcessRecoveryHelper.getSavedPaymentData();
                    if (outcomesParam != null) {
                        logProcessDeathRecovery(payRequestId, outcomesParam, baseResp);
                        // If startOutcomes throws, the outer catch takes it and the intent at the
                        // end is not sent.
                        OutcomesHelper.INSTANCE.startOutcomes(this, outcomesParam, true);
                        PayLogUtil.logInfoWithTag("WXPayEntryActivity", "Successfully recovered payment data for payRequestId: " + payRequestId);
                    } else {
                        PayLogUtil.logWarnWithTag("WXPayEntryActivity", "No saved payment data found for payRequestId: " + payRequestId);
                    }
                } else {
                    PayLogUtil.logWarnWithTag("WXPayEntryActivity", "Cannot recover payment data: payRequestId is null or empty");
                }
            }
            // Sent after any recovery attempt, so the outcome screen is started before receivers
            // get the result.
            c0.a_2.b(this).d(intent);
        } catch (Exception e) {
            // An exception only prints a stack trace; the activity is already finishing.
            e.printStackTrace();
        }
    }
}
