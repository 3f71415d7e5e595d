// Stand-in for the COUI widget library's divider defaults (androidx.recyclerview.widget.i_2, obfuscated; a
// COUI class in the AndroidX package; not served): what COUIRecyclerView.c_2 answers when a row holder
// does not decide itself: a divider under the row (a), no insets (c start, e end), no views to line up
// with (b start, d end).
package androidx.recyclerview.widget;

import android.view.View;

public final class i_2 {
    private i_2() {
    }

    public static boolean a(COUIRecyclerView.c_2 row) {
        return true;
    }

    public static View b(COUIRecyclerView.c_2 row) {
        return null;
    }

    public static int c(COUIRecyclerView.c_2 row) {
        return 0;
    }

    public static View d(COUIRecyclerView.c_2 row) {
        return null;
    }

    public static int e(COUIRecyclerView.c_2 row) {
        return 0;
    }
}
