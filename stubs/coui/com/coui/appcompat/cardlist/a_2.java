// Stand-in for the COUI widget library's card-list helper under its obfuscated name
// (com.coui.appcompat.cardlist.a_2; not served): a = position in group, d = card background.
package com.coui.appcompat.cardlist;

import android.view.View;

public final class a_2 {
    private a_2() {
    }

    public static int a(int count, int position) {
        return COUICardListHelper.getPositionInGroup(count, position);
    }

    public static void d(View view, int positionInGroup) {
        COUICardListHelper.setItemCardBackground(view, positionInGroup);
    }
}
