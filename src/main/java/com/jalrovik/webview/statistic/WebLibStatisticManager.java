/*
 * Reports WebView page events and JS-API events to StatisticHelper. Each report is a category
 * code, an event id and a map of string values. Every public method builds a fresh map holding
 * only its own keys, then passes it through statistic. CATEGORY_APP covers page load, back, CDN
 * degrade, license, missing JS-API and JS-API authentication events. CATEGORY_TECH covers JS-API
 * calls, failures and results. getCommonInfo assembles app and device fields from the library
 * config and device utilities.
 */
package com.jalrovik.webview.statistic;

import android.text.TextUtils;

import com.jalrovik.jsbridge.statistic.StatisticHelper;
import com.jalrovik.jsbridge.utils.MimeTypeUtils;
import com.jalrovik.webview.common.JalroVikWebLib;
import com.jalrovik.webview.common.JalroVikWebLibConfig;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.Sha256Util;

import h5.DeviceIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * WebLib里用于统计的类
 */
public class WebLibStatisticManager { // cut: extends StatManager (the stat SDK is out, README); it calls none of its members

    /**
     * 分类-技术.
     */
    public static final String CATEGORY_TECH = "100111";

    /**
     * Category used by the page lifecycle, CDN, license, missing-method and authentication-failure
     * reports.
     */
    public static final String CATEGORY_APP = "901000";


    /**
     * Page lifecycle event ids. The methods below send all of them under CATEGORY_APP.
     */
    public static final String EVENT_WEBVIEW_LOAD = "7602";
    public static final String EVENT_WEBVIEW_LOAD_FINISH = "7603";
    public static final String EVENT_WEBVIEW_LOAD_FAILED = "7604";
    public static final String EVENT_WEBVIEW_LOAD_DURATION = "7605";
    public static final String EVENT_WEBVIEW_BACK = "7606";

    public static final String EVENT_CDN_DEGRADE = "t7101";

    /**
     * These ids, unlike the others, are not final. Each method reads the value current at the
     * moment it reports.
     */
    public static String EVENT_JSAPI_METHOD_NO_EXISTENT = "t8201";
    public static String EVENT_JSAPI_METHOD_CALL_FAIL = "t8202";
    public static String EVENT_JSAPI_AUTHENTICATION_FAIL = "t8203";
    public static String EVENT_JSAPI_METHOD_CALL = "t8204";
    public static String EVENT_JSAPI_METHOD_RESULT = "t8205";

    public static final String EVENT_FACE_LICENSE_INVALIDATE = "t8301";


    /**
     * Keys of the reported maps. K_STATUS, K_DURATION and K_ERROR_CODE are not final either.
     */
    public static String K_STATUS = "status";
    public static final String K_WEB_URL = "webUrl";
    public static String K_DURATION = "duration";
    public static final String K_MIME_TYPE = "mimeType";

    public static String K_ERROR_CODE = "errorCode";
    public static final String K_HTML_URL = "htmlUrl";

    public static final String K_PAGE_FINISHED = "pageFinished";

    public static final String K_CONTAINER_READY = "containerReady";

    public static final String K_CDN = "cdn";
    public static final String K_SOURCE = "source";

    // jsApi相关的key

    public static final String K_JSAPI_URL = "url";
    public static final String K_JSAPI_NAME = "jsAPIName";
    public static final String K_JSAPI_PARAM = "jsAPIParam";
    public static final String K_JSAPI_RESULT = "jsAPIResult";
    public static final String K_JSAPI_EXCEPTION = "exception";

    /**
     * Holds the same key string as K_JSAPI_EXCEPTION.
     */
    public static final String K_EXCEPTION = "exception";

    /**
     * Collects package name, version code, device identifiers, the SHA-256 of the MAC address, the
     * channel and a fixed sysid value. isLogin is "true" only when the configured token is
     * non-empty. In that case the token itself is also added under gc30; an empty or null token
     * gives "false" and no gc30 entry.
     */
    private Map<String, String> getCommonInfo() {
        JalroVikWebLibConfig config = JalroVikWebLib.getInstance().getConfig();

        Map<String, String> common = new HashMap<>();
        common.put("reqpkg", AppContextUtil.getPackageName(AppContextUtil.getAppContext()));
        String token = config.getToken();
        common.put("isLogin", String.valueOf(!TextUtils.isEmpty(token)));
        common.put("vCode", String.valueOf(AppContextUtil.getVersionCode(AppContextUtil.getAppContext())));
        common.put("uuid", DeviceIdentity.getUuid());
        common.put("oaid", DeviceIdentity.getOaid());
        common.put("mac", Sha256Util.sha256(DeviceUtil.getMacAddress(AppContextUtil.getAppContext())));
        common.put("chan", config.getChannel());
        common.put("sysid", "20175");
        if (!TextUtils.isEmpty(token)) {
            common.put("gc30", token);
        }
        return common;
    }

    /**
     * Single path for every event in this class. The fourth argument is always true, and what it
     * means is decided by StatisticHelper.
     */
    private void statistic(String code, String eventId, Map<String, String> kv) {
        StatisticHelper.getInstance().statistic(code, eventId, kv, true);
    }

    /**
     * license授权失效
     */
    public void onFaceLicenseInvalidate() {
        // Sent with an empty map, so only the category and event id identify the report.
        statistic(CATEGORY_APP, EVENT_FACE_LICENSE_INVALIDATE, new HashMap<String, String>());
    }

    /**
     * 方法鉴权失败
     * @param url
     * @param jsAPIName
     * @param jsAPIParam
     */
    public void onJSAPIAuthenticationFail(String url, String jsAPIName, String jsAPIParam) {
        // jsAPIParam is accepted but not put into the map. Only the URL and the method name are
        // reported.
        Map<String, String> map = new HashMap<>();
        map.put(K_JSAPI_URL, url);
        map.put(K_JSAPI_NAME, jsAPIName);
        statistic(CATEGORY_APP, EVENT_JSAPI_AUTHENTICATION_FAIL, map);
    }

    /**
     * jsAPI调用统计
     * @param url
     * @param jsAPIName jsAPI的名字
     * @param jsAPIParam jsAPI的参数
     */
    public void onJSAPIMethodCall(String url, String jsAPIName, String jsAPIParam) {
        // Reported under CATEGORY_TECH. As with authentication failures, jsAPIParam is not
        // included in the map.
        Map<String, String> map = new HashMap<>();
        map.put(K_JSAPI_URL, url);
        map.put(K_JSAPI_NAME, jsAPIName);
        statistic(CATEGORY_TECH, EVENT_JSAPI_METHOD_CALL, map);
    }

    /**
     * jsAPI调用失败的统计
     * @param url
     * @param jsAPIName jsAPI名字
     */
    public void onJSAPIMethodCallFail(String url, String jsAPIName, String jsAPIParam, String exception) {
        // The exception text goes under the shared "exception" key. jsAPIParam is not included.
        Map<String, String> map = new HashMap<>();
        map.put(K_JSAPI_URL, url);
        map.put(K_JSAPI_NAME, jsAPIName);
        map.put(K_JSAPI_EXCEPTION, exception);
        statistic(CATEGORY_TECH, EVENT_JSAPI_METHOD_CALL_FAIL, map);
    }

    /**
     * jsAPI不存在
     * @param url
     * @param jsAPIName
     */
    public void onJSAPIMethodNoExit(String url, String jsAPIName) {
        // 调用的js方法不存在
        Map<String, String> map = new HashMap<>();
        map.put(K_JSAPI_URL, url);
        map.put(K_JSAPI_NAME, jsAPIName);
        statistic(CATEGORY_APP, EVENT_JSAPI_METHOD_NO_EXISTENT, map);
    }

    /**
     * jsAPI方法调用结果统计
     * @param url
     * @param jsAPIName
     * @param jsAPIParam
     * @param jsAPIResult
     */
    public void onJSAPIMethodResult(String url, String jsAPIName, String jsAPIParam, String jsAPIResult) {
        // 调用的js方法返回结果
        Map<String, String> map = new HashMap<>();
        // Neither jsAPIParam nor jsAPIResult is put into the map. Only the URL and the method name
        // are sent.
        map.put(K_JSAPI_URL, url);
        map.put(K_JSAPI_NAME, jsAPIName);
        statistic(CATEGORY_TECH, EVENT_JSAPI_METHOD_RESULT, map);
    }

    /**
     * CDN降级
     * @param cdn
     * @param source
     * @param exception
     */
    public void onStatCdnDegrade(String cdn, String source, String exception) {
        // The exception text is stored under the same key string as the JS-API exception.
        Map<String, String> map = new HashMap<>();
        map.put(K_CDN, cdn);
        map.put(K_SOURCE, source);
        map.put(K_EXCEPTION, exception);

        statistic(CATEGORY_APP, EVENT_CDN_DEGRADE, map);
    }

    public void onStatWebViewBack(String webUrl, boolean pageFinished, long duration) {
        // The three-argument form always reports containerReady as true.
        onStatWebViewBack(webUrl, pageFinished, duration, true);
    }

    /**
     * 点击back键
     * @param webUrl
     * @param pageFinished 是否加载完成
     * @param duration 加载耗时
     * @param containerReady
     */
    public void onStatWebViewBack(String webUrl, boolean pageFinished, long duration, boolean containerReady) {
        // Values are converted with String.valueOf. For example, pageFinished false and a duration
        // of 1500 are sent as "false" and "1500".
        Map<String, String> map = new HashMap<>();
        map.put(K_WEB_URL, webUrl);
        map.put(K_PAGE_FINISHED, String.valueOf(pageFinished));
        map.put(K_DURATION, String.valueOf(duration));
        map.put(K_CONTAINER_READY, String.valueOf(containerReady));
        statistic(CATEGORY_APP, EVENT_WEBVIEW_BACK, map);
    }

    public void onStatWebViewLoad(String status, String webUrl) {
        Map<String, String> map = new HashMap<>();
        map.put(K_STATUS, status);
        map.put(K_WEB_URL, webUrl);
        statistic(CATEGORY_APP, EVENT_WEBVIEW_LOAD, map);
    }

    /**
     * The duration is sent as given. This method applies no unit conversion or range check.
     */
    public void onStatWebViewLoadDuration(long duration, String webUrl) {
        Map<String, String> map = new HashMap<>();
        map.put(K_DURATION, String.valueOf(duration));
        map.put(K_WEB_URL, webUrl);
        statistic(CATEGORY_APP, EVENT_WEBVIEW_LOAD_DURATION, map);
    }

    /**
     * 加载失败统计
     * @param webUrl
     * @param errorCode errorCode
     * @param htmlUrl html路由，与webUrl相同时mimeType记为html
     */
    public void onStatWebViewLoadFailed(String webUrl, int errorCode, String htmlUrl) {
        Map<String, String> map = new HashMap<>();
        map.put(K_WEB_URL, webUrl);
        map.put(K_ERROR_CODE, String.valueOf(errorCode));
        // TextUtils.equals also treats two nulls as equal. When webUrl matches htmlUrl, the
        // failing resource is the page itself and is labeled "html". Otherwise the label is
        // whatever MimeTypeUtils.getSuffix derives from webUrl.
        if (TextUtils.equals(webUrl, htmlUrl)) {
            map.put(K_MIME_TYPE, "html");
        } else {
            map.put(K_MIME_TYPE, MimeTypeUtils.getSuffix(webUrl));
        }
        map.put(K_HTML_URL, htmlUrl);
        statistic(CATEGORY_APP, EVENT_WEBVIEW_LOAD_FAILED, map);
    }

    /**
     * Only the URL is reported. Timing is sent separately by onStatWebViewLoadDuration.
     */
    public void onStatWebViewLoadFinish(String webUrl) {
        Map<String, String> map = new HashMap<>();
        map.put(K_WEB_URL, webUrl);
        statistic(CATEGORY_APP, EVENT_WEBVIEW_LOAD_FINISH, map);
    }
}
