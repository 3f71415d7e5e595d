/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager, and
 * does nothing if that service is unavailable.
 */
package com.nearme.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodHelper {

    public static void showSoftInput(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard attaches to the focused view, so focus is requested before asking to
            // show it.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideSoftInput(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
