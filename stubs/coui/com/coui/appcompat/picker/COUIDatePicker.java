// Stand-in for the COUI widget library's date picker (com.coui.appcompat.picker.COUIDatePicker; not
// served): three number wheels in a row, year, month (0 to 11) and day, set to today. The day wheel
// follows the month's length.
package com.coui.appcompat.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class COUIDatePicker extends LinearLayout {
    private final COUINumberPicker yearSpinner;
    private final COUINumberPicker monthSpinner;
    private final COUINumberPicker daySpinner;

    public COUIDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        yearSpinner = addWheel(context, 1900, 2100, today.get(Calendar.YEAR));
        monthSpinner = addWheel(context, 0, 11, today.get(Calendar.MONTH));
        daySpinner = addWheel(context, 1, 31, today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener dayRange = (picker, oldVal, newVal) -> updateDayRange();
        yearSpinner.setOnValueChangedListener(dayRange);
        monthSpinner.setOnValueChangedListener(dayRange);
        updateDayRange();
    }

    private COUINumberPicker addWheel(Context context, int min, int max, int value) {
        COUINumberPicker wheel = new COUINumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearSpinner.getValue(), monthSpinner.getValue(), 1);
        daySpinner.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public COUINumberPicker getYearSpinner() {
        return yearSpinner;
    }

    public COUINumberPicker getMonthSpinner() {
        return monthSpinner;
    }

    public COUINumberPicker getDaySpinner() {
        return daySpinner;
    }
}
