// Stand-in for the dynamic-UI SDK's RecyclerView container (com.heytap.nearx.dynamicui, not served): the plain
// RecyclerView that a dynamic layout's <NormalRecyclerView> element makes.
package com.heytap.nearx.dynamicui.internal.dynamicview.layout.selflayout.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class NormalRecyclerView extends RecyclerView {
    public NormalRecyclerView(Context context) {
        super(context);
    }

    public NormalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
