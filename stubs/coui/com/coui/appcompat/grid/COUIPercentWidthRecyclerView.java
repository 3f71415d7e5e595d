// Stand-in for the COUI widget library's grid-width list (com.coui.appcompat.grid.COUIPercentWidthRecyclerView;
// not served): a COUIRecyclerView laid out over the full width it is given (the phone layout); it keeps
// the nesting flag that setIsParentChildHierarchy sets.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    private boolean parentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        parentChildHierarchy = isParentChildHierarchy;
    }
}
