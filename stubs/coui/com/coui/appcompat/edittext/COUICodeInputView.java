// Stand-in for the COUI widget library's code input (com.coui.appcompat.edittext.COUICodeInputView; not
// served): collects up to six digits (a password field of digits only). Each change before the code is
// complete calls the listener's a(); the sixth digit calls onSuccess(code). j() clears the input
// without calling the listener. The digits are typed into its only child, an edit text.
package com.coui.appcompat.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

public class COUICodeInputView extends FrameLayout {
    private static final int CODE_LENGTH = 6;

    public interface d_2 {
        void a();

        void onSuccess(String code);
    }

    private final AppCompatEditText input;
    private d_2 listener;
    private boolean clearing;

    public COUICodeInputView(Context context) {
        this(context, null);
    }

    public COUICodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        input = new AppCompatEditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setGravity(Gravity.CENTER);
        input.setLetterSpacing(0.5f);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null || clearing) {
                    return;
                }
                if (s.length() == CODE_LENGTH) {
                    listener.onSuccess(s.toString());
                } else {
                    listener.a();
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnInputListener(d_2 listener) {
        this.listener = listener;
    }

    /** The digits entered so far. */
    public String getPhoneCode() {
        Editable text = input.getText();
        return text == null ? "" : text.toString();
    }

    /** Clears the input; the listener is not called for the clearing. */
    public void j() {
        clearing = true;
        input.setText("");
        clearing = false;
    }
}
