package com.heytap.webview.extension.jsapi;

import android.app.Activity;

/**
 * The web page (fragment) a common.* JS API call came from.
 */
public interface FragmentInterface {
    Activity getActivity();
}
