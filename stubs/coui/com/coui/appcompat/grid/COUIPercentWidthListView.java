// Stand-in for the COUI widget library's grid-width list (com.coui.appcompat.grid.COUIPercentWidthListView;
// not served): a COUIListView laid out over the full width it is given (the phone layout).
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import com.coui.appcompat.list.COUIListView;

public class COUIPercentWidthListView extends COUIListView {
    public COUIPercentWidthListView(Context context) {
        super(context);
    }

    public COUIPercentWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
