/*
 * Shows a captcha web view in a dialog, sizing and theming it when the dialog is created. Callers
 * pass appId and config through setParams, and optionally a listener and a cancel callback, before
 * the dialog is shown, because onCreate reads them once to size, configure and start the captcha.
 * Cancelling notifies the callback and dismisses the dialog shortly after. Detaching from the
 * window destroys the captcha view.
 */
package com.oplus.pay.safe.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dx.mobile.captcha.DXCaptchaEvent;
import com.dx.mobile.captcha.DXCaptchaListener;
import com.dx.mobile.captcha.DXCaptchaView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;
import com.oplus.pay.basic.PayLogUtil;

import safe.ActionCallback;

import java.util.HashMap;
import java.util.Map;

public class CaptchaDialog extends Dialog {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String appId;
    private ActionCallback callback;
    DXCaptchaView captchaView;
    private TextView cancelView;
    private HashMap<String, Object> config;
    DXCaptchaListener listener;
    private Handler handler;
    /**
     * Stays 100, the full display width, when setParams is never called.
     */
    private int widthPercent = 100;

    private void onCancelClick(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 10023, new Class[]{View.class}, Void.TYPE);
        if (!proxy.isSupported) {
            if (this.callback != null) {
                this.callback.onCancel();
            }
            // The dismiss runs 300 ms after the callback, on the main-looper handler created in
            // onCreate.
            this.handler.postDelayed(this::dismiss, 300L);
        }
    }

    private static void onCaptchaEvent(WebView webView, DXCaptchaEvent event, Map map) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{webView, event, map}, null, changeQuickRedirect, true, 10022, new Class[]{WebView.class, DXCaptchaEvent.class, Map.class}, Void.TYPE);
        if (!proxy.isSupported) {
            // This fallback listener is used when none was set. It only logs each event and passes
            // nothing to the callback.
            PayLogUtil.logErrorWithTag("DXCaptcha", "DXCaptchaEvent :" + event);
        }
    }

    private void setupCaptcha() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10020, new Class[0], Void.TYPE);
        if (!proxy.isSupported) {
            this.cancelView.setOnClickListener(view -> onCancelClick(view));
            // An init failure is only logged and setup goes on, so config must be non-null by now
            // or the log line below throws.
            try {
                DXCaptchaView.setAllowPrivacyList(0L);
                this.captchaView.init(this.appId);
            } catch (Exception e) {
                PayLogUtil.logErrorWithTag("DXCaptcha", " dxCaptcha.init" + e);
            }
            PayLogUtil.logErrorWithTag("DXCaptcha", "config:" + this.config.toString() + " appId " + this.appId);
            this.captchaView.initConfig(this.config);
            this.captchaView.setWebViewClient(new WebViewClient());
            // A listener set through setListener replaces the logging fallback entirely.
            DXCaptchaListener captchaListener = this.listener;
            if (captchaListener != null) {
                this.captchaView.startToLoad(captchaListener);
            } else {
                this.captchaView.startToLoad((view, event, map) -> onCaptchaEvent(view, event, map));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 10019, new Class[]{Bundle.class}, Void.TYPE);
        if (!proxy.isSupported) {
            super.onCreate(bundle);
            setContentView(R.layout.opay_ft_safe_center_dialog_captcha);
            // The handler is bound to the main looper, so the delayed dismiss in onCancelClick
            // runs on the UI thread.
            this.handler = new Handler(Looper.getMainLooper());
            this.captchaView = (DXCaptchaView) findViewById(R.id.cv_captcha);
            this.cancelView = (TextView) findViewById(R.id.tv_cap_cancel);
            Point point = new Point();
            ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getSize(point);
            // -1 keeps the layout's own width; otherwise width is a percentage of the screen
            if (this.widthPercent != -1) {
                // For example, widthPercent 80 on a 1080 px wide display gives 80/100 × 1080 = 864
                // px; the product is truncated to int.
                this.captchaView.getLayoutParams().width = (int) ((((double) this.widthPercent) * 1.0d / 100.0d) * ((double) point.x));
            }
            this.captchaView.setBackgroundColor(Color.TRANSPARENT);
            WebSettings settings = this.captchaView.getSettings();
            // Text zoom is pinned at 100, so the system font scale does not resize the captcha
            // page. Dark mode is applied before setupCaptcha starts loading.
            settings.setTextZoom(100);
            CaptchaUtils.applyDarkMode(settings, getContext(), this.captchaView);
            // Touches outside the dialog are ignored, so the cancel view is the on-screen way to
            // close it.
            setCanceledOnTouchOutside(false);
            setupCaptcha();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10021, new Class[0], Void.TYPE);
        if (!proxy.isSupported) {
            super.onDetachedFromWindow();
            // The captcha view is destroyed after the superclass has handled the detach.
            this.captchaView.destroy();
        }
    }

    public void setCallback(ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    public void setListener(DXCaptchaListener captchaListener) {
        this.listener = captchaListener;
    }

    public void setParams(String appId, HashMap<String, Object> config, int widthPercent) {
        this.appId = appId;
        this.config = config;
        this.widthPercent = widthPercent;
    }

    public CaptchaDialog(Context context) {
        super(context);
    }
}
