/*
 * A COUIInputView that uses its own layout resource and gives callers access to two children of
 * that layout: the title logo image and the error text.
 */
package com.oplus.pay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.coui.appcompat.edittext.COUIInputView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

public class PayCOUIInputView extends COUIInputView {
    public static ChangeQuickRedirect changeQuickRedirect;

    public PayCOUIInputView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PayCOUIInputView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.opay_lib_ui_channel_bank_pay_coui_input_view;
    }

    /**
     * Looking up the logo also makes it visible, so calling this getter alone shows the logo. When
     * PatchProxy handles the call, the patched result is returned instead.
     */
    public ImageView getImageView() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 19889, new Class[0], ImageView.class);
        if (proxy.isSupported) {
            return (ImageView) proxy.result;
        }
        ImageView view = (ImageView) findViewById(R.id.img_title_logo);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Applies a View visibility constant (VISIBLE, INVISIBLE or GONE) directly to the child with
     * id text_input_error.
     */
    public void setErrorTextVisibility(int visibility) {
        if (!PatchProxy.proxy(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 19890, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            findViewById(R.id.text_input_error).setVisibility(visibility);
        }
    }
}
