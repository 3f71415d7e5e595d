// Part of the stand-in for the COUI widget library's tab bar (com.coui.appcompat.tablayout; not served):
// one tab as d_2's strategy receives it; n sets its text.
package com.coui.appcompat.tablayout;

import com.google.android.material.tabs.TabLayout;

public final class COUITab {
    private final TabLayout.Tab tab;

    COUITab(TabLayout.Tab tab) {
        this.tab = tab;
    }

    /** Sets the tab's text. */
    public COUITab n(CharSequence text) {
        tab.setText(text);
        return this;
    }
}
