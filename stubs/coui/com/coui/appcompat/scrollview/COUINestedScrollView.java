// Stand-in for the COUI widget library's scroll view (com.coui.appcompat.scrollview.COUINestedScrollView;
// not served): an AndroidX NestedScrollView.
package com.coui.appcompat.scrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class COUINestedScrollView extends NestedScrollView {
    public COUINestedScrollView(Context context) {
        super(context);
    }

    public COUINestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
