// Stand-in for the COUI widget library's tab bar (com.coui.appcompat.tablayout.COUITabLayout; not served):
// a Material TabLayout; d_2 ties its tabs to a COUIViewPager2.
package com.coui.appcompat.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class COUITabLayout extends TabLayout {
    public COUITabLayout(Context context) {
        super(context);
    }

    public COUITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
