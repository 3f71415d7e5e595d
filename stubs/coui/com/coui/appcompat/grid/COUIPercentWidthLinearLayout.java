// Stand-in for the COUI widget library's grid-width container (com.coui.appcompat.grid.COUIPercentWidthLinearLayout;
// not served): a LinearLayout. It lays its content out over the full width it is given (the phone
// layout, narrowed to grid columns on no screen), and keeps the nesting flag that
// setIsParentChildHierarchy sets. Its children get its own LayoutParams.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class COUIPercentWidthLinearLayout extends LinearLayout {
    private boolean parentChildHierarchy;

    public COUIPercentWidthLinearLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        parentChildHierarchy = isParentChildHierarchy;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LinearLayout.LayoutParams) {
            return new LayoutParams((LinearLayout.LayoutParams) p);
        }
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** The layout parameters of this container's children. */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LinearLayout.LayoutParams source) {
            super(source);
        }
    }
}
