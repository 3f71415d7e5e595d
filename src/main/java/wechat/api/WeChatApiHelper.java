/*
 * Helper calls aimed at another installed app. getExtApiLevel reads that app's manifest metadata
 * to estimate its extension API level, and openOfflinePay queries its content provider and turns
 * the outcome into a numeric result code. Each public method first passes its arguments to
 * PatchProxy.proxy and returns the proxy's result when it reports the call as supported.
 * openOfflinePay uses isNullOrEmpty to check its app id.
 */
package wechat.api;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class WeChatApiHelper {
    public static ChangeQuickRedirect changeQuickRedirect;

    // Result codes: 16 no cursor, 17 no columns, 18 empty cursor, 19 query failed, 20 invalid arguments.
    public static class OfflinePayResult {
        public int resultCode;
    }

    /**
     * This box lets both the main path and the catch block reach the same cursor so either can
     * close it.
     */
    private static class CursorHolder {
        public Cursor cursor;
    }

    public static boolean isNullOrEmpty(final String str) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str}, null, changeQuickRedirect, true, 3779, new Class[]{String.class}, Boolean.TYPE);
        // Only null or zero length counts as empty. A string of spaces is not empty.
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : str == null || str.length() <= 0;
    }

    public static int getExtApiLevel(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 3780, new Class[]{Context.class}, Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        try {
            // Only NameNotFoundException is caught, so a missing package gives 0.
            Bundle bundle = context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA).metaData;
            int apiLevel = bundle.getInt("wechat_ext_api_level", 0);
            // A positive explicit level wins. Otherwise a non-empty function-support string means
            // level 1 and its absence means 0.
            if (apiLevel > 0) {
                return apiLevel;
            }
            String funSupport = bundle.getString("wechat_fun_support");
            if (funSupport == null || funSupport.length() <= 0) {
                return 0;
            }
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static OfflinePayResult openOfflinePay(Context context, String appId, boolean autoLogin) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, appId, Byte.valueOf((byte) (autoLogin ? 1 : 0))}, null, changeQuickRedirect, true, 3781, new Class[]{Context.class, String.class, Boolean.TYPE}, OfflinePayResult.class);
        if (proxy.isSupported) {
            return (OfflinePayResult) proxy.result;
        }
        OfflinePayResult offlinePayResult = new OfflinePayResult();
        offlinePayResult.resultCode = 21;
        // A null context or an empty appId returns 20 before any provider query.
        if (context == null || isNullOrEmpty(appId)) {
            offlinePayResult.resultCode = 20;
            return offlinePayResult;
        }
        CursorHolder cursorHolder = new CursorHolder();
        try {
            // The app id and the autoLogin flag travel as query parameters of the provider URI,
            // with autoLogin written as "1" or "0".
            Uri uri = Uri.parse(String.format("content://com.tencent.mm.sdk.comm.provider/openOfflinePay?appid=%s&autoLogin=%s", appId, autoLogin ? "1" : "0"));
            try {
                ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                // The unstable client is tried first. The resolver query runs only when a client
                // exists but returned a null cursor. A null client leaves the cursor null, which
                // gives 16 below.
                if (client != null && (cursorHolder.cursor = client.query(uri, null, null, null, null)) == null) {
                    cursorHolder.cursor = context.getContentResolver().query(uri, null, null, null, null);
                }
            } catch (RemoteException e) {
                Log.w("MMDemo.MMOpenApiCaller", "exception in openOfflinePay 1, " + e.getMessage());
            }
            if (cursorHolder.cursor == null) {
                offlinePayResult.resultCode = 16;
                return offlinePayResult;
            }
            // Only the first row is read. Without a row the result is 18, and a row with no
            // columns gives 17. Otherwise the provider's integer becomes the result code.
            if (cursorHolder.cursor.moveToFirst()) {
                if (cursorHolder.cursor.getColumnCount() == 0) {
                    offlinePayResult.resultCode = 17;
                } else {
                    offlinePayResult.resultCode = cursorHolder.cursor.getInt(cursorHolder.cursor.getColumnIndex(""));
                    // A provider value of 1 is logged as a successful start.
                    if (offlinePayResult.resultCode == 1) {
                        Log.i("MMDemo.MMOpenApiCaller", "hy: start to offline success");
                    }
                }
            } else {
                offlinePayResult.resultCode = 18;
            }
            cursorHolder.cursor.close();
        } catch (Exception e) {
            Log.w("MMDemo.MMOpenApiCaller", "exception in openOfflinePay 2, " + e.getMessage());
            offlinePayResult.resultCode = 19;
            if (cursorHolder.cursor != null) {
                try {
                    cursorHolder.cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return offlinePayResult;
    }
}
