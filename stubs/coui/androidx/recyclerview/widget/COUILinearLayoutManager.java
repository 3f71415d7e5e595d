// Stand-in for the COUI widget library's layout manager (androidx.recyclerview.widget.COUILinearLayoutManager,
// a COUI class in the AndroidX package; not served): a vertical LinearLayoutManager; m() says whether
// the list scrolls itself (a list inside a scrolling page overrides it to answer false).
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(Context context) {
        super(context);
    }

    public boolean m() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return m() && super.canScrollVertically();
    }
}
