/*
 * Supports the captcha web view with three helpers: a table of localized captcha texts under fixed
 * keys, a night-mode check on the current configuration, and a routine that themes WebView
 * settings and the page to match. applyDarkMode calls isDarkMode and sets force-dark options only
 * where the WebView reports the feature as supported. Each method first lets a PatchProxy patch
 * supply its result.
 */
package com.oplus.pay.safe.ui;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.AppContext;

import java.util.HashMap;
import java.util.Map;

import webcompat.CheckSafeTask;
import webcompat.WebSettingsHelper;

public class CaptchaUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Builds a new map on every call and resolves each string through the global application
     * context at that moment, so the texts follow its current locale. It fills 37 keys.
     */
    public static Map<String, String> getCaptchaTexts() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 10189, new Class[0], Map.class);
        if (proxy.isSupported) {
            return (Map) proxy.result;
        }
        Map<String, String> map = new HashMap<>(38);
        map.put("title", AppContext.getGlobalContext().getString(R.string.pay_safe_captcha_title));
        map.put("cancel_text", AppContext.getGlobalContext().getString(R.string.pay_safe_cancel_text));
        map.put("fail_too_much", AppContext.getGlobalContext().getString(R.string.pay_safe_fail_too_much_later_try));
        map.put("load_fail", AppContext.getGlobalContext().getString(R.string.pay_safe_load_fail_later_try));
        map.put("load_too_much", AppContext.getGlobalContext().getString(R.string.pay_safe_load_too_much_later_try));
        map.put("two_step_load_too_much", AppContext.getGlobalContext().getString(R.string.pay_safe_two_step_load_too_much));
        map.put("loading", AppContext.getGlobalContext().getString(R.string.pay_safe_loading));
        // img_loading reuses the same resource as loading, so both keys show the same text.
        map.put("img_loading", AppContext.getGlobalContext().getString(R.string.pay_safe_loading));
        map.put("pass_by_server", AppContext.getGlobalContext().getString(R.string.pay_safe_pass_by_server));
        map.put("reload_captcha", AppContext.getGlobalContext().getString(R.string.pay_safe_reload_captcha));
        map.put("smart_checking", AppContext.getGlobalContext().getString(R.string.pay_safe_smart_checking));
        map.put("verify", AppContext.getGlobalContext().getString(R.string.pay_safe_verify));
        map.put("verify_fail", AppContext.getGlobalContext().getString(R.string.pay_safe_verify_fail_later_try));
        map.put("verify_success", AppContext.getGlobalContext().getString(R.string.pay_safe_verify_success));
        map.put("verifying", AppContext.getGlobalContext().getString(R.string.pay_safe_verifying_str));
        map.put("init_inform", AppContext.getGlobalContext().getString(R.string.pay_safe_init_inform));
        map.put("slide_inform", AppContext.getGlobalContext().getString(R.string.pay_safe_slide_inform));
        map.put("rotate_inform", AppContext.getGlobalContext().getString(R.string.pay_safe_rotate_inform));
        map.put("jigsaw_init_inform", AppContext.getGlobalContext().getString(R.string.pay_safe_jigsaw_init_inform));
        map.put("jigsaw_verify_success", AppContext.getGlobalContext().getString(R.string.pay_safe_jigsaw_verify_success));
        map.put("jigsaw_verify_fail", AppContext.getGlobalContext().getString(R.string.pay_safe_jigsaw_verify_fail));
        map.put("jigsaw_try_too_much", AppContext.getGlobalContext().getString(R.string.pay_safe_jigsaw_try_too_much));
        map.put("jigsaw_fail_inform", AppContext.getGlobalContext().getString(R.string.pay_safe_jigsaw_fail_inform));
        map.put("scratch_init_inform", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_init_inform));
        map.put("scratch_verify_success", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_verify_success));
        map.put("scratch_verify_fail", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_verify_fail));
        map.put("scratch_try_too_much", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_try_too_much));
        map.put("scratch_total_cost", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_total_cost));
        map.put("scratch_seconds", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_seconds));
        map.put("scratch_show", AppContext.getGlobalContext().getString(R.string.pay_safe_scratch_show));
        map.put("hint_msg", AppContext.getGlobalContext().getString(R.string.pay_safe_hint_msg));
        map.put("hint_order_msg", AppContext.getGlobalContext().getString(R.string.pay_safe_hint_order_msg));
        map.put("hint_msg2", AppContext.getGlobalContext().getString(R.string.pay_safe_hint_msg2));
        map.put("hint_reclick", AppContext.getGlobalContext().getString(R.string.pay_safe_hint_reclick));
        map.put("hint_fail", AppContext.getGlobalContext().getString(R.string.pay_safe_hint_fail));
        map.put("hit_too_little", AppContext.getGlobalContext().getString(R.string.pay_safe_hit_too_little));
        map.put("verify_fail_click_again", AppContext.getGlobalContext().getString(R.string.pay_safe_verify_fail_click_again));
        return map;
    }

    /**
     * For example, uiMode 0x21 (normal type, night yes) masks to 0x20 and gives true. 0x11 (night
     * no) masks to 0x10 and 0x01 (night undefined) masks to 0x00, and both give false.
     */
    public static boolean isDarkMode(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, (Object) null, changeQuickRedirect, true, 10187, new Class[]{Context.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // night-mode bits of uiMode set to "night yes"
        if ((context.getResources().getConfiguration().uiMode & 48) == 32) {
            return true;
        }
        return false;
    }

    public static void applyDarkMode(WebSettings webSettings, Context context, WebView webView) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{webSettings, context, webView}, (Object) null, changeQuickRedirect, true, 10188, new Class[]{WebSettings.class, Context.class, WebView.class}, Void.TYPE);
        if (proxy.isSupported) {
            return;
        }
        // The user agent is read before any change. In dark mode the suffix is appended with no
        // separator, so a second call on the same settings appends it again.
        String userAgentString = webSettings.getUserAgentString();
        if (isDarkMode(context)) {
            webSettings.setUserAgentString(userAgentString + "dark_mode");
            // Force dark is set only if the WebView supports it. The darkening strategy is set
            // before it only when that feature is supported too. WebViews without force dark get
            // only the user agent marker and the page attribute.
            if (CheckSafeTask.isFeatureSupported("FORCE_DARK")) {
                if (CheckSafeTask.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                    WebSettingsHelper.setForceDarkStrategy(webSettings, 1);
                }
                WebSettingsHelper.setForceDark(webSettings, 2);
            }
            // Marks the root element of the loaded document with a dark color-mode attribute so
            // page styles can switch theme; no result callback is passed.
            webView.evaluateJavascript("document.documentElement.setAttribute('data-color-mode', 'dark');", null);
        } else if (CheckSafeTask.isFeatureSupported("FORCE_DARK")) {
            WebSettingsHelper.setForceDark(webSettings, 0);
        }
    }
}
