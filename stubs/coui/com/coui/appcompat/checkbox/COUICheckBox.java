// Stand-in for the COUI widget library's check box (com.coui.appcompat.checkbox.COUICheckBox; not
// served): an AppCompat check box that reports its state to a listener as 0 (unchecked) or 2 (checked).
package com.coui.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    private static final int SELECT_NONE = 0;
    private static final int SELECT_ALL = 2;

    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    private OnStateChangeListener stateListener;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, checked ? SELECT_ALL : SELECT_NONE);
        }
    }
}
