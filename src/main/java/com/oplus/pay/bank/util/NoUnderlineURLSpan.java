/*
 * Draws URL link text in the link colour from resources and without an underline.
 */
package com.oplus.pay.bank.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.oplus.pay.R;
import com.oplus.pay.basic.AppContext;

public class NoUnderlineURLSpan extends URLSpan {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void updateDrawState(TextPaint textPaint) {
        if (PatchProxy.proxy(new Object[]{textPaint}, this, changeQuickRedirect, false, 1119, new Class[]{TextPaint.class}, Void.TYPE).isSupported) {
            return;
        }
        // super runs first, so the colour and underline it sets are then replaced by the resource
        // colour and setUnderlineText(false).
        super.updateDrawState(textPaint);
        textPaint.setColor(AppContext.getGlobalContext().getResources().getColor(R.color.opay_lib_ui_link_color));
        textPaint.setUnderlineText(false);
    }

    /**
     * Passes a null URL to URLSpan; the constructor is protected, so only subclasses and this
     * package create it.
     */
    protected NoUnderlineURLSpan() {
        super((String) null);
    }
}
