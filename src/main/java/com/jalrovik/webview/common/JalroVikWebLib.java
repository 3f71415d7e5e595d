package com.jalrovik.webview.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovik.jsbridge.JSInstallInit;
import com.jalrovik.jsbridge.JsCallMethodCheck;
import com.jalrovik.webview.cdn.CdnDegradeManager;
import com.jalrovik.webview.web.FragmentWebLoadingBase;
import com.jalrovik.webview.web.TranslucentLoadingWebActivity;
import com.jalrovik.webview.web.WebviewLoadingActivity;
import com.nearme.common.util.AppContextUtil;

import netconfig.RemoteConfigHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;



/**
 * Process-wide entry point of the web library. Only the first init call takes effect.
 */
public class JalroVikWebLib {
    private static final String STR_UTF_8 = "UTF-8";

    private static final String TAG = "JalroVikWebLib";
    public static final String RELEASE_CONFIG_HOST = "https://i.service.example/";
    public static final String TEST_CONFIG_HOST = "https://i-test.staging.example/";
    private static final String REMOTE_CONFIG_SP = "net_remote_config";

    private static class JalroVikWebLibHolder {
        private static final JalroVikWebLib INSTANCE = new JalroVikWebLib();
    }

    private JalroVikWebLib() {

    }

    public static JalroVikWebLib getInstance() {
        return JalroVikWebLibHolder.INSTANCE;
    }

    /**
     * Creates a default config when none is set, so callers get a config even before init.
     */
    public JalroVikWebLibConfig getConfig() {
        if (config == null) {
            config = new JalroVikWebLibConfig();
        }
        return config;
    }

    JalroVikWebLibConfig config;

    private boolean hasInit = false;

    /**
     * Always returns an empty string.
     */
    public static String getChannel() {
        return "";
    }


    public static void init(Context context, JalroVikWebLibConfig config) {
        if (getInstance().hasInit) {
            return;
        }
        // hasInit is set before any setup runs, so an exception later in init still blocks another
        // attempt.
        getInstance().hasInit = true;
        getInstance().config = config;
        // The NearMe helpers this library reads (AppContextUtil) get the context here: nothing else in the app sets it.
        AppContextUtil.init(context);

        // SDK setup and the CDN fetch run only when isNeedInitJalrovikCompat is set (with DomainApi out, the fetch sends nothing).
        if (getInstance().config.isNeedInitJalrovikCompat()) {
            // cut: the second network stack's setup (AesKeyManager, WebNetworkConfigImp, SdkInitializer) is out (README)
            CdnDegradeManager.getInstance().fetchCdnConfig();
        }

        JSInstallInit.getsInstance().init(context.getApplicationContext());

        // Applies the current "jsapi" value now, then reapplies it on every change to the
        // net_remote_config preferences.
        if (RemoteConfigHolder.getInstance() != null) {
            JsCallMethodCheck.restoreRemoteConfigJSAPI(RemoteConfigHolder.getInstance().getValue("jsapi"));
            AppContextUtil.getAppContext().getSharedPreferences(REMOTE_CONFIG_SP, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * The SDK tag is updated even when config is null. The stored token changes only once a config
     * exists.
     */
    public void updateToken(String newToken) {
        // cut: SdkInitializer.setSdkTag(newToken) (the second network stack is out)
        if (config == null) {
            return;
        }
        config.setToken(newToken);
    }

    public static String getConfigHost() {
        if (JalroVikWebLib.getInstance().getConfig().isDevEnv()) {
            return TEST_CONFIG_HOST;
        } else {
            return RELEASE_CONFIG_HOST;
        }
    }

    /**
     * Held in a static field because SharedPreferences keeps its change listeners only weakly.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Runs for any changed key, not just "jsapi".
            Log.i("configJsonStr", "JsCallMethodCheck come in");
            if (RemoteConfigHolder.getInstance() != null) {
                JsCallMethodCheck.restoreRemoteConfigJSAPI(RemoteConfigHolder.getInstance().getValue("jsapi"));
            }
        }
    };

    /**
     * Decodes the url and opens it, in a translucent activity when isTranslucentBg=true.
     * The page is opened even if decoding fails.
     */
    public static void startWebLib(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "url is empty");
            return;
        }
        // The finally block opens the page with the raw url when decoding fails. For malformed %
        // escapes, URLDecoder throws IllegalArgumentException, which the catch also handles.
        // The page still opens with the raw url, and no exception leaves this method.
        try {
            try {
                url = URLDecoder.decode(url, STR_UTF_8);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } finally {
            UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(url);
            // Reads the decoded url, and only a case-insensitive "true" picks the translucent
            // activity.
            if ("true".equalsIgnoreCase(urlQuerySanitizer.getValue("isTranslucentBg"))) {
                Intent intent = new Intent(activity, TranslucentLoadingWebActivity.class);
                intent.putExtra(FragmentWebLoadingBase.WEB_VIEW_INIT_URL, url);
                intent.putExtra("KEY_DELEGATE", JalroVikWebLib.getInstance().getConfig().getDelegate());
                activity.startActivity(intent);
            } else {
                WebviewLoadingActivity.start(activity, url, JalroVikWebLib.getInstance().getConfig().getDelegate());
            }
        }
    }
}
