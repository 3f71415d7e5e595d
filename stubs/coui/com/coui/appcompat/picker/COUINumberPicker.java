// Part of the stand-in for the COUI widget library's date picker (com.coui.appcompat.picker; not served):
// the number wheel of each date field, a NumberPicker whose side paddings the screens adjust.
package com.coui.appcompat.picker;

import android.content.Context;
import android.widget.NumberPicker;

public class COUINumberPicker extends NumberPicker {
    public COUINumberPicker(Context context) {
        super(context);
    }

    public int getNumberPickerPaddingLeft() {
        return getPaddingLeft();
    }

    public void setNumberPickerPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public int getNumberPickerPaddingRight() {
        return getPaddingRight();
    }

    public void setNumberPickerPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }
}
