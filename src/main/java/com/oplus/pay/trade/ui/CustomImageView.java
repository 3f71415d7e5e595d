/*
 * Clips this image view's drawing to a rectangle with rounded top corners and square bottom
 * corners. The clip path is rebuilt from the view's current size on each draw, before
 * AppCompatImageView renders the image inside it. onDraw first asks PatchProxy whether a patch
 * replaces it, and skips all of its own drawing when isSupported is true.
 */
package com.oplus.pay.trade.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CustomImageView extends AppCompatImageView {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * addRoundRect reads x,y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left, so this gives 36 px radii on the two top corners and none at the bottom; the
     * values are pixels, not dp.
     */
    private float[] cornerRadii = {36f,36f,36f,36f,0f,0f,0f,0f};

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 17119, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii, Path.Direction.CW);
        // Clipping before super.onDraw means no part of the image outside the rounded outline is
        // painted.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
