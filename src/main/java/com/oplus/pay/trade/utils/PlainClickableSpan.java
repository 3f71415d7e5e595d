/*
 * A clickable span whose click does nothing, keeping ClickableSpan's default link styling for the
 * text it covers.
 */
package com.oplus.pay.trade.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;

public class PlainClickableSpan extends ClickableSpan {


    public static ChangeQuickRedirect changeQuickRedirect;
    @Override
    public void onClick(View widget) {
    }

    public PlainClickableSpan() {
    }

}
