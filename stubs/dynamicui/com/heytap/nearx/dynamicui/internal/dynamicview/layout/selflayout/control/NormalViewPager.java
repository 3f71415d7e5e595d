// Stand-in for the dynamic-UI SDK's ViewPager container (com.heytap.nearx.dynamicui, not served): the plain
// ViewPager that a dynamic layout's <NormalViewPager> element makes.
package com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NormalViewPager extends ViewPager {
    public NormalViewPager(Context context) {
        super(context);
    }

    public NormalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
