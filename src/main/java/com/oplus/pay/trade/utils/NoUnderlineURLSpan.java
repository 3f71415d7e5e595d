/*
 * A URL span that keeps its link behaviour but draws in a fixed link colour resource, with no
 * underline.
 */
package com.oplus.pay.trade.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.R;
import com.oplus.pay.basic.AppContext;

public class NoUnderlineURLSpan extends URLSpan {


    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void updateDrawState(TextPaint ds) {
        if (PatchProxy.proxy(new Object[]{ds}, this, changeQuickRedirect, false, 19152, new Class[]{TextPaint.class}, Void.TYPE).isSupported) {
            return;
        }
        // The base draw state is applied first, then the colour and underline are overridden. This
        // requires AppContext's global context to be set.
        super.updateDrawState(ds);
        ds.setColor(AppContext.getGlobalContext().getResources().getColor(R.color.opay_lib_ui_link_color));
        ds.setUnderlineText(false);
    }

    protected NoUnderlineURLSpan() {
        // The span is built with a null URL, and the constructor is protected, so instances come
        // from subclasses or from this package.
        super((String) null);
    }
}
