/*
 * Shows one web page, named by a URL and an optional title in the starting Intent, inside a
 * WebView that is built in code and added to a layout container. launch packs the two extras.
 * onCreate sets the window colour and orientation, then runs initData, initView and loadWebPage in
 * that order, because each step reads fields the one before sets. A WebViewClient shows a lazily
 * built progress dialog when a page starts and dismisses it when the page finishes, and it hands
 * non-http links to other apps. The activity finishes itself when the URL is empty, when there is
 * no network, or when an external app takes over a link.
 */
package com.oplus.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.PayLogUtil;
import com.oplus.pay.basic.util.device.DeviceInfoHelper;
import com.oplus.pay.basic.util.ui.StatusBarUtil;
import com.oplus.pay.basic.util.ui.ToastUtil;

import app.dialog2.PayDialogs;
import listeners.ViewClickListener;
import network.NetworkUtils;

/**
 * Every method here, including those of the two anonymous classes, first calls PatchProxy.proxy
 * with its arguments. When the result reports isSupported, the method returns at once, with the
 * proxied value for the boolean methods, and none of its own body runs.
 */
public class WebPageShowActivity extends BaseActivity {
    /**
     * Passed into every proxy check in this class; nothing in this class assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created on the first showLoadingDialog call and reused after that. It stays null until a
     * page starts loading, and dismissLoading checks for that.
     */
    private AlertDialog loadingDialog = null;
    private String pageTitle;
    private String pageUrl;
    private View titleLayout;
    private COUIToolbar toolbar;
    private FrameLayout webContainer;
    /**
     * Built in initView rather than inflated from the layout. onDestroy detaches it from
     * webContainer and destroys it.
     */
    private WebView webView;

    /**
     * Returns true only when the masked night bits equal the night value. For example, uiMode 33
     * gives 33 & 48 = 32, so true, while 17 gives 16, so false.
     */
    private boolean isNightMode(Context context) {
        boolean isNight = false;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 19689, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Night mode bits of uiMode; 32 means night
        int nightMode = context.getResources().getConfiguration().uiMode & 48;
        if (nightMode == 32) {
            isNight = true;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "isNightMode: uiMode=" + nightMode + ", isNight=" + isNight);
        return isNight;
    }

    /**
     * Stores str under the title key and str2 under the URL key, the same keys initData reads
     * back.
     */
    public static void launch(Context context, String str, String str2) {
        if (PatchProxy.proxy(new Object[]{context, str, str2}, null, changeQuickRedirect, true, 19683, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Intent intent = new Intent(context, WebPageShowActivity.class);
        intent.putExtra("web_page_title", str);
        intent.putExtra("web_page_url", str2);
        // A non-Activity context, such as the application,
        // has no task to start into, and starting without this flag throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void loadWebPage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19690, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "loadWebPage: start, url=" + this.pageUrl);
        // A null or empty URL finishes the activity at once. Otherwise the network is checked
        // before anything loads, and with no connection a toast is shown and the activity finishes
        // instead.
        if (!TextUtils.isEmpty(this.pageUrl)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "loadWebPage: network available, loading url");
                // Fills the WebView with an empty page whose body is #F3F4F6 first, so that colour
                // shows until loadUrl below replaces the content.
                this.webView.loadDataWithBaseURL(null, "<html><head><style>body{margin:0;padding:0;background-color:#F3F4F6;}</style></head><body></body></html>", "text/html", "UTF-8", null);
                this.webView.loadUrl(this.pageUrl);
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "loadWebPage: url loaded");
                return;
            }
            PayLogUtil.logWarnWithTag("WebPageShowActivity", "loadWebPage: network not available, showing toast and finishing");
            ToastUtil.showToast(R.string.net_not_available);
            finish();
            return;
        }
        PayLogUtil.logWarnWithTag("WebPageShowActivity", "loadWebPage: url is empty, finishing activity");
        finish();
    }

    /**
     * Called from onPageStarted, so it runs at every page start, including links followed inside
     * the WebView.
     */
    private void showLoadingDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19693, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "showLoadingDialog: called");
        // The dialog is built only once, and touches outside it do not cancel it, so it stays
        // until a page finishes or the activity is destroyed.
        if (this.loadingDialog == null) {
            AlertDialog showProgressDialog = PayDialogs.showProgressDialog(this, R.string.in_loading);
            this.loadingDialog = showProgressDialog;
            showProgressDialog.setCanceledOnTouchOutside(false);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "showLoadingDialog: dialog created");
        }
        // The dialog is not shown once the activity is finishing, and it is not shown a second
        // time when several page starts arrive before a finish.
        if (!isFinishing() && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "showLoadingDialog: dialog shown");
        } else {
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "showLoadingDialog: dialog not shown (isFinishing=" + isFinishing() + ", isShowing=" + this.loadingDialog.isShowing() + ")");
        }
    }

    /**
     * Called from onPageFinished and from onDestroy. If no dialog exists yet, or it is already
     * hidden, it only logs, so it can be called any number of times.
     */
    private void dismissLoading() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19694, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "dismissLoading: called");
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "dismissLoading: dialog dismissed");
        } else {
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "dismissLoading: dialog not dismissed (loadingDialog=" + (this.loadingDialog != null) + ", isShowing=" + (loadingDialog != null && this.loadingDialog.isShowing()) + ")");
        }
    }

    /**
     * Must run before initView and loadWebPage, which read pageTitle and pageUrl. A missing extra
     * leaves its field null; initView treats that as no title and loadWebPage as no URL.
     */
    private void initData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19685, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initData: start");
        Intent intent = getIntent();
        // With no intent the activity finishes, but onCreate still goes on to initView and
        // loadWebPage with both fields null.
        if (intent != null) {
            this.pageUrl = intent.getStringExtra("web_page_url");
            this.pageTitle = intent.getStringExtra("web_page_title");
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "initData: url=" + this.pageUrl + ", title=" + this.pageTitle);
        } else {
            PayLogUtil.logWarnWithTag("WebPageShowActivity", "initData: intent is null, finishing activity");
            finish();
        }
    }

    /**
     * Looks up views from the layout set in onCreate, so it must run after setContentView. The
     * WebView gets the window background colour before it is added, and then initWebView
     * configures it. The whole title bar is hidden for an empty title; otherwise initTitle sets it
     * up.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19686, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initView: start");
        this.titleLayout = findViewById(R.id.layout_title);
        this.toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        this.webContainer = (FrameLayout) findViewById(R.id.web_container);
        WebView webView = new WebView(this);
        this.webView = webView;
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.opay_lib_ui_bg_window));
        this.webContainer.addView(this.webView);
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initView: WebView created and added to container");
        initWebView();
        if (TextUtils.isEmpty(this.pageTitle)) {
            this.titleLayout.setVisibility(View.GONE);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "initView: title is empty, hiding toolbar");
        } else {
            this.titleLayout.setVisibility(View.VISIBLE);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "initView: title is not empty, showing toolbar and initializing");
            initTitle(this.pageTitle);
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initView: completed");
    }

    /**
     * Tints the toolbar's back icon white in night mode and black otherwise. Any exception is
     * logged and swallowed, so title setup still finishes.
     */
    private void applyNavigationIconTint() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19688, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "applyNavigationIconTint: start");
        try {
            boolean isNightMode = isNightMode(this);
            // -1 is 0xFFFFFFFF, opaque white, and -16777216 is 0xFF000000, opaque black, which
            // match the names logged below.
            int iconColor = isNightMode ? -1 : -16777216;
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "applyNavigationIconTint: isNightMode=" + isNightMode + ", iconColor=" + (isNightMode ? "WHITE" : "BLACK"));
            // If the toolbar has no icon yet, coui_back_arrow is set as a fallback. getDrawable
            // can still return null, which is why the second check below exists.
            Drawable navigationIcon = this.toolbar.getNavigationIcon();
            if (navigationIcon == null) {
                PayLogUtil.logWarnWithTag("WebPageShowActivity", "applyNavigationIconTint: navigationIcon is null, setting default icon");
                navigationIcon = ContextCompat.getDrawable(this, R.drawable.coui_back_arrow);
                this.toolbar.setNavigationIcon(navigationIcon);
            }
            if (navigationIcon != null) {
                // mutate gives this drawable its own state, so the tint does not change other
                // users of the same icon resource. wrap lets DrawableCompat apply the tint on
                // older platform versions.
                Drawable tintedIcon = DrawableCompat.wrap(navigationIcon.mutate());
                DrawableCompat.setTint(tintedIcon, iconColor);
                this.toolbar.setNavigationIcon(tintedIcon);
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "applyNavigationIconTint: successfully applied tint to navigationIcon");
            } else {
                PayLogUtil.logWarnWithTag("WebPageShowActivity", "applyNavigationIconTint: navigationIcon is still null after setting default");
            }
        } catch (Exception e) {
            PayLogUtil.logErrorWithTag("WebPageShowActivity", "applyNavigationIconTint error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Needs webView and pageUrl to be set already, as initView and initData do. It installs the
     * client that drives the loading dialog and link handling, closes file and content access, and
     * picks the JavaScript setting from the URL scheme.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19691, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initWebView: start");
        this.webView.setWebViewClient(new WebViewClient() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Ends the loading state that onPageStarted began by hiding the dialog.
            @Override
            public void onPageFinished(WebView webView, String str) {
                if (PatchProxy.proxy(new Object[]{webView, str}, this, changeQuickRedirect, false, 19700, new Class[]{WebView.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "onPageFinished: url=" + str);
                WebPageShowActivity.this.dismissLoading();
            }

            // Resets the WebView background each time a page starts, then shows the loading dialog
            // or reuses the one already built.
            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                if (PatchProxy.proxy(new Object[]{webView, str, bitmap}, this, changeQuickRedirect, false, 19699, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).isSupported) {
                    return;
                }
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "onPageStarted: url=" + str);
                webView.setBackgroundColor(ContextCompat.getColor(WebPageShowActivity.this, R.color.opay_lib_ui_bg_window));
                WebPageShowActivity.this.showLoadingDialog();
            }

            // Any URL beginning with "http" stays in the WebView through the default handling.
            // Every other scheme is taken over here and opened with an ACTION_VIEW intent when
            // some app resolves it. For example, "tel:123" goes to a dialer if one is installed,
            // and this activity then finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{webView, str}, this, changeQuickRedirect, false, 19698, new Class[]{WebView.class, String.class}, Boolean.TYPE);
                if (result.isSupported) {
                    return (Boolean) result.result;
                }
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "shouldOverrideUrlLoading: url=" + str);
                if (str.startsWith("http") || str.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(webView, str);
                }
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "shouldOverrideUrlLoading: non-http(s) url, trying to launch external app");
                Uri parse = Uri.parse(str);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // If no app resolves the intent, the link is only logged and the current page
                // stays as it is.
                if (intent.resolveActivity(WebPageShowActivity.this.getPackageManager()) != null) {
                    PayLogUtil.logInfoWithTag("WebPageShowActivity", "shouldOverrideUrlLoading: external app found, launching");
                    WebPageShowActivity.this.startActivity(intent);
                    WebPageShowActivity.this.finish();
                } else {
                    PayLogUtil.logWarnWithTag("WebPageShowActivity", "shouldOverrideUrlLoading: no app found to handle url");
                }
                // Returns true for every non-http link, whether or not an app was found, so the
                // WebView never tries to load such a link itself.
                return true;
            }
        });
        WebSettings settings = this.webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initWebView: file access settings configured");
        // A null or empty URL yields a null scheme, which does not equal "file", so JavaScript
        // ends up enabled. Only a file URL, in any letter case, turns JavaScript off.
        String scheme = TextUtils.isEmpty(this.pageUrl) ? null : Uri.parse(this.pageUrl).getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            settings.setJavaScriptEnabled(false);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "initWebView: file:// url detected, JavaScript disabled");
        } else {
            settings.setJavaScriptEnabled(true);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "initWebView: http(s) url, JavaScript enabled");
        }
        // DOM storage lets pages use web storage, and text zoom is fixed at 100 percent. Wide
        // viewport with overview mode lays pages out to fit the screen width.
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initWebView: WebSettings configured successfully");
    }

    /**
     * The window background is set before super.onCreate and the status bar after setContentView,
     * both to the same window colour that the WebView uses.
     */
    @Override
    public void onCreate(Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 19684, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "onCreate: start");
        getWindow().setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window);
        super.onCreate(bundle);
        try {
            // Flat and fold devices follow the sensor orientation; all other devices are held in
            // portrait.
            boolean isFlatDevice = DeviceInfoHelper.isFlatDevice();
            boolean isFoldDevice = DeviceInfoHelper.isFoldDevice(this);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "onCreate: isFlat=" + isFlatDevice + ", isFlodDevice=" + isFoldDevice);
            if (isFlatDevice || isFoldDevice) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "onCreate: set orientation to SENSOR");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "onCreate: set orientation to PORTRAIT");
            }
        } catch (IllegalStateException e11) {
            PayLogUtil.logWarnWithTag("WebPageShowActivity", "Cannot set orientation for translucent activity: " + e11.getMessage());
        }
        setContentView(R.layout.opay_lib_ui_activity_show_web);
        StatusBarUtil.setStatusBarColor(this, R.color.opay_lib_ui_bg_window);
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "onCreate: status bar configured");
        // Order matters: initData fills the fields, initView builds and configures the WebView
        // from them, and only then does loadWebPage load the page or finish the activity.
        initData();
        initView();
        loadWebPage();
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "onCreate: completed");
    }

    /**
     * The WebView is removed from its container before it is destroyed. The loading dialog is
     * dismissed last, in case a page was still loading.
     */
    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19692, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "onDestroy: start");
        super.onDestroy();
        this.webContainer.removeAllViews();
        this.webView.destroy();
        dismissLoading();
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "onDestroy: WebView destroyed and cleaned up");
    }

    /**
     * In this class it is called from initView, and only for a non-empty title. It needs toolbar
     * to be found already.
     */
    public void initTitle(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 19687, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initTitle: start, title=" + str);
        this.toolbar.setTitle(str);
        // After the toolbar becomes the support action bar, home-as-up shows its back affordance.
        // The tint is applied only after this setup.
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            PayLogUtil.logInfoWithTag("WebPageShowActivity", "initTitle: actionBar configured");
        } else {
            PayLogUtil.logWarnWithTag("WebPageShowActivity", "initTitle: getSupportActionBar() is null");
        }
        applyNavigationIconTint();
        // Tapping the navigation icon finishes the activity instead of going back through the
        // WebView history.
        this.toolbar.setNavigationOnClickListener(new ViewClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onViewClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 19697, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                PayLogUtil.logInfoWithTag("WebPageShowActivity", "initTitle: navigation icon clicked, finishing activity");
                WebPageShowActivity.this.finish();
            }
        });
        PayLogUtil.logInfoWithTag("WebPageShowActivity", "initTitle: completed");
    }
}
