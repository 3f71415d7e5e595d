// Stand-in for the COUI widget library's loading button (com.coui.appcompat.button.COUILoadingButton;
// not served): a button with two states, 0 normal and 1 loading. M() enters loading and shows the
// loading text; L() returns to normal and keeps the text the caller set.
package com.coui.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

public class COUILoadingButton extends COUIButton {
    private int buttonState;
    private CharSequence loadingText;

    public COUILoadingButton(Context context) {
        super(context);
    }

    public COUILoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUILoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getButtonState() {
        return buttonState;
    }

    public void setLoadingText(CharSequence text) {
        loadingText = text;
        if (buttonState == 1) {
            setText(text);
        }
    }

    /** Enters the loading state. */
    public void M() {
        buttonState = 1;
        if (loadingText != null) {
            setText(loadingText);
        }
    }

    /** Returns to the normal state. */
    public void L() {
        buttonState = 0;
    }
}
