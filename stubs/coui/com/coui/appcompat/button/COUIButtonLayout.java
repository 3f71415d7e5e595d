// Stand-in for the COUI widget library's button row (com.coui.appcompat.button.COUIButtonLayout; not
// served): a LinearLayout that lays its buttons out as the layout says.
package com.coui.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIButtonLayout extends LinearLayout {
    public COUIButtonLayout(Context context) {
        super(context);
    }

    public COUIButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
