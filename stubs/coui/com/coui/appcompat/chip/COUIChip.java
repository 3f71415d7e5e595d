// Stand-in for the COUI widget library's chip (com.coui.appcompat.chip.COUIChip; not served): a
// checkable text label without a box, toggled by a tap; the chip paddings set the label's inset.
package com.coui.appcompat.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUIChip extends AppCompatCheckBox {
    public COUIChip(Context context) {
        this(context, null);
    }

    public COUIChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
    }

    public void setChipStartPadding(float padding) {
        setPaddingRelative((int) padding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
    }

    public void setChipEndPadding(float padding) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), (int) padding, getPaddingBottom());
    }
}
