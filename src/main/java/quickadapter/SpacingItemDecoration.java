/*
 * Adds spacing around RecyclerView items: per-column left, right and top offsets under
 * GridLayoutManager, and top offsets only under LinearLayoutManager. getItemOffsets picks the case
 * from the parent's layout manager on every call, and other layout managers get no offsets.
 */
package quickadapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    public static ChangeQuickRedirect changeQuickRedirect;
    private int headerSpacing;
    private int itemSpacing;
    /**
     * The default of 3 holds until the first grid layout pass; after that it is overwritten from
     * the GridLayoutManager on each call.
     */
    int spanCount = 3;
    private boolean hasHeaderSpacing = false;
    private boolean noTopSpacing = false;

    public SpacingItemDecoration(int headerSpacing) {
        this.headerSpacing = headerSpacing;
    }

    public SpacingItemDecoration(int headerSpacing, int itemSpacing) {
        this.headerSpacing = headerSpacing;
    }

    public SpacingItemDecoration(int headerSpacing, int itemSpacing, boolean hasHeaderSpacing) {
        this.headerSpacing = headerSpacing;
        this.itemSpacing = itemSpacing;
        this.hasHeaderSpacing = hasHeaderSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, changeQuickRedirect, false, 19781, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int position = parent.getChildLayoutPosition(view);
        // The grid check must come first, because GridLayoutManager extends LinearLayoutManager
        // and would otherwise take the linear branch.
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            // Items in the first row, where the position is below spanCount, get a fixed 10dp top;
            // later rows get headerSpacing.
            if (position / (spanCount) < 1)
                outRect.top = dpToPx(10, parent.getResources());
            else
                outRect.top = headerSpacing;
            if (noTopSpacing)
                outRect.top = 0;
            int col = position % spanCount;
            // Splits headerSpacing so each gap between columns equals headerSpacing and the outer
            // edges get none: with spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right
            // of 0/20, 10/10 and 20/0.
            outRect.left = col * headerSpacing / spanCount;
            outRect.right = headerSpacing - (col + 1) * headerSpacing / spanCount;
        } else if (manager instanceof LinearLayoutManager) {
            // With hasHeaderSpacing, only position 0 uses headerSpacing and the rest use
            // itemSpacing; without it, every item uses headerSpacing.
            if (hasHeaderSpacing) {

                if (position == 0) {
                    outRect.top = headerSpacing;
                } else {
                    outRect.top = itemSpacing;
                }
            } else {
                outRect.top = headerSpacing;
            }

        }
    }

    private int dpToPx(float dp, Resources r) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Float(dp), r}, this, changeQuickRedirect, false, 19782, new Class[]{Float.TYPE, Resources.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else {
            // Multiplies by the display density and truncates the result: 10dp at density 2.625 is
            // 26.25, returned as 26.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        }
    }

}
