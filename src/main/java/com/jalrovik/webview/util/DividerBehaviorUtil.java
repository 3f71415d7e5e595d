package com.jalrovik.webview.util;

import android.view.View;

/** The title bar's divider follows the page's scroll: it shows once the page is scrolled. */
public class DividerBehaviorUtil {
    private static final DividerBehaviorUtil INSTANCE = new DividerBehaviorUtil();

    public static DividerBehaviorUtil getInstance() { return INSTANCE; }

    public void setDividerAlpha(View divider, int scrollTop) {
        divider.setAlpha(Math.min(1f, Math.max(0f, scrollTop / 300f)));
    }

    public void setDividerWidth(View divider, int scrollTop) {
        divider.setScaleX(Math.min(1f, Math.max(0f, scrollTop / 300f)));
    }
}
