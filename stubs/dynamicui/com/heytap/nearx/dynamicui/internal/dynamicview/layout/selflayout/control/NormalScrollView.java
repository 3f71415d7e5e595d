// Stand-in for the dynamic-UI SDK's ScrollView container (com.heytap.nearx.dynamicui, not served): the plain
// ScrollView that a dynamic layout's <NormalScrollView> element makes.
package com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.control;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ScrollView;

public class NormalScrollView extends ScrollView {
    public NormalScrollView(Context context) {
        super(context);
    }

    public NormalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
