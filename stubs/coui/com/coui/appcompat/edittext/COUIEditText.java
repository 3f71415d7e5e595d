// Stand-in for the COUI widget library's edit text (com.coui.appcompat.edittext.COUIEditText; not
// served): an AppCompat edit text with the library's extras the screens use: a "fast delete" clear
// button at the end while it holds text, a box background mode, and listeners told when an error is
// set or cleared (i_2.a: the error state changed; i_2.b: the error message is to show or hide).
package com.coui.appcompat.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class COUIEditText extends AppCompatEditText {
    public interface i_2 {
        void a(boolean errorState);

        void b(boolean showError);
    }

    private final List<i_2> errorListeners = new ArrayList<>();
    private boolean fastDeletable;
    private boolean errorState;
    private Drawable deleteIcon;

    public COUIEditText(Context context) {
        this(context, null);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon();
            }
        });
    }

    public boolean isFastDeletable() {
        return fastDeletable;
    }

    public void setFastDeletable(boolean fastDeletable) {
        this.fastDeletable = fastDeletable;
        updateDeleteIcon();
    }

    /** 0 keeps the edit text's own underline; any other mode leaves the box to the container. */
    public void setBoxBackgroundMode(int mode) {
        if (mode != 0) {
            setBackground(null);
        }
    }

    /** Adds a listener told when the error state changes. */
    public void q(i_2 listener) {
        if (listener != null) {
            errorListeners.add(listener);
        }
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        super.setError(error, icon);
        boolean state = error != null;
        if (errorListeners == null || state == errorState) {
            return;
        }
        errorState = state;
        for (i_2 listener : new ArrayList<>(errorListeners)) {
            listener.a(state);
            listener.b(state);
        }
    }

    private void updateDeleteIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = fastDeletable && getText() != null && getText().length() > 0;
        if (show && deleteIcon == null) {
            deleteIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_delete);
        }
        Drawable end = show ? deleteIcon : null;
        if (d[2] != end) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], end, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (fastDeletable && end != null && end == deleteIcon && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int edge = end.getBounds().width() + getCompoundDrawablePadding() + (rtl ? getPaddingLeft() : getPaddingRight());
            boolean onIcon = rtl ? event.getX() <= edge : event.getX() >= getWidth() - edge;
            if (onIcon) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
