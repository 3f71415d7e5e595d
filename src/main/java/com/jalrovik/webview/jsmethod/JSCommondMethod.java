/*
 * Implements page JS APIs reached through JsCallJava: each method takes the call's params and a
 * JsCallback and answers once. Page-bound calls look up the host activity through the callback's
 * manager and fail with -1 unless it is a WebviewLoadingActivity; those acting on one WebView pass
 * the manager's hash code along. The others read the config, the device or the context, or send
 * events and local broadcasts.
 */
package com.jalrovik.webview.jsmethod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrovik.jsbridge.BaseJSInterface;
import com.jalrovik.jsbridge.JsCallback;
import com.jalrovik.jsbridge.obser.EventHandler;
import com.jalrovik.jsbridge.utils.PackageUtils;
import com.jalrovik.webview.bridgeevent.JSBackControlParams;
import com.jalrovik.webview.bridgeevent.JSClientTitleEvent;
import com.jalrovik.webview.common.JalroVikWebLib;
import com.jalrovik.webview.web.WebviewLoadingActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/** The page JS APIs of the web library (title, closing, back control, broadcasts, ...), registered by JSBridge$$BindMethod$$fzwebview. */
public class JSCommondMethod extends BaseJSInterface {

    /**
     * Null when the host is gone or is another activity type.
     */
    private static WebviewLoadingActivity page(JsCallback callback) {
        Activity activity = callback.getManager().getActivity();
        return activity instanceof WebviewLoadingActivity ? (WebviewLoadingActivity) activity : null;
    }

    /**
     * Sends the -1 answer itself, so callers just return on false.
     */
    private static boolean onPage(JsCallback callback) {
        if (page(callback) != null) return true;
        callback.fail(-1, "no page");
        return false;
    }

    public void setClientTitle(JSONObject p, JsCallback callback) {
        if (!onPage(callback)) return;
        // Absent keys use defaults: title "", back icon and toolbar background shown, other
        // styling null.
        page(callback).updateActionBar(JSClientTitleEvent.Builder.newBuilder().setTitle(p.optString("title"))
                .setTitleColor(p.optString("titleColor", null)).setNeedBackIcon(p.optBoolean("isNeedBackIcon", true))
                .setNextText(p.optString("nextText", null)).setMenuIconUrl(p.optString("menuIconUrl", null))
                .setStatusbarTint(p.optString("statusbarTint", null)).setIsToolbarBgShow(p.optBoolean("isToolbarBgShow", true))
                .setHomeAsUpIndicatorColor(p.optString("homeAsUpIndicatorColor", null)).createEvent());
        callback.success(true);
    }

    public void onFinish(JSONObject p, JsCallback callback) {
        if (!onPage(callback)) return;
        // url is "" when absent; the hash tells the page which WebView asked.
        page(callback).onFinish(p.optString("url"), callback.getManager().getHashCode());
        callback.success(true);
    }

    public void onFinishAll(JSONObject p, JsCallback callback) {
        // Posts the params to the customer registered for "onFinishAll"; with none they are
        // dropped, yet the page still gets success.
        EventHandler.getInstance().notify("onFinishAll", p);
        callback.success(true);
    }

    public void showToast(JSONObject p, JsCallback callback) {
        // Uses the manager's context, so it works without a host activity; message is "" when
        // absent.
        Toast.makeText(callback.getManager().getContext(), p.optString("message"), Toast.LENGTH_SHORT).show();
        callback.success(true);
    }

    public void getToken(JSONObject p, JsCallback callback) throws JSONException {
        // A null token is dropped by put, so the page then gets data {}.
        callback.success(new JSONObject().put("token", JalroVikWebLib.getInstance().getConfig().getToken()));
    }

    public void returnToSpecificPage(JSONObject p, JsCallback callback) {
        if (!onPage(callback)) return;
        // mode defaults to 0, keyword and url to "".
        page(callback).returnToSpecificPage(p.optInt("mode"), p.optString("keyword"), p.optString("url"));
        callback.success(true);
    }

    public void refresh(JSONObject p, JsCallback callback) {
        if (!onPage(callback)) return;
        page(callback).reload(callback.getManager().getHashCode());
        callback.success(true);
    }

    public void getHeader(JSONObject p, JsCallback callback) throws JSONException {
        Context context = callback.getManager().getContext();
        // A null app id is left out the same way; appVersion is "" when the package lookup fails.
        callback.success(new JSONObject().put("appId", JalroVikWebLib.getInstance().getConfig().getAppId())
                .put("pkg", context.getPackageName()).put("appVersion", PackageUtils.getAppFormatVersion(context))
                .put("locale", Locale.getDefault().toLanguageTag()));
    }

    /**
     * locale is a BCP 47 tag such as "en-US".
     */
    public void getDeviceInfo(JSONObject p, JsCallback callback) throws JSONException {
        callback.success(new JSONObject().put("model", android.os.Build.MODEL).put("osVersion", android.os.Build.VERSION.RELEASE)
                .put("locale", Locale.getDefault().toLanguageTag()));
    }

    public void showKeyBoard(JSONObject p, JsCallback callback) {
        if (!onPage(callback)) return;
        page(callback).showKeyboard(callback.getManager().getHashCode());
        callback.success(true);
    }

    public void isSupportNfc(JSONObject p, JsCallback callback) {
        // Answers true only when the device has an NFC adapter.
        callback.success(NfcAdapter.getDefaultAdapter(callback.getManager().getContext()) != null);
    }

    public void getHeytapID(JSONObject p, JsCallback callback) {
        // Always fails with -1.
        callback.fail(-1, "no account id");
    }

    // The native resource and permission switches: the page may use them when its host lists them (JsCallMethodCheck).
    public void useNativeCacheResource(JSONObject p, JsCallback callback) { callback.success(true); }
    public void useNativeHeaderResource(JSONObject p, JsCallback callback) { callback.success(true); }
    public void useNativeInputResource(JSONObject p, JsCallback callback) { callback.success(true); }
    public void useWebRTCPermission(JSONObject p, JsCallback callback) { callback.success(true); }
    public void useNativeLocation(JSONObject p, JsCallback callback) { callback.success(true); }

    public void backControl(JSONObject p, JsCallback callback) {
        if (!onPage(callback)) return;
        // Every flag defaults to false except canGoBack, which defaults to true.
        page(callback).setBackControlParams(new JSBackControlParams(p.optBoolean("interceptBackKey"), p.optBoolean("interceptBack"),
                p.optBoolean("onBackRefresh"), p.optBoolean("returnToWalletIndex"), p.optBoolean("canGoBack", true)));
        callback.success(true);
    }

    /** {"action": ..., other keys}: a local broadcast of the action with each other key as a string extra. */
    public void sendLocalBroadCast(JSONObject p, JsCallback callback) {
        // An absent action gives an intent whose action is "".
        Intent intent = new Intent(p.optString("action"));
        for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every other value is sent in its string form: 3 becomes "3", a JSON null becomes
            // "null".
            if (!"action".equals(key)) intent.putExtra(key, p.opt(key).toString());
        }
        // LocalBroadcastManager delivers only to receivers in this process.
        LocalBroadcastManager.getInstance(callback.getManager().getContext()).sendBroadcast(intent);
        callback.success(true);
    }

    public void openSecure(JSONObject p, JsCallback callback) {
        Activity activity = callback.getManager().getActivity();
        // FLAG_SECURE keeps the page's window out of screenshots and non-secure displays; the
        // answer is false when there is no activity.
        if (activity != null) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        callback.success(activity != null);
    }

    public void isGpsEnable(JSONObject p, JsCallback callback) {
        LocationManager lm = (LocationManager) callback.getManager().getContext().getSystemService(Context.LOCATION_SERVICE);
        // false when there is no LocationManager or the GPS provider is off.
        callback.success(lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
}
