// Stand-in for the COUI widget library's expand arrow (com.coui.appcompat.rotateview.COUIRotateView; not
// served): an image that points down when collapsed and turns over (180 degrees) when expanded.
package com.coui.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private static final long ROTATE_DURATION_MS = 200L;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the expanded (true) or collapsed state, turning with an animation when asked. */
    public void b(boolean expanded, boolean animate) {
        float target = expanded ? 180f : 0f;
        animate().cancel();
        if (animate) {
            animate().rotation(target).setDuration(ROTATE_DURATION_MS).start();
        } else {
            setRotation(target);
        }
    }
}
