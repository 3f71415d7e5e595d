// Stand-in for the COUI widget library's grid-width container (com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
// not served): a FrameLayout. It lays its content out over the full width it is given (the phone
// layout, narrowed to grid columns on no screen), and keeps the nesting flag that
// setIsParentChildHierarchy sets.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPercentWidthFrameLayout extends FrameLayout {
    private boolean parentChildHierarchy;

    public COUIPercentWidthFrameLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        parentChildHierarchy = isParentChildHierarchy;
    }
}
