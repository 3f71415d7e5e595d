/*
 * A GridView that measures itself tall enough to show every row, so it can sit inside a ScrollView
 * that does the scrolling.
 */
package com.oplus.pay.channel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 自定义/重写GridView 用于适配ScrollView】
 *
 */

public class MyGridView extends GridView {
    public static ChangeQuickRedirect changeQuickRedirect;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this,
                changeQuickRedirect, false, 4642, new Class[]{int.class, int.class}, void.class).isSupported) {
            return;
        }
        // Integer.MAX_VALUE >> 2 fits in MeasureSpec's 30 size bits, and AT_MOST with that bound
        // lets GridView take the full height of all its rows; the width spec is passed through
        // unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
