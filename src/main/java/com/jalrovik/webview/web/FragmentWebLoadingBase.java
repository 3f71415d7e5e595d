/*
 * Hosts a WebView in a Fragment that loads the URL from its arguments, reads behaviour flags from
 * that URL, and handles navigation, errors and back presses. onCreateView calls init, which runs
 * initView, setViews, setListener and initData in that order. initView builds the
 * TimeoutCheckWebView and its bridge objects, and initData configures and loads it. Page events
 * come back through the WebViewDelegate methods (customPageStart, customShouldOverrideUrlLoading,
 * customPageFinished and the error callbacks), since this fragment is passed to
 * WalletWebViewClient. Those methods share mHtmlUrl, normalLoading, the start-time map and
 * jsBackControlParams, and all JavaScript goes through runJSMethod.
 */
package com.jalrovik.webview.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrovik.jsbridge.FragmentWebManager;
import com.jalrovik.jsbridge.utils.PackageUtils;
import com.jalrovik.webview.bridgeevent.JSBackControlParams;
import com.jalrovik.webview.cdn.CdnDegradeManager;
import com.jalrovik.webview.common.JalroVikWebLib;
import com.jalrovik.webview.intercept.CacheWebViewClient;
import com.jalrovik.webview.intercept.JsBridgeEventListener;
import com.jalrovik.webview.intercept.JsBridgeWebChromeClient;
import com.jalrovik.webview.intercept.WebViewListenerHub;
import com.jalrovik.webview.statistic.WebLibStatisticManager;
import com.jalrovik.webview.util.JsFamily;
import com.jalrovik.webview.util.NetInfoHelper;
import com.jalrovik.webview.util.NewPageTask;
import com.jalrovik.webview.util.TmpRouter;
import com.jalrovik.webview.util.UrlParseUtil;
import com.jalrovik.webview.util.WebViewUploadFileHelper;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.DeviceStateUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.NetworkUtil;
import com.oplus.pay.R;

import prefs.SharedPrefsHelper;

import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the TimeoutCheckWebView listener interfaces and WalletWebViewClient.WebViewDelegate
 * so the view and the client can call back into this fragment for URL changes, resource types,
 * init timing and page events.
 */
public class FragmentWebLoadingBase extends Fragment implements TimeoutCheckWebView.DynamicUrlListener,
        TimeoutCheckWebView.LoadResTypeListener, TimeoutCheckWebView.WebInitFinishListener, WalletWebViewClient.WebViewDelegate {
    /**
     * Query keys read from the page URL by the init* and flag-parsing methods below; each value is
     * compared as a string, so an absent key counts as its default.
     */
    private static final String KEY_CAN_GO_BACK = "canGoBack";
    private static final String KEY_INTERCEPT_BACK = "intercept_back";
    private static final String KEY_RETURN_TO_WALLET_INDEX = "returnToWalletIndex";
    public static final String KEY_RETURN_TO_WALLET_TAB = "returnToWalletTab";
    /**
     * Preference key for the suffix list that parseOpenBrowserFileSuffixList reads, with
     * DEFAULT_WEB_OPEN_BROWSER_FILE_SUFFIX_PATTERN passed as the fallback value.
     */
    private static final String KEY_WEB_OPEN_BROWSER_FILE_SUFFIX_PATTERN = "common_k_w_o_b_f_s_p_0515";
    /**
     * Inner error-page URLs; handlePay shows the native error view when a navigation URL equals
     * one of them exactly.
     */
    public static final String WALLET_SCHEMA_INNER = "wallet://fintech/web/errorpage";
    public static final String FINANCE_SCHEMA_INNER = "jalrovik://finance/web/errorpage";
    public static final String TAG = "FragmentWebLoadingBase";
    /**
     * Argument key for a fixed title; when that title is present, onReceivedTitle never replaces
     * the activity title with the page's own title.
     */
    public static String WEB_VIEW_DEFAULT_TITLE = "title";
    /**
     * Suffixes joined by the literal "$|$"; splitting this default yields ".apk" and ".pdf".
     */
    private static final String DEFAULT_WEB_OPEN_BROWSER_FILE_SUFFIX_PATTERN = ".apk$|$.pdf";
    public static String WEB_VIEW_INIT_URL = "url";
    private static final String KEY_INTERUPT_BACK_KEY = "interruptbackkey";
    private static final String KEY_IS_BIGFONT_KEY = "isbigfont";
    private static final String KEY_IS_TRANSLUCENTBG = "isTranslucentBg";
    private static final String KEY_IGNORE_DARK = "ignoreDark";
    private static final String KEY_ON_BACK_REFRESH = "onBackRefresh";
    /**
     * Plain substring test in customReceivedError: a failing URL that contains it shows the error
     * page even when it is not the main URL.
     */
    private static final String KEY_IFRAME_URL = "iFrameFlag";
    private static final int SCROLL_THRESHOLD = 300;
    /**
     * Argument key for a Serializable WalletWebViewClient.WebViewDelegate, which
     * setMelvoMexViewClient hands to the client along with this fragment.
     */
    public static final String KEY_DELEGATE = "KEY_DELEGATE";
    /**
     * Filled by onStartLoadResType; for type "x" it yields javascript:window.finType='x'.
     */
    public static final String WEB_LOAD_TYPE = "javascript:window.finType='%s'";
    protected WalletWebViewClient mWebClient;
    protected ViewGroup mRoot;
    /**
     * Current main URL, overwritten by requestUrl, customPageStart, onUrlChanged and setUrl; the
     * error callbacks compare failing URLs against it.
     */
    protected String mHtmlUrl;
    protected String mTitle;
    protected TimeoutCheckWebView mWebView;
    /**
     * Last page URL that does not start with an interceptUrls entry; getReferer returns it.
     */
    private String mReferer;
    /**
     * Bound to the looper of the thread that constructs the fragment; used for posting the
     * error-view swap and NewPageTask.
     */
    protected Handler mHandler = new Handler();
    /**
     * Set on the first finished page and never reset; reported to statistics on each back press.
     */
    private boolean isPageFinished = false;
    protected FragmentWebManager mFragmentWebManager;
    /**
     * Defaults to the shared hub instance; each use is null-checked, so a null delegate falls back
     * to handlePay alone.
     */
    private JsBridgeEventListener shouldOverrideUrlLoadingDelegate = WebViewListenerHub.INSTANCE;
    // 是否透明背景
    private boolean isTranslucentBg = false;
    private boolean ignoreDark = false;
    /**
     * Holds the back and navigation flags parsed from the URL; setJSBackControlParams can replace
     * the whole object.
     */
    protected JSBackControlParams jsBackControlParams = new JSBackControlParams();
    protected LinearLayout mContentView;
    protected View mEmptyView;
    private View mErrorView;
    private TextView mErrorOperate;
    private ImageView mErrorImage;
    private Button mSettingBtn;
    private View mErrorLayout;
    /**
     * Created in initView before getWebChromeClient runs, because the chrome client receives it in
     * its constructor.
     */
    public WebViewUploadFileHelper mWebViewUploadFileHelper;

    protected String mCountry;
    protected String mLanguage;
    protected JsFamily mJsFamily;
    /**
     * Set at the start of initView; onWebInitFinish reports the milliseconds elapsed since then.
     */
    private long startTime;
    private NewPageTask mNewPageTask;

    private View rootView;

    /**
     * URLs already swapped to their source once; reloadHtml refuses a second degrade of the same
     * URL.
     */
    private final List<String> mDegradedCdn = new ArrayList<>();

    /**
     * Page start times keyed by URL, added in customPageStart and removed in
     * statisticEndLoadAndDuration.
     */
    private final Map<String, Long> startLoadTimeMap = new HashMap<>();

    /**
     * Content height minus visible height, recomputed by onGetWebContentHeight on each content
     * change.
     */
    private int scrollHeight; //最大滚动值
    private boolean isOpenBgGradual = false; //是否打开背景色渐变
    /**
     * Cleared in onPause and set in onResume; while it is false, handlePay does not route URLs.
     */
    private boolean isForeground = true;

    /**
     * Together with lastJsMethod, lets runJSMethod drop an identical script sent within 200 ms.
     */
    private long mCurTimestamp;
    private String lastJsMethod;

    /**
     * True from customPageStart until showError; customPageFinished hides the error view only
     * while it is true.
     */
    private boolean normalLoading;

    public static FragmentWebLoadingBase newInstance() {
        return new FragmentWebLoadingBase();
    }

    /**
     * Same as newInstance() but stores the JsFamily before the fragment is attached.
     */
    public static FragmentWebLoadingBase newInstance(JsFamily jsFamily) {
        FragmentWebLoadingBase fragement = new FragmentWebLoadingBase();
        fragement.setJsFamily(jsFamily);
        return fragement;
    }

    /**
     * Also serves the WebViewDelegate; returns null after onDestroy.
     */
    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The manager is created here, so it exists before onCreateView uses it in initView and before
     * onDestroy calls onHostDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFragmentWebManager = new FragmentWebManager(context);
        mFragmentWebManager.onHostResume(getActivity());
    }

    /**
     * Without a '#', reads isbigfont from the query, so "?isbigfont=TRUE" gives true. With a '#',
     * it asks UrlParseUtil, which relies on initUrlParams having already called parseUrl on the
     * same URL; initData keeps that order.
     */
    protected boolean initBigTextSize(String url) {
        boolean isBigTextSize = false;
        try {
            if (!TextUtils.isEmpty(url) && !url.contains("#")) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                String isBigFont = sanitizer.getValue(KEY_IS_BIGFONT_KEY);
                isBigTextSize = "true".equalsIgnoreCase(isBigFont);
            }
        } catch (Exception e) {
            Log.e("FragmentWebLoadingBase", e.getLocalizedMessage());
        }

        if (!TextUtils.isEmpty(url) && url.contains("#")) {
            UrlParseUtil urlParser = UrlParseUtil.INSTANCE;
            isBigTextSize = urlParser.initBigTextSize();
        }

        return isBigTextSize;
    }

    /**
     * Views are found and built before subclasses' setViews, listeners need mWebView from
     * initView, and initData loads the page last.
     */
    protected void init(View view) {
        initView(view);
        setViews();
        setListener();
        initData();
    }

    @SuppressLint("JavascriptInterface")
    protected void initView(View view) {
        startTime = System.currentTimeMillis();
        mContentView = view.findViewById(R.id.wv_container);
        mRoot = view.findViewById(R.id.root);
        mWebView = mContentView.findViewById(R.id.fragement_webview_id);
        // The WebView and all of its setup below (listeners, bridge, chrome client, download
        // handling) are created only when the layout has no view with this id.
        if (mWebView == null) {
            try {
                mWebView = new TimeoutCheckWebView(getActivity());
            } catch (Exception e) {
                Log.w(TAG, "initView:WebViewPool.INSTANCE.getWebView(getActivity()):exception:" + e);
                mWebView = new TimeoutCheckWebView(getActivity());
            }
            mWebView.setDynamicUrlListener(this);
            mWebView.setLoadFinishListener(this);

            // Ties the bridge manager to this particular WebView instance by its hash code.
            mFragmentWebManager.setHashCode(mWebView.hashCode());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(layoutParams);
            // Gives the created view the same id the layout lookup above uses.
            mWebView.setId(R.id.fragement_webview_id);
            mContentView.addView(mWebView);
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mWebView.setFadingEdgeLength(0);
            mWebView.setVerticalScrollBarEnabled(false);

            mWebViewUploadFileHelper = new WebViewUploadFileHelper(getActivity());
            // getWebChromeClient may be overridden, but the cast requires any override to return a
            // JsBridgeWebChromeClient.
            jsBridgeWebChromeClient = (JsBridgeWebChromeClient) getWebChromeClient();
            mWebView.setWebChromeClient(jsBridgeWebChromeClient);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page contents follows the library's dev-mode flag.
                WebView.setWebContentsDebuggingEnabled(JalroVikWebLib.getInstance().getConfig().isDevMode());
            }
            // Exposes the bridge object to page scripts under the name RainbowBridgeEx.
            mWebView.addJavascriptInterface(new JsCallJavascriptInterface(mFragmentWebManager, this), "RainbowBridgeEx");
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the WebView's default long-press
                    // handling runs only when the device state allows long presses.
                    return !DeviceStateUtil.isLongPressEnabled();
                }
            });
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                    // Downloads are handed to any app that can view the URL; when none exists, the
                    // exception is printed and the download is dropped.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Holds the WebView weakly, so the manager's callback does not keep a destroyed view
            // reachable.
            mFragmentWebManager.setCallJsCallback(new WeakJsCallback(mWebView));
        }
    }

    /**
     * data初始化，需要注意的是子类需要先调用super.initData(),
     * 最好在最后调用supter.initData(),源码有一些初始化顺序上的依赖。
     * 如果里面有需要用到的view，需要子类先setView;
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initData() {
        // Reads the URL with an empty-string default; the title may stay null.
        if (getArguments() != null) {
            mHtmlUrl = getArguments().getString(WEB_VIEW_INIT_URL, "");
            mTitle = getArguments().getString(WEB_VIEW_DEFAULT_TITLE);
        }
        // Without preload and with an empty URL, nothing is configured and the host activity is
        // finished.
        if (isNeedPreLoad() || !TextUtils.isEmpty(mHtmlUrl)) {
            setHasOptionsMenu(true);
            // Must come before adaptNightTheme and setMelvoMexViewClient, because it sets
            // ignoreDark and isTranslucentBg, which they read.
            initUrlParams(mHtmlUrl);
            mWebView.adaptNightTheme(ignoreDark);
            WebSettings webSettings = getCommonWebSettings(mWebView);
            webSettings.setUserAgentString(getUserAgent(webSettings));
            Log.d("TAG", "ua=" + webSettings.getUserAgentString());
            boolean isBigTextSize = initBigTextSize(mHtmlUrl);
            // Text zoom is pinned to 100 unless the big-font flag is on and the locale tag is
            // zh-CN; for example, isbigfont=true with en-US still gets 100.
            if (!isBigTextSize || !"zh-CN".equalsIgnoreCase(DeviceUtil.getLocaleTag(AppContextUtil.getAppContext()))) {
                webSettings.setTextZoom(100);
            }
            setMelvoMexViewClient();
            mCountry = Locale.getDefault().getCountry();
            mLanguage = DeviceUtil.getSystemLanguage() + "/" + DeviceUtil.getLocaleTag(AppContextUtil.getAppContext());
            requestUrl(mHtmlUrl, this.hashCode());
            // Runs once per initData, and each call appends to openBrowserFileSuffixList.
            parseOpenBrowserFileSuffixList();
            // detectPortalWifi has an empty body in this class, so this branch does nothing unless
            // a subclass overrides it.
            if (com.jalrovik.webview.util.URLUtil.needNativeProxy(getUrl()) && AppContextUtil.needsPortalDetection()) {
                detectPortalWifi();
            }
            // onReceivedTitle compares page titles against this string to avoid showing it as the
            // activity title.
            pageNotOpen = getString(R.string.page_not_open);
        } else {
            Log.e(TAG, "url is empty or null.");
            onFinish();
        }
    }

    /**
     * The delegate from the arguments may be null. With a translucent background, the theme is
     * applied without a background and the WebView is made transparent.
     */
    private void setMelvoMexViewClient() {
        WalletWebViewClient.WebViewDelegate webViewDelegate = null;
        if (getArguments() != null) {
            webViewDelegate = (WalletWebViewClient.WebViewDelegate) getArguments().getSerializable(KEY_DELEGATE);
        }
        mWebClient = new WalletWebViewClient(this, webViewDelegate);
        mWebClient.setLoadResTypeListener(this);
        if (isTranslucentBg) {
            setMelvoMexClient(mWebView, mWebClient, false);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            setMelvoMexClient(mWebView, mWebClient);
        }
    }

    protected boolean isNeedPreLoad() {
        return false;
    }

    //替换开关是否打开
    private boolean canChangeRefer(String url) {
        //若在不需要替换refer的列表中则false，否则true
        for (String interceptUrl : interceptUrls) {
            // Prefix match against interceptUrls: a URL starting with any entry returns false, and
            // customPageStart then keeps the previous referer.
            if (url.startsWith(interceptUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets interceptBackKey only when interruptbackkey equals "true", ignoring case; an absent key
     * gives false.
     */
    protected void initInterruptBackPress(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                String interruptbackKey = sanitizer.getValue(KEY_INTERUPT_BACK_KEY);
                boolean value = "true".equalsIgnoreCase(interruptbackKey);
                jsBackControlParams.setInterceptBackKey(value);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * An absent or non-"true" value sets isTranslucentBg to false, which overwrites any earlier
     * value.
     */
    protected void initTranslucentBg(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                String interruptbackKey = sanitizer.getValue(KEY_IS_TRANSLUCENTBG);
                isTranslucentBg = "true".equalsIgnoreCase(interruptbackKey);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * The raw substring check only gates parsing. Boolean.parseBoolean ignores case and maps null
     * to false, so "ignoreDark=TRUE" gives true.
     */
    private void initIgnoreDark(String url) {
        if (!TextUtils.isEmpty(url) && url.contains(KEY_IGNORE_DARK)) {
            try {
                boolean value = Boolean.parseBoolean(Uri.parse(url).getQueryParameter(KEY_IGNORE_DARK));
                ignoreDark = value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the decoded query first. If that is false, it also accepts the raw or percent-encoded
     * text "returnToWalletIndex=true" anywhere in the URL, such as inside an encoded nested URL.
     * This runs for URLs with and without '#'.
     */
    private void initReturnToWalletIndex(String url) {
        if (!TextUtils.isEmpty(url) && url.contains(KEY_RETURN_TO_WALLET_INDEX)) {
            try {
                String queryParameter =  Uri.parse(url).getQueryParameter(KEY_RETURN_TO_WALLET_INDEX);
                boolean returnToWalletIndex = Boolean.parseBoolean(queryParameter);
                if (!returnToWalletIndex && (url.contains(Uri.encode(KEY_RETURN_TO_WALLET_INDEX + "=true")) || url.contains(KEY_RETURN_TO_WALLET_INDEX + "=true"))) {
                    returnToWalletIndex = true;
                }
                jsBackControlParams.setReturnToWalletIndex(returnToWalletIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the decoded query lacks the key, scans the raw URL text. When "returnToWalletTab=" is
     * absent, it switches to the encoded key and "%26" separator; for
     * "...%26returnToWalletTab%3Dhome%26b%3D1" this yields "home". If nothing is found, the empty
     * or null value is still passed to the setter.
     */
    private void initReturnToWalletTab(String url) {
        if (!TextUtils.isEmpty(url) && url.contains(KEY_RETURN_TO_WALLET_TAB)) {
            try {
                int index = -1;
                String returnToWalletTab = Uri.parse(url).getQueryParameter(KEY_RETURN_TO_WALLET_TAB);
                if (TextUtils.isEmpty(returnToWalletTab)) {
                    String key = KEY_RETURN_TO_WALLET_TAB + "=";
                    String separator = "&";
                    if (!url.contains(key)) {
                        key = Uri.encode(key);
                        separator = Uri.encode(separator);
                    }
                    index = url.indexOf(key);
                    if (index >= 0) {
                        returnToWalletTab = url.substring(index + key.length());
                        int end = returnToWalletTab.indexOf(separator);
                        if (end >= 0) {
                            returnToWalletTab = returnToWalletTab.substring(0, end);
                        }
                    }
                }
                jsBackControlParams.setReturnToWalletTabType(returnToWalletTab);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * URLs without '#' are read directly from their query, and URLs with '#' are parsed by
     * UrlParseUtil. The wallet index and tab flags are parsed in both cases.
     */
    private void initUrlParams(String url) {
        if (!TextUtils.isEmpty(url) && !url.contains("#")) {
            initInterruptBackPress(url);
            initTranslucentBg(url);
            initIgnoreDark(url);
            isInterceptBack(url);
            canGoBack(url);
            onlyForegroundLoad(url);
            isNeedBackRefresh(url);
        }
        if (!TextUtils.isEmpty(url) && url.contains("#")) {
            UrlParseUtil urlParser = UrlParseUtil.INSTANCE;
            urlParser.parseUrl(url);
            urlParser.initInterruptBackPress(jsBackControlParams);
            isTranslucentBg = urlParser.initTranslucentBg();
            ignoreDark = urlParser.initIgnoreDark();
            urlParser.isInterceptBack(jsBackControlParams);
            urlParser.canGoBack(jsBackControlParams);
            urlParser.onlyForegroundLoad(jsBackControlParams);
            urlParser.isNeedBackRefresh(jsBackControlParams);
        }
        initReturnToWalletIndex(url);
        initReturnToWalletTab(url);
    }

    /**
     * Only an onBackRefresh value of "true", ignoring case, enables refresh; openNewPage then
     * picks the other NewPageTask code.
     */
    private void isNeedBackRefresh(String url) {
        //解析url是否支持在点击返回时刷新页面
        try {
            Uri uri = Uri.parse(url);
            String onBackRefreshString = uri.getQueryParameter(KEY_ON_BACK_REFRESH);
            boolean onBackRefresh = "true".equalsIgnoreCase(onBackRefreshString);
            jsBackControlParams.setOnBackRefresh(onBackRefresh);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Default is true: only an explicit "false" lets handlePay report navigations as unhandled
     * while the fragment is in the background.
     */
    private void onlyForegroundLoad(String url) {
        try {
            Uri uri = Uri.parse(url);
            boolean bgRedirect = !"false".equalsIgnoreCase(uri.getQueryParameter("onlyForegroundLoad"));
            jsBackControlParams.setOnlyForegroundLoad(bgRedirect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An absent or empty intercept_back gives true; any other value must be exactly lowercase
     * "true", so "TRUE" gives false.
     */
    public void isInterceptBack(String url) {
        try {
            Uri uri = Uri.parse(url);
            String queryParameter = uri.getQueryParameter(KEY_INTERCEPT_BACK);
            boolean isInterceptBack = TextUtils.isEmpty(queryParameter) || "true".equals(queryParameter);
            jsBackControlParams.setInterceptBack(isInterceptBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value other than "false", ignoring case, keeps canGoBack true, including an absent key.
     */
    private void canGoBack(String url) {
        try {
            Uri uri = Uri.parse(url);
            boolean value = !"false".equalsIgnoreCase(uri.getQueryParameter(KEY_CAN_GO_BACK));
            jsBackControlParams.setCanGoBack(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onBackPressed(long) with a status time of 0.
     */
    public boolean onBackPressed() {
        return onBackPressed(0L);
    }

    /**
     * Records the back press first. It then goes back in history if intercepting is on and history
     * exists. Otherwise, with interceptBackKey set, the page's back handler decides. Returning
     * false leaves the press to the host.
     */
    public boolean onBackPressed(long statusTime) {
        WebLibStatisticManager statisticManager = new WebLibStatisticManager();
        statisticManager.onStatWebViewBack(mHtmlUrl, isPageFinished, statusTime);
        if (jsBackControlParams.isInterceptBack() && getWebView().canGoBack()) {
            Log.w(TAG, "webview can goback = " + getWebView().canGoBack());
            getWebView().goBack();
            return true;
        }
        if (jsBackControlParams.isInterceptBackKey()) {
            // After onFinish the method still continues to the network check and returns true.
            if (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
                onFinish();
            }
            if (!NetworkUtil.isNetworkAvailable(AppContextUtil.getAppContext())) {
                showError(getActivity());
            } else {
                // The script yields true only when window.back exists and runs without throwing;
                // any other result, such as null or "false", finishes the activity. Because
                // runJSMethod drops an identical script within 200 ms, a second press in that
                // window sends nothing and never calls back.
                runJSMethod("javascript:(function(){if(window.back){try{window.back();return true;}catch(e){return false;}}})()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        onResult((String) o);
                    }

                    public void onResult(String value) {
                        if (!TextUtils.equals(value, "true")) {
                            onFinish();
                        }
                    }
                });
            }
            return true;
        }

        return false;
    }

    /**
     * Called because initData turns on setHasOptionsMenu; a fixed title from the arguments is
     * applied here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null && isAdded()) {
            if (!TextUtils.isEmpty(mTitle)) {
                getActivity().setTitle(mTitle);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing once the fragment is detached, because getActivity is then null.
     */
    public void onFinish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * A plain substring test, so "target=_blank" anywhere in the URL, including the fragment,
     * counts.
     */
    protected boolean isOpenNewPage(String url) {
        return !TextUtils.isEmpty(url) && url.contains("target=_blank");
    }

    /**
     * Splits on '&' and then '='. For "a=1&b&c=2=3" the result is {a=1, c=2}: "b" is logged and
     * skipped, the part after a second '=' is dropped, and a repeated key keeps its last value.
     */
    public Map<String, String> doParseURLParam(String keysAndValues) {
        Map<String, String> result = new HashMap<String, String>();
        String[] items = keysAndValues.split("&");
        for (String item : items) {
            String[] keysAndValuesArray = item.split("=");
            if (keysAndValuesArray.length > 1) {
                result.put(keysAndValuesArray[0], keysAndValuesArray[1]);
            } else {
                Log.w(TAG, "array only one element");
            }
        }
        return result;
    }

    /**
     * Applies the theme with a background unless the three-argument call is used.
     */
    public void setMelvoMexClient(WebView webView, CacheWebViewClient nearMeWebViewClient) {
        setMelvoMexClient(webView, nearMeWebViewClient, true);
    }

    /**
     * A device-level setting can force hasBg to false; the theme is applied only when the host is
     * a WebviewLoadingActivity, and the client is set in every case.
     */
    public void setMelvoMexClient(WebView webView, CacheWebViewClient nearMeWebViewClient, boolean hasBg) {
        if (DeviceUtil.disablesWebBackground()) {
            hasBg = false;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof WebviewLoadingActivity) {
            ((WebviewLoadingActivity) activity).initTheme(webView, hasBg);
        }
        webView.setWebViewClient(nearMeWebViewClient);
    }

    public void detectPortalWifi() {
    }

    /**
     * Stops loading and removes the view from its parent before destroying it. The client's
     * delegate is released and both references are cleared so posted runnables and runJSMethod see
     * null. Finally, the manager created in onAttach is told the host is gone.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.setTag(null);
            mWebView.destroy();
            mWebView.setWebViewClient(null);
            if (mWebClient != null) {
                mWebClient.releaseDelegate();
            }
            mWebClient = null;
            mWebView = null;
        }
        mFragmentWebManager.onHostDestroy();
        super.onDestroy();
    }

    /**
     * Appends a bridge marker, the app's short name and version, and the SDK version to the
     * default agent; for an app mapped to "wallet" this becomes "<default> JSBridge/1
     * wallet/<version> JalrovikWebSDK/<sdk>".
     */
    protected String getUserAgent(WebSettings webSettings) {
        return webSettings.getUserAgentString() + " JSBridge/1 " + getNameForWeb(AppContextUtil.getAppContext()) + "/" + PackageUtils.getAppFormatVersion(AppContextUtil.getAppContext()) + " JalrovikWebSDK/" + getSDKVersionName();
    }

    /**
     * Known package names map to short tokens, and any other package name is returned unchanged.
     */
    public static String getNameForWeb(Context context) {
        String packageName = AppContextUtil.getPackageName(context);
        switch (packageName) {
            case "com.jalrovik.finance":
                return "finance";
            case "com.jalrovik.wallet":
            case "com.oppo.wallet":
                return "wallet";
            case "com.heytap.tas":
                return "tas";
        }
        return packageName;
    }

    private String getSDKVersionName() {
        return "3.0.2.3-pay";
    }

    /**
     * Static, so any WebView can share these settings. It turns JavaScript, DOM storage and
     * database on, disables zoom and file or content access, and removes three interface names.
     */
    public static WebSettings getCommonWebSettings(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDatabasePath(AppContextUtil.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode is set only on API 21 and later, where the setter exists.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //删除 jsInterface，系统漏洞
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Removal runs each time settings are applied, so a reused WebView is covered too.
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSavePassword(false);

        return webSettings;
    }

    /**
     * Checks whether any activity resolves an ACTION_VIEW intent for the alipays URI; a null
     * context gives false.
     */
    public static boolean isAliPayInstalled(Context context) {
        if (context == null) {
            return false;
        }
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        Intent aliPayIntent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        return aliPayIntent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Checks for the messaging app's package by name; a null context gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        if (context == null) {
            return false;
        } else {
            boolean result = AppContextUtil.isAppInstalled(context, "com.tencent.mm");
            return result;
        }
    }

    // 链接对应的内容类型为空，或是图片、视频、文本、音频、应用类型时返回true
    private boolean needProceed(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Guessed from the name's extension only, so "a/b.png" gives image/png and true, and a
        // name with no recognised extension gives null and also true.
        String contentType = URLConnection.guessContentTypeFromName(url);
        return TextUtils.isEmpty(contentType) || contentType.startsWith("image") || contentType.startsWith("video")
                || contentType.startsWith("text") || contentType.startsWith("audio") || contentType.startsWith("application");
    }

    /**
     * Guards runJSMethod, so only strings with the javascript: scheme prefix are evaluated.
     */
    protected boolean isJSMethod(String script) {
        return !TextUtils.isEmpty(script) && script.startsWith("javascript:");
    }

    /**
     * Fire-and-forget variant whose callback ignores the result.
     */
    public void runJSMethod(String script) {
        runJSMethod(script, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                onResult((String) o);
            }

            public void onResult(String value) {

            }
        });
    }

    /**
     * An identical script within 200 ms of the last one is dropped; for example, two calls 150 ms
     * apart run the script once. The timestamp and script are recorded before the prefix and
     * attachment checks, so a rejected call still suppresses an identical one right after. The
     * post moves evaluation onto the view's thread, and the inner null check covers a view
     * destroyed before it runs.
     */
    public void runJSMethod(final String script, final ValueCallback<String> resultCallback) {
        long curTs = System.currentTimeMillis();
        if (TextUtils.equals(script, lastJsMethod) && (curTs - mCurTimestamp) < 200) {
            return;
        }
        mCurTimestamp = curTs;
        lastJsMethod = script;
        if (isJSMethod(script) && isAdded()) {
            if (mWebView != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "run js method = " + script);
                        if (mWebView != null) {
                            mWebView.evaluateJavascript(script, resultCallback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the inflated view in rootView, which initErrorView needs later to find the stub.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, " onCreateView");
        rootView = inflater.inflate(getLayoutId(), container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Subclasses may supply another layout, but initView expects it to contain wv_container and
     * root.
     */
    protected int getLayoutId() {
        return R.layout.activity_ref_webview;
    }

    /**
     * Hook for subclasses, called after initView and before listeners are set.
     */
    protected void setViews() {
    }

    /**
     * Skipped when no WebView exists; content changes trigger a height measure and scrolling
     * drives the background gradient.
     */
    protected void setListener() {
        if (mWebView == null) {
            return;
        }

        mWebView.setOnContentChangeListener(new TimeoutCheckWebView.onContentChangeListener() {
            @Override
            public void onContentChange() {
                onGetWebContentHeight();
            }
        });
        mWebView.setOnScrollListener(new ScrollGradualListener());
    }

    /**
     * 检测WebView的Y高度是否发生变化(如果加载的web有多屏的内容)
     */
    public void onGetWebContentHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the full content
        // height; 2400 measured against an 800-pixel view gives 1600.
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.measure(0, 0);
                        int height = mWebView.getMeasuredHeight();
                        scrollHeight = height - mWebView.getHeight();
                    }
                }
            });
        }
    }

    /**
     * Resumes the WebView and calls the page's resume() hook only when the fragment is not hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        if (!isHidden()) {
            if (mWebView != null) {
                mWebView.onResume();
                runJSMethod("javascript:if(window.resume){resume()}");
            }
        }
    }

    /**
     * Clears isForeground so handlePay stops routing URLs while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * The hidden() script is posted, while the WebView is paused directly in this call.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            runJSMethod("javascript:if(window.hidden){hidden()}");
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Subclasses may return 0 here or in getErrorViewId to skip building the error view.
     */
    protected int getErrorViewStudId() {
        return R.id.web_error_view_stub;
    }

    protected int getErrorViewId() {
        return R.id.web_error_view;
    }

    /**
     * Builds the error view once: it inflates the stub if present, otherwise it looks up an
     * already inflated view by id. It then binds the text, image, settings button and clickable
     * layout that showError uses.
     */
    protected void initErrorView() {
        if (rootView != null && mErrorView == null) {
            int stubId = getErrorViewStudId();
            int id = getErrorViewId();
            if (id != 0 && stubId != 0) {
                ViewStub stub = rootView.findViewById(stubId);

                if (stub != null) {
                    mErrorView = stub.inflate();
                } else {
                    mErrorView = rootView.findViewById(id);
                }

                mErrorOperate = mErrorView.findViewById(R.id.error_operate);
                mErrorImage = mErrorView.findViewById(R.id.error_image);
                mSettingBtn = mErrorView.findViewById(R.id.empty_setting_btn);
                mErrorImage.setImageResource(R.drawable.ic_icon_no_net);
                mErrorLayout = mErrorView.findViewById(R.id.empty_layout);
            }

        }
    }

    /**
     * Reports the given URL together with the current main URL.
     */
    protected void onStatWebViewLoad(String url) {
        WebLibStatisticManager statisticManager = new WebLibStatisticManager();
        statisticManager.onStatWebViewLoad(url, mHtmlUrl);
    }

    /**
     * Tells the page the resource type through WEB_LOAD_TYPE.
     */
    @Override
    public void onStartLoadResType(String type) {
        runJSMethod(String.format(WEB_LOAD_TYPE, type));
    }

    /**
     * Clearing normalLoading stops customPageFinished from hiding the error view. Offline, a
     * settings button opens the wireless settings. Online, tapping the error layout reloads
     * mHtmlUrl through requestUrl.
     */
    private void showError(final Context context) {
        normalLoading = false;
        mWebView.stopLoading();
        mContentView.setVisibility(View.GONE);
        if (mErrorView == null) {
            initErrorView();
        }
        mErrorView.setVisibility(View.VISIBLE);
        String errorText = getString(R.string.load_failed);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            errorText = getString(R.string.network_status_tips_no_connect);
            mSettingBtn.setVisibility(View.VISIBLE);
            mSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
            });
            mErrorLayout.setClickable(false);

        } else {
            mSettingBtn.setVisibility(View.GONE);
            mErrorLayout.setClickable(true);
            mErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestUrl(mHtmlUrl, FragmentWebLoadingBase.this.hashCode());
                }
            });
        }
        mErrorOperate.setText(errorText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = mErrorImage.getDrawable();
            // Starts the icon's animation when the drawable supports it.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    /**
     * Reached from handlePay for the inner error-page URLs. It chooses text by NetInfoHelper and
     * returns early, leaving the text unset, when the text view was not found.
     */
    private void showNativeErrorView() {
        mContentView.setVisibility(View.GONE);
        initErrorView();
        mErrorView.setVisibility(View.VISIBLE);
        String errorText;
        if (!NetInfoHelper.isConnectNet(AppContextUtil.getAppContext())) {
            if (mErrorImage != null) mErrorImage.setImageResource(R.drawable.ic_icon_no_net);
            if (mErrorOperate == null) return;
            errorText = getString(R.string.network_status_tips_no_connect);
        } else {
            if (mErrorOperate == null) return;
            errorText = getString(R.string.load_failed);
        }
        mErrorOperate.setText(errorText);
    }

    //统计加载结束-即onPageFinished回调
    private void statisticEndLoadAndDuration(String relUrl) {
        // Counts only URLs with a recorded start, and removes the entry either way so a second
        // finish of the same URL is not reported; a start at 1000 and end at 1450 reports 450 ms.
        if (startLoadTimeMap.containsKey(relUrl)) {
            long endTime = System.currentTimeMillis();
            Long startLong = startLoadTimeMap.get(relUrl);
            if (startLong != null && startLong != 0 && endTime > startLong) {
                WebLibStatisticManager statisticManager = new WebLibStatisticManager();
                statisticManager.onStatWebViewLoadDuration(endTime - startLong, relUrl);
            }
            startLoadTimeMap.remove(relUrl);
        }
    }

    /**
     * A null argument keeps the current parameters.
     */
    public void setJSBackControlParams(JSBackControlParams jsBackControlParams) {
        if (jsBackControlParams != null) {
            this.jsBackControlParams = jsBackControlParams;
        }
    }

    /**
     * Reloads only when coming back online while the error view is showing.
     */
    public void networkChanged(boolean isOnline) {
        // 网络在线，存在错误页面时，重新加载页面
        if (isOnline && mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
            requestUrl(mHtmlUrl, this.hashCode());
        }
    }

    /**
     * Returns true only when the failing URL was swapped to its source URL. Each URL is degraded
     * at most once, and offline nothing is tried. location.replace swaps the page without adding a
     * history entry.
     */
    public boolean reloadHtml(String url, WebView view, int errorCode) {
        boolean result = false;
        if (!NetworkUtil.isNetworkAvailable(AppContextUtil.getAppContext())) {
            return false;
        }
        if (mDegradedCdn.contains(url)) {
            Log.e(TAG, "already contains cndUrl ========" + url + " just return");
            return false;
        } else {
            String sourceUrl = CdnDegradeManager.getInstance().replaceCdnUrl(url);
            Log.e(TAG, "CdnDegradeManager get sourceUrl ========" + sourceUrl);
            if (!TextUtils.isEmpty(sourceUrl)) {
                mDegradedCdn.add(url);
                runJSMethod(String.format("javascript:location.replace('%s')", sourceUrl));
                result = true;
                new WebLibStatisticManager().onStatCdnDegrade(url, sourceUrl, String.valueOf(errorCode));
                return result;
            }
            return false;
        }
    }

    /**
     * Stores the URL first, so later error callbacks compare against the URL being loaded.
     */
    public void requestUrl(String url, int hashCode) {
        mHtmlUrl = url;
        if (mWebView != null) {
            mWebView.checkAndLoadUrl(url);
        } else {
            Log.w(TAG, "requestUrl:mWebView is null");
        }
    }

    /**
     * Marks a normal load, records the start time for duration statistics, and updates the referer
     * unless the URL starts with an interceptUrls entry.
     */
    @Override
    public void customPageStart(WebView view, String url) {
        mHtmlUrl = url;
        if (shouldOverrideUrlLoadingDelegate != null) {
            shouldOverrideUrlLoadingDelegate.onPageStarted(view, url);
        }
        normalLoading = true;
        startLoadTimeMap.put(url, System.currentTimeMillis());
        //若不在在不需要替换refer的列表中，则需要替换refer
        if (canChangeRefer(url)) {
            mReferer = url;
        }
    }

    /**
     * The error view is hidden only if no error occurred since the page started, through
     * normalLoading; the swap is posted on mHandler.
     */
    @Override
    public void customPageFinished(WebView view, String url) {
        Uri uri = Uri.parse(url);
        isPageFinished = true;

        if (mErrorView != null && normalLoading) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mErrorView.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                }
            });
        }
        if (shouldOverrideUrlLoadingDelegate != null) {
            shouldOverrideUrlLoadingDelegate.onPageFinished(view, url);
        }
        statisticEndLoadAndDuration(url);

    }

    /**
     * Localised text loaded in initData and compared against page titles in onReceivedTitle.
     */
    private String pageNotOpen;

    /**
     * Returning true keeps the WebView from loading the URL. Matching file suffixes go to an
     * external browser. If the delegate returns false, the URL counts as consumed; if it returns
     * true, handlePay decides. Without a delegate, handlePay decides directly.
     */
    @Override
    public boolean customShouldOverrideUrlLoading(WebView view, final String url) {
        if (shouldOpenBrowser(url)) {
            openBrowser(url);
            return true;
        }
        boolean result;
        if (shouldOverrideUrlLoadingDelegate != null) {
            result = shouldOverrideUrlLoadingDelegate.shouldOverrideUrl(view, url);
            if (result) {
                return handlePay(view, url);
            } else {
                return true;
            }
        }
        return handlePay(view, url);
    }

    /**
     * In the background, returns the onlyForegroundLoad flag, so the default true blocks loading.
     * An http(s) URL either opens a new page for target=_blank or loads in place and becomes the
     * referer. Other schemes go to the pay-app checks, dialing, the inner error page, the
     * delegate, and finally TmpRouter. Any exception returns false, which lets the WebView load
     * the URL.
     */
    private boolean handlePay(WebView view, final String url) {
        if (!isForeground) {
            return jsBackControlParams.isOnlyForegroundLoad();
        }
        try {
            if (url.startsWith("http") || url.startsWith("https")) {
                if (isOpenNewPage(url)) {
                    // The delegate gets the first chance, with the canGoBack flag; openNewPage
                    // runs only if there is no delegate or it declines.
                    if (shouldOverrideUrlLoadingDelegate == null || !shouldOverrideUrlLoadingDelegate.shouldOverrideUrlWithFlag(view, url, jsBackControlParams.isCanGoBack())) {
                        openNewPage(view.getContext(), url);
                    }
                    return true;
                } else {
                    mReferer = url;
                    return false;
                }
            } else {
                if (url.startsWith("weixin://wap/pay?")) {
                    // When the app is installed, control falls through to the checks below and
                    // ends in TmpRouter.
                    if (!isWeixinAvilible(getActivity())) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.wchat_uninstalled)
                                .setMessage(R.string.weixin_uninstalled_tip)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return true;
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // Matches both "alipays:" and any URL starting with "alipay"; when the app is
                    // present, control falls through as for the weixin scheme.
                    if (!isAliPayInstalled(getActivity())) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alipa_uninstalled)
                                .setMessage(R.string.alipay_uninstalled_tip)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return true;
                    }
                } else if (url.startsWith("tel:")) {
                    // 打电话
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Exact string match, so a URL with extra query text is routed elsewhere.
                if (WALLET_SCHEMA_INNER.equals(url) || FINANCE_SCHEMA_INNER.equals(url)) {
                    showNativeErrorView();
                    return true;
                }
                if (shouldOverrideUrlLoadingDelegate != null) {
                    // 拦截处理JS
                    if (shouldOverrideUrlLoadingDelegate.shouldInterceptJs(view, url)) {
                        return true;
                    }
                }
                // Every non-http URL that reaches this point goes to TmpRouter, and handlePay
                // returns true.
                TmpRouter.startActivity(view.getContext(), url, 0);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Ignores non-http(s) failures and always records the failure. For the main URL, a CDN degrade
     * is tried first. The error page shows for the main URL, for a URL carrying the iframe flag,
     * or when showErrorView returns true.
     */
    @Override
    public void customReceivedError(WebView view, int errorCode, String errorDetails, String failingUrl) {
        if (!URLUtil.isHttpsUrl(failingUrl) && !URLUtil.isHttpUrl(failingUrl)) {
            return;
        }

        WebLibStatisticManager statisticManager = new WebLibStatisticManager();
        statisticManager.onStatWebViewLoadFailed(failingUrl, errorCode, mHtmlUrl);
        if (failingUrl.equals(mHtmlUrl) && reloadHtml(failingUrl, view, errorCode)) {
            return;
        }
        if (failingUrl.equals(mHtmlUrl) || failingUrl.contains(KEY_IFRAME_URL) || showErrorView()) {
            showError(getContext());
        }
    }

    /**
     * Unlike customReceivedError there is no scheme filter or CDN retry; only a failure of the
     * main URL shows the error page, and statistics are recorded in every case.
     */
    @Override
    public void customReceivedNetError(int errorCode, String errorDetails, String failingUrl) {
        Log.w(TAG, "errorCode=" + errorCode + "failingUrl=" + failingUrl);
        if (failingUrl.equals(mHtmlUrl)) {
            showError(getContext());
        }
        WebLibStatisticManager statisticManager = new WebLibStatisticManager();
        statisticManager.onStatWebViewLoadFailed(failingUrl, errorCode, mHtmlUrl);
    }

    /**
     * Subclasses return true to show the error page for any failing http(s) resource.
     */
    protected boolean showErrorView() {
        return false;
    }

    /**
     * Keeps mHtmlUrl in step with in-page URL changes reported by the view.
     */
    @Override
    public void onUrlChanged(String url) {
        mHtmlUrl = url;
    }

    public JSBackControlParams getJsBackControlParams() {
        return jsBackControlParams;
    }

    @Override
    public String getUrl() {
        return mHtmlUrl;
    }

    @Override
    public void setUrl(String url) {
        this.mHtmlUrl = url;
    }

    /**
     * Sends the page the milliseconds between initView and WebView init, as window.winit.
     */
    @Override
    public void onWebInitFinish() {
        runJSMethod(String.format("javascript:window.winit=%s", System.currentTimeMillis() - startTime));
    }

    @Override
    public String getReferer() {
        return mReferer;
    }

    public void setJsFamily(JsFamily jsFamily) {
        mJsFamily = jsFamily;
    }

    public void openNewPage(Context context, String url) {
        // Cancels a task still waiting on the handler, so two quick requests open only the latest
        // page; the code passed to NewPageTask depends on the onBackRefresh flag.
        if (mNewPageTask != null)
            mHandler.removeCallbacks(mNewPageTask);

        if (jsBackControlParams.isOnBackRefresh()) {
            mNewPageTask = new NewPageTask(context, url, 1103);
        } else {
            mNewPageTask = new NewPageTask(context, url, 1101);
        }
        mHandler.post(mNewPageTask);
    }

    /**
     * The page title replaces the activity title only when the fragment is attached and has no
     * fixed title. The title must also be non-empty, not a host URL, not the tail of the current
     * URL, and not the "page not open" text. For example, a page at ".../index.html" titled
     * "index.html" is skipped.
     */
    protected WebChromeClient getWebChromeClient() {
        return new JsBridgeWebChromeClient(getActivity(), mFragmentWebManager, mWebViewUploadFileHelper, mWebView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (isAdded() && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title) && !com.jalrovik.webview.util.URLUtil.isHostUrl(title)) {
                    if (view.getUrl() != null && !view.getUrl().endsWith(title)) {

                        if (!pageNotOpen.equals(title)) {
                            getActivity().setTitle(title);
                        }
                    }
                }
            }
        };
    }

    private JsBridgeWebChromeClient jsBridgeWebChromeClient;

    /**
     * Lets the bridge manager run scripts without holding the WebView strongly; once the view is
     * collected, calls are dropped.
     */
    private static class WeakJsCallback implements FragmentWebManager.CallJsCallback {
        private WeakReference<TimeoutCheckWebView> viewRef;

        WeakJsCallback(TimeoutCheckWebView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onCallJsCallback(String script) {
            // Returns quietly once the view is gone.
            if (viewRef == null || viewRef.get() == null) {
                return;
            }

            viewRef.get().evaluateJavascript(script, new ValueCallback<String>() {
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Matches only the URL path, so query text is ignored and the match is case-sensitive:
     * "/f/app.apk?x=1" matches ".apk", but "/A.PDF" does not match ".pdf". Parse failures give
     * false.
     */
    private boolean shouldOpenBrowser(String url) {
        boolean result = false;
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            for (String suffix : openBrowserFileSuffixList) {
                if (path.endsWith(suffix)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Filled by parseOpenBrowserFileSuffixList during initData and read by shouldOpenBrowser.
     */
    private List<String> openBrowserFileSuffixList = new ArrayList<>();

    private void parseOpenBrowserFileSuffixList() {
        String openBrowserFileSuffix = SharedPrefsHelper.getString(AppContextUtil.getAppContext(), KEY_WEB_OPEN_BROWSER_FILE_SUFFIX_PATTERN,
                DEFAULT_WEB_OPEN_BROWSER_FILE_SUFFIX_PATTERN);
        if (!TextUtils.isEmpty(openBrowserFileSuffix)) {
            // Splits on the literal "$|$" and skips empty pieces, so ".apk$|$$|$.pdf" still gives
            // two entries.
            String[] suffixPattern = openBrowserFileSuffix.split("\\$\\|\\$");
            if (suffixPattern.length == 0) return;
            for (String suffix : suffixPattern) {
                if (!TextUtils.isEmpty(suffix)) {
                    openBrowserFileSuffixList.add(suffix);
                }
            }
        }
    }

    /**
     * The BROWSABLE category limits the chooser to apps that accept links.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Maps the vertical scroll offset to a 0-to-1 ratio over 300 pixels: top 150 gives 0.5, and
     * anything above 300 stays at 1.
     */
    class ScrollGradualListener implements TimeoutCheckWebView.OnScrollListener {

        @Override
        public void onScrollStateChanged(TimeoutCheckWebView view, int scrollState) {
        }

        @Override
        public void onScroll(int left, int top, int oldLeft, int oldTop) {
            // Every scroll at or below 300 sends a fresh ratio; this needs a listener set through
            // setOnBgGradualListener.
            if (top <= 300 && onBgGradualListener != null) { //滑动时不断回调顶部布局背景色渐变
                onBgGradualListener.onBgGradualChange(top / 300.0, top);
            }
            if (top > 300 && onBgGradualListener != null) {
                onBgGradualListener.onBgGradualChange(1, top);
            }
        }
    }

    //webview滚动值回调
    public interface OnBgGradualListener {
        /**
         * Implemented by hosts, such as a title bar, that change background colour as the page
         * scrolls.
         */
        void onBgGradualChange(double alpha, int top); //渐变比例：0～1 1为已经完全渐变；top为滚动值可用于处理状态栏文字色是否反白
    }

    /**
     * Null until set; onScroll checks it before each call.
     */
    private OnBgGradualListener onBgGradualListener = null;

    public void setOnBgGradualListener(OnBgGradualListener listener) {
        onBgGradualListener = listener;
    }

    //网址拦截
    private String[] interceptUrls = new String[]{
            //微信
            "https://wx.tenpay.com",
    };
}
