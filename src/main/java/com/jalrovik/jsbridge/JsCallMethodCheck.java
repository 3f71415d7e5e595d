/*
 * Holds the JS API whitelist parsed from a remote JSON config and decides per call whether a
 * page's host may use a method id. Without a config, or for a url without a host, every call is
 * refused.
 */
package com.jalrovik.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalrovik.jsbridge.whitelist.DomainEntity;
import com.jalrovik.jsbridge.whitelist.JSMethodEntity;
import com.jalrovik.jsbridge.whitelist.WhiteListEntity;

/** The JS API whitelist (remote config "jsapi"): a page may call a JS API only when its host lists the API's id. */
public class JsCallMethodCheck {
    private static volatile WhiteListEntity whiteList;

    public static void restoreRemoteConfigJSAPI(String json) {
        // An empty or unparsable config keeps the previous whitelist.
        if (TextUtils.isEmpty(json)) return;
        try {
            whiteList = new Gson().fromJson(json, WhiteListEntity.class);
        } catch (Exception e) {
            Log.w("JsCallMethodCheck", "bad jsapi config: " + e);
        }
    }

    public static boolean isInvokeNativeMethod(String url, int methodId) {
        WhiteListEntity list = whiteList;
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (list == null || list.getList() == null || host == null) return false;
        for (DomainEntity domain : list.getList()) {
            String name = domain.getName();
            // Matches the host exactly or as a subdomain: name "wallet.test" admits
            // "pay.wallet.test" but, thanks to the leading dot, not "mywallet.test".
            if (name == null || !(host.equals(name) || host.endsWith("." + name)) || domain.getMethods() == null) continue;
            for (JSMethodEntity method : domain.getMethods()) {
                if (method.getId() == methodId) return true;
            }
        }
        return false;
    }
}
