// Stand-in for the COUI widget library's theme utility (com.coui.appcompat.theme, obfuscated name b_2; not
// served): a singleton (i()) whose b(activity) lays the library's theme overlay (R.style.COUIThemeOverlay:
// its colours) over the activity's theme.
package com.coui.appcompat.theme;

import android.app.Activity;

import com.oplus.pay.R;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 i() {
        return INSTANCE;
    }

    public void b(Activity activity) {
        activity.getTheme().applyStyle(R.style.COUIThemeOverlay, true);
    }
}
