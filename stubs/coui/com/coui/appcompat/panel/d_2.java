// Stand-in for the COUI widget library's bottom-sheet panel dialog (com.coui.appcompat.panel, obfuscated
// name d_2; not served): a Material BottomSheetDialog. Z2 and R2 set the panel's background colour,
// p() gives the panel's behaviour (V: whether it can be dragged), F1() opens it at its content's
// full height.
package com.coui.appcompat.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.oplus.pay.R;

public class d_2 extends BottomSheetDialog {
    public d_2(Context context, int theme) {
        super(context, theme);
    }

    /** Sets the panel's background colour. */
    public void Z2(int color) {
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        float r = getContext().getResources().getDimension(R.dimen.coui_panel_radius);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(new float[]{r, r, r, r, 0f, 0f, 0f, 0f});
        sheet.setBackground(background);
    }

    /** Sets the panel's background colour (as Z2). */
    public void R2(int color) {
        Z2(color);
    }

    /** The panel's behaviour. */
    public Behavior p() {
        return new Behavior(getBehavior());
    }

    /** Opens the panel at its content's full height, with no half-open step. */
    public void F1() {
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** The panel's behaviour, as the screens reach it. */
    public static final class Behavior {
        private final BottomSheetBehavior<FrameLayout> behavior;

        Behavior(BottomSheetBehavior<FrameLayout> behavior) {
            this.behavior = behavior;
        }

        /** Whether the panel can be dragged. */
        public void V(boolean draggable) {
            behavior.setDraggable(draggable);
        }
    }
}
