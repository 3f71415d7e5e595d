package com.heytap.nearx.dynamicui.deobfuscated;

import android.view.ViewGroup;

/** Layout parameters of a dynamic-layout view. */
public interface IRapidParams {
    ViewGroup.LayoutParams getLayoutParams();
}
