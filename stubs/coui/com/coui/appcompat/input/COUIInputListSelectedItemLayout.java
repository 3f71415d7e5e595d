// Stand-in for the COUI widget library's input card row (com.coui.appcompat.input.COUIInputListSelectedItemLayout;
// not served): a LinearLayout row holding an input.
package com.coui.appcompat.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIInputListSelectedItemLayout extends LinearLayout {
    public COUIInputListSelectedItemLayout(Context context) {
        super(context);
    }

    public COUIInputListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIInputListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
