/*
 * Routes a deep link to an in-app activity and then closes itself. onCreate reads the launching
 * URI and takes the action named by its targetAction query parameter. Only if that action is in
 * the subclass's getTargetActions list does it start an intent for that action, limited to this
 * package. The intent carries the original extras plus every other query parameter as a string
 * extra. finish runs in every case.
 */
package com.heytap.msp.v2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.v2.log.MspLog;

import java.util.List;

/**
 * deeplink 跳转,
 * 使用者必须实现 getTargetActions 方法。
 */
public abstract class PageRouterActivity extends OnePixelActivity {

    private String queryKey = "targetAction";

    @SuppressLint("QueryPermissionsNeeded")
    private void routeDeepLink() {
        Intent intent = new Intent();
        Uri uri = getIntent().getData();
        if (uri != null) {
            MspLog.debug("PageRouterActivity", "uri = " + uri);
            String targetAction = "";
            try {
                // getQueryParameter throws on a non-hierarchical URI. The exception is logged and
                // targetAction stays empty, which leads to the else branch below.
                targetAction = uri.getQueryParameter(queryKey);
            } catch (Exception e) {
                MspLog.exception("PageRouterActivity", e);
            }
            List<String> targetActions = getTargetActions();
            // The list is searched only when an action was given, so getTargetActions must return
            // a non-null list at least for that case. Example: query targetAction=A&x=1 with A
            // listed starts action A with extra x set to the string 1.
            if (!TextUtils.isEmpty(targetAction)
                && targetActions.contains(targetAction)) {
                intent.setAction(targetAction);
                intent.setPackage(getPackageName());
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                // Query parameters are put after the copied extras, so a parameter whose key
                // matches an extra replaces it.
                for (String param : uri.getQueryParameterNames()) {
                    if (!TextUtils.equals(param, queryKey)) {
                        intent.putExtra(param, uri.getQueryParameter(param));
                    }
                }
                try {
                    // A failure to start, such as no matching activity, is logged instead of
                    // thrown, so onCreate still reaches finish.
                    startActivity(intent);
                } catch (Throwable exception) {
                    MspLog.error("PageRouterActivity", "the payload intent is illegal, intent = " + intent);
                    MspLog.exception("PageRouterActivity", exception);
                }
            } else {
                MspLog.info("PageRouterActivity", "targetAction is null");
            }

        } else {
            MspLog.info("PageRouterActivity", "this is not a deeplink start");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareRouting();
        routeDeepLink();
        finish();
    }

    private void prepareRouting() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MspLog.info("PageRouterActivity", "onDestroy");
    }

    public abstract List<String> getTargetActions();

}
