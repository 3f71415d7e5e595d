// Stand-in for the QQ wallet open SDK's API factory (obfuscated name, not served). The QQ app is not
// installed, so no API is supported and nothing is paid, unless a test sets installed (then the pay call
// returns to the request's callbackScheme with retCode: -1 cancelled unless a test sets 0, paid).
package app.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class c_2 {
    public static boolean installed = false;
    public static int retCode = -1;

    public static a_2 b(final Context context, String appId) {
        return new a_2() {
            @Override
            public boolean a(Intent intent, b_2 listener) {
                if (intent == null || !intent.hasExtra("retCode")) {
                    return false;
                }
                vu.c_2 response = new vu.c_2();
                response.retCode = intent.getIntExtra("retCode", -1);
                response.retMsg = intent.getStringExtra("retMsg");
                listener.a(response);
                return true;
            }

            @Override
            public boolean b(Bundle payApi) {
                if (!installed) {
                    return false;
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payApi.getString("callbackScheme") + "://pay"))
                        .putExtra("retCode", retCode).putExtra("retMsg", retCode == 0 ? "" : "cancelled")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean c(String api) {
                return installed;
            }
        };
    }
}
