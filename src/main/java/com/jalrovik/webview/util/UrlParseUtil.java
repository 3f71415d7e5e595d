/*
 * Parses a page url into one shared key-to-value map, then answers each container flag from that
 * map. parseUrl must run first for each url: it clears the previous url's flags, and the getters
 * and JSBackControlParams setters read whatever it left. Because INSTANCE is one shared object,
 * two pages parsing in turn overwrite each other's flags.
 */
package com.jalrovik.webview.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jalrovik.webview.bridgeevent.JSBackControlParams;

import java.util.HashMap;
import java.util.Map;

/** The page flags of a url with a '#' route, read from the query after the route, as the containers read them without one. */
public class UrlParseUtil {
    public static final UrlParseUtil INSTANCE = new UrlParseUtil();
    private final Map<String, String> params = new HashMap<>();

    public void parseUrl(String url) {
        params.clear();
        if (TextUtils.isEmpty(url)) return;
        // Every '#'-separated part with a query adds its pairs, and a later part overrides an
        // earlier key, so for a/p?x=1#/r?x=2 x reads 2.
        for (String part : url.split("#")) {
            int q = part.indexOf('?');
            if (q < 0) continue;
            // Only the query text from '?' on is kept and parsed as a Uri, which decodes the
            // values.
            Uri uri = Uri.parse("x://y/" + part.substring(q));
            for (String key : uri.getQueryParameterNames()) params.put(key, uri.getQueryParameter(key));
        }
    }

    private boolean isTrue(String key) { return "true".equalsIgnoreCase(params.get(key)); }
    private boolean notFalse(String key) { return !"false".equalsIgnoreCase(params.get(key)); }

    public boolean initStatusbar() { return isTrue("isTranslucentBar"); }
    public boolean initStatusbarBlack() { return isTrue("isStatusBarBlack"); }
    public boolean isMenuHomeFinish() { return !"goback".equals(params.get("")); }
    public boolean rightButtonEnable() { return isTrue("right_button_enable"); }
    public boolean useCenterTitle() { return isTrue("use_center_title"); }
    public boolean initShowOnKeyguard() { return isTrue("showOnKeyguard"); }
    public boolean initBarFadeIn() { return isTrue("barFadeIn"); }
    /**
     * Any value but 'false' hides the bar, e.g. isHideBar=1; an absent or empty value keeps it.
     */
    public boolean isHideBar() { return !TextUtils.isEmpty(params.get("isHideBar")) && notFalse("isHideBar"); }
    public boolean initBigTextSize() { return isTrue("isbigfont"); }
    public boolean initTranslucentBg() { return isTrue("isTranslucentBg"); }
    public boolean initIgnoreDark() { return isTrue("ignoreDark"); }

    public void forbinScreenShot(Activity activity) {
        if (isTrue("forbin_screen_shot")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void initInterruptBackPress(JSBackControlParams p) { p.setInterceptBackKey(isTrue("interruptbackkey")); }
    /**
     * Absent means intercept; when present, it intercepts only for 'true'.
     */
    public void isInterceptBack(JSBackControlParams p) { p.setInterceptBack(TextUtils.isEmpty(params.get("intercept_back")) || isTrue("intercept_back")); }
    /**
     * canGoBack, like onlyForegroundLoad below, stays true unless the url says 'false'.
     */
    public void canGoBack(JSBackControlParams p) { p.setCanGoBack(notFalse("canGoBack")); }
    public void onlyForegroundLoad(JSBackControlParams p) { p.setOnlyForegroundLoad(notFalse("onlyForegroundLoad")); }
    public void isNeedBackRefresh(JSBackControlParams p) { p.setOnBackRefresh(isTrue("onBackRefresh")); }
}
