package com.jalrovik.webview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The page container's root layout (rounded corners on large screens; plain here). */
public class RoundRelativeLayout extends RelativeLayout {
    public RoundRelativeLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
