/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to the API from
 * WxPayHelper, which calls back onReq or onResp. A mini program launch response becomes a
 * "wechat_pay_mini_program" intent carrying the errCode from its extMsg; other requests and
 * responses become a "wechat_sign" intent with a success flag. Each intent also carries the SDK
 * object as JSON and goes to c0.a_2. Every method first offers the call to PatchProxy and skips
 * its body when the call is reported as supported.
 */
package com.nearme.atlas.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.R;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.basic.util.device.DeviceInfoHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import app.velnetor.WxPayHelper;
import json.GsonHolder;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public static ChangeQuickRedirect changeQuickRedirect;

    private void sendMiniProgramResult(String action, String payResult, String baseResp) {
        if (PatchProxy.proxy(new Object[]{action, payResult, baseResp}, this, changeQuickRedirect, false, 7, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("extra_wechat_pay", payResult);
        intent.putExtra("extra_wechat_base_resp", baseResp);
        c0.a_2.b(this).d(intent);
    }

    private void sendSignResult(boolean success, String action, String baseResp) {
        // The boolean goes into the argument array boxed as a Byte of 1 or 0, while its declared
        // type stays Boolean.TYPE.
        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), action, baseResp}, this, changeQuickRedirect, false, 6, new Class[]{Boolean.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("extra_wechat_sign", success);
        intent.putExtra("extra_wechat_base_resp", baseResp);
        c0.a_2.b(this).d(intent);
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.finish();
        // Set after super.finish() so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit);
    }


    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 1, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(bundle);
        // Tablets get ActivityInfo.SCREEN_ORIENTATION_SENSOR (4); foldables get portrait (1) only
        // when getFoldState returns "0" and sensor otherwise; other devices are locked to
        // portrait.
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
        // If the SDK reports the intent as not handled, the activity closes at once instead of
        // waiting.
        if (!WxPayHelper.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
        overridePendingTransition(R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 2, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onNewIntent(intent);
        WxPayHelper.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (PatchProxy.proxy(new Object[]{baseReq}, this, changeQuickRedirect, false, 4, new Class[]{BaseReq.class}, Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logError("wx sign req " + baseReq);
        // Type 19 is a mini program launch
        if (19 != baseReq.getType()) {
            // Any non-launch request is reported as a successful sign result; a launch request
            // leaves the activity open.
            sendSignResult(true, "wechat_sign", GsonHolder.instance.toJson(baseReq));
            finish();
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Declared before the patch check; only the sign branch can clear it.
        boolean success = true;
        if (PatchProxy.proxy(new Object[]{baseResp}, this, changeQuickRedirect, false, 5, new Class[]{BaseResp.class}, Void.TYPE).isSupported) {
            return;
        }
        if (19 == baseResp.getType()) {
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            // Stays "9999" only when extMsg is null or not JSON; valid JSON lacking errCode gives
            // an empty string from optString.
            String errCode = "9999";
            try {
                errCode = new JSONObject(resp.extMsg).optString("errCode");
            } catch (Exception e) {
            }
            sendMiniProgramResult("wechat_pay_mini_program", errCode, GsonHolder.instance.toJson(baseResp));
        } else {
            String action = "wechat_sign";
            // Any nonzero errCode marks the sign as failed; only 0 counts as success.
            if (baseResp.errCode != 0) {
                success = false;
            }
            sendSignResult(success, action, GsonHolder.instance.toJson(baseResp));
        }
        // Both branches close the activity once their result is sent.
        finish();
    }
}
