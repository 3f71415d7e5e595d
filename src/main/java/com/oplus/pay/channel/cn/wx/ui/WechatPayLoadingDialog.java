/*
 * Shows a dimmed, title-less loading dialog whose three dots light up in turn. show starts a
 * message loop on DotAnimHandler: each message with what 1 highlights one dot and posts the next
 * step 400 ms later. dismiss and detaching from the window remove pending what 1 messages to stop
 * the loop. The handler holds the dialog only through a WeakReference.
 */
package com.oplus.pay.channel.cn.wx.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.R;

import java.lang.ref.WeakReference;

/**
 * 微信支付加载Dialog
 *
 */
public class WechatPayLoadingDialog extends Dialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the dialog.
     */
    private DotAnimHandler handler =  new DotAnimHandler(this);
    /**
     * Set in onCreate; holds the three dots in on-screen order, indexed by the animation step
     * modulo 3.
     */
    private View[] dotViews;

    public WechatPayLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 3831,
                new Class[]{Bundle.class}, void.class).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.4f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.opay_lib_ui_NearmeAlertDialogAnimation);
        window.setContentView(R.layout.opay_channel_cn_wx_layout_wechat_dialog);
        window.setBackgroundDrawableResource(R.drawable.opay_channel_cn_wx_pay_wxpay_pop_bg);

        // Internal view
        View dotView1 = findViewById(R.id.iv_dot1);
        View dotView2 = findViewById(R.id.iv_dot2);
        View dotView3 = findViewById(R.id.iv_dot3);
        dotViews = new View[]{dotView1, dotView2, dotView3};
    }

    @Override
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3832, new Class[0], void.class).isSupported) {
            return;
        }
        super.show();
        // super.show runs onCreate on the first show, so dotViews exists before this message is
        // handled.
        Message animMsg = Message.obtain();
        animMsg.what = 1;
        animMsg.arg1 = 0;
        handler.sendMessage(animMsg);

    }

    @Override
    public void dismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3833, new Class[0], void.class).isSupported) {
            return;
        }
        super.dismiss();
        // Removing what 1 messages breaks the self-reposting chain; without this, the handler
        // keeps posting every 400 ms after the dialog is gone.
        handler.removeMessages(1);
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3834, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDetachedFromWindow();
        handler.removeMessages(1);
    }

    private static class DotAnimHandler extends Handler {
        public static ChangeQuickRedirect changeQuickRedirect;
        private final WeakReference<WechatPayLoadingDialog> dialogRef;

        public DotAnimHandler(WechatPayLoadingDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 3835, new Class[]{Message.class},
                    void.class).isSupported) {
                return;
            }
            if (null == dialogRef) {
                return;
            }
            WechatPayLoadingDialog dialog = dialogRef.get();

            if (msg.what == 1) {
                // The step in arg1 picks the lit dot: an arg1 of 4 gives mod 1, so the second dot
                // gets loading1 and the others get loading2, and a full cycle takes 1.2 s.
                int mod = msg.arg1 % 3;
                for (int i = 0; i < 3; i++) {
                    if (mod == i) {
                        dialog.dotViews[i].setBackgroundResource(R.drawable.opay_channel_cn_wx_pay_wxpay_pop_loading1);
                    } else {
                        dialog.dotViews[i].setBackgroundResource(R.drawable.opay_channel_cn_wx_pay_wxpay_pop_loading2);
                    }
                }
                Message animMsg = Message.obtain();
                animMsg.what = 1;
                animMsg.arg1 = msg.arg1 + 1;
                // Reposts through the dialog's own handler field so that dismiss can cancel the
                // loop by removing what 1.
                dialog.handler.sendMessageDelayed(animMsg, 400);
            }
        }
    }

}
