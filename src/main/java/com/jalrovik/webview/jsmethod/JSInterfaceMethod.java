/*
 * Implements device JS APIs for build, SIM, network, storage, bar heights and runtime permissions,
 * each answering through the call's JsCallback with a JSON object or a status. Answers built from
 * the context work without a host activity; bar heights fall back to 0 and permission requests
 * fail without one.
 */
package com.jalrovik.webview.jsmethod;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrovik.jsbridge.BaseJSInterface;
import com.jalrovik.jsbridge.JsCallback;
import com.jalrovik.permission.PermissionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import statusbar.StatusBarUtils;

/** The device JS APIs of the web library's pages (registered by JSBridge$$BindMethod$$fzwebview). */
public class JSInterfaceMethod extends BaseJSInterface {

    public void getBaseDeviceInfo(JSONObject params, JsCallback callback) throws JSONException {
        // sdkInt is the API level, e.g. 33 on Android 13.
        callback.success(new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
                .put("osVersion", Build.VERSION.RELEASE).put("sdkInt", Build.VERSION.SDK_INT));
    }

    public void getSIMDeviceInfo(JSONObject params, JsCallback callback) throws JSONException {
        TelephonyManager tm = (TelephonyManager) callback.getManager().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or loading SIMs give false.
        callback.success(new JSONObject().put("simReady", tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY));
    }

    public void getNetDeviceInfo(JSONObject params, JsCallback callback) throws JSONException {
        ConnectivityManager cm = (ConnectivityManager) callback.getManager().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // type is the network's type name, e.g. "WIFI" or "MOBILE", and "" with no active network.
        callback.success(new JSONObject().put("connected", info != null && info.isConnected())
                .put("type", info == null ? "" : info.getTypeName()));
    }

    public void getStorageDeviceInfo(JSONObject params, JsCallback callback) throws JSONException {
        // Measures the filesystem holding the app's files directory; free is the bytes available
        // to the app.
        StatFs fs = new StatFs(callback.getManager().getContext().getFilesDir().getPath());
        callback.success(new JSONObject().put("total", fs.getTotalBytes()).put("free", fs.getAvailableBytes()));
    }

    public void getStatusBarHeight(JSONObject params, JsCallback callback) throws JSONException {
        Activity activity = callback.getManager().getActivity();
        // 0 when the host activity is gone.
        callback.success(new JSONObject().put("height", activity == null ? 0 : StatusBarUtils.getStatusBarHeight(activity)));
    }

    public void getActionBarHeight(JSONObject params, JsCallback callback) throws JSONException {
        Activity activity = callback.getManager().getActivity();
        // Only an AppCompatActivity with a support action bar gives a height in pixels, and that
        // is 0 until the bar is laid out.
        int height = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getHeight() : 0;
        callback.success(new JSONObject().put("height", height));
    }

    /** {"permissions": [...]}: asks for them and answers granted or the denied ones. */
    public void useNativePermission(JSONObject params, final JsCallback callback) {
        JSONArray list = params.optJSONArray("permissions");
        String[] permissions = new String[list == null ? 0 : list.length()];
        // A missing array gives an empty list; non-string entries become their string form.
        for (int i = 0; i < permissions.length; i++) permissions[i] = list.optString(i);
        Activity activity = callback.getManager().getActivity();
        // Nothing is asked when there is no activity or no permission name.
        if (activity == null || permissions.length == 0) {
            callback.fail(-1, "no permissions");
            return;
        }
        // If everything is already granted the answer comes at once; otherwise it waits until the
        // host activity forwards its result to PermissionUtils.
        PermissionUtils.getInstance().doRequestPermission(activity, permissions, new PermissionUtils.RequestPermissionCallBack() {
            @Override public void onGranted() { callback.success(true); }
            // A refusal answers code 1 with the refused names, e.g. ["android.permission.CAMERA"].
            @Override public void onDenied(String[] denied) { callback.callback(1, "denied", new JSONArray(java.util.Arrays.asList(denied))); }
        });
    }
}
