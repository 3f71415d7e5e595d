/*
 * Gets the QQ pay channel's handle by passing the context and the app id string to c_2.b, and
 * isPayV2Supported passes "pay_v2" to that handle's c method, so both methods use the same app id.
 */
package com.oplus.pay.channel.cn.qq;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import app.intent.a_2;
import app.intent.c_2;

public class MqqPayUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static a_2 getApi(Context context) {
        // When a Robust patch is installed for this method, result.isSupported is true and the
        // patched value is returned instead of running the body below.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 3247,
                new Class[]{Context.class}, a_2.class);
        if (result.isSupported) {
            return (a_2) result.result;
        }
        return c_2.b(context, "YOUR_QQ_APP_ID");
    }

    public static boolean isPayV2Supported(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 3248,
                new Class[]{Context.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return getApi(context).c("pay_v2");
    }
}
