// Stand-in for the COUI widget library's chip (com.coui.appcompat.chip.COUIChip; not served): a
// checkable text label without a box, toggled by a tap, tinted while checked; the chip paddings set
// the label's inset.
package com.coui.appcompat.chip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.oplus.pay.R;

/**
 * Drops the check box's own box drawable and backs the label with two rounded shapes, the checked
 * one added first so it wins while checked; the padding setters cut the float to whole pixels and
 * keep the other sides.
 */
public class COUIChip extends AppCompatCheckBox {
    public COUIChip(Context context) {
        this(context, null);
    }

    public COUIChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, pill(R.color.coui_color_chip_checked));
        background.addState(new int[0], pill(R.color.coui_color_chip));
        setBackground(background);
    }

    private GradientDrawable pill(int colorRes) {
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(ContextCompat.getColor(getContext(), colorRes));
        pill.setCornerRadius(getResources().getDimension(R.dimen.coui_card_radius));
        return pill;
    }

    public void setChipStartPadding(float padding) {
        setPaddingRelative((int) padding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
    }

    public void setChipEndPadding(float padding) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), (int) padding, getPaddingBottom());
    }
}
