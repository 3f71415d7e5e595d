/*
 * Handles the QQ pay result as an activity. onCreate gets the handle from MqqPayUtils.getApi and
 * hands it the launch intent with this activity as the b_2 callback, and onNewIntent does the same
 * for later intents. The callback a copies the response into a Bundle, broadcasts it in-process
 * under action_qq_pay and closes the activity.
 */
package com.oplus.pay.channel.cn.qq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.channel.cn.qq.MqqPayUtils;

import app.intent.a_2;
import app.intent.b_2;

import vu.c_2;

public class MqqPayCallbackActivity extends Activity implements b_2 {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set only in onCreate, so onNewIntent depends on onCreate having run first.
     */
    private a_2 handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 3258,
                new Class[]{Bundle.class}, void.class).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        handler = MqqPayUtils.getApi(getApplicationContext());
        handler.a(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 3259, new Class[]{Intent.class},
                void.class).isSupported) {
            return;
        }
        super.onNewIntent(intent);
        handler.a(intent, this);
    }

    /**
     * Receives the QQ pay response and forwards it as a local broadcast.
     */
    @Override
    public void a(uu.b_2 openResponse) {
        if (PatchProxy.proxy(new Object[]{openResponse}, this, changeQuickRedirect, false, 3260,
                new Class[]{uu.b_2.class}, void.class).isSupported) {
            return;
        }
        // getIntent still returns the launching intent, because onNewIntent does not call
        // setIntent.
        PayLogUtil.logDebug("onOpenResponse:" + getIntent());
        Intent resultIntent = new Intent("action_qq_pay");
        Bundle bundle = new Bundle();
        try {
            // Both branches call b on the response; the other branch only adds a log and skips a
            // null response, in which case an empty bundle is broadcast.
            if (openResponse instanceof c_2) {
                openResponse.b(bundle);
            } else {
                PayLogUtil.logDebug("不能识别的响应");
                if (openResponse != null) {
                    openResponse.b(bundle);
                }
            }
            resultIntent.putExtra("extra_qq_pay", bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when filling or sending throws, so the activity closes after a response even
        // if the broadcast failed.
        finish();
    }
}
