/*
 * Desaturates a dialog's whole window when the static switch is on, by drawing its decor view
 * through a zero-saturation color filter.
 */
package com.jalrovik.webview.util;

import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/** Mourning-day gray mode: when it is on, dialogs draw in gray. */
public class GrayLayoutUtils {
    /**
     * Read on each call only, so turning it on later leaves dialogs already shown in color.
     */
    public static boolean grayMode;

    public static void setDialogGrayLayout(Dialog dialog) {
        if (!grayMode || dialog == null || dialog.getWindow() == null) return;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        dialog.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
