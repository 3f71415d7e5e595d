// Stand-in for the COUI widget library's code input (com.coui.appcompat.edittext.COUICodeInputView; not
// served): collects up to six digits (a password field of digits only). Its only child is an edit text
// (id code_container_edittext) that takes what is typed: each text put into it is added to the code and
// the edit text is emptied again; a DEL key on it removes the last digit. Each change before the code is
// complete calls the listener's a(); the sixth digit calls onSuccess(code). j() clears the code without
// calling the listener.
package com.coui.appcompat.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

public class COUICodeInputView extends FrameLayout {
    private static final int CODE_LENGTH = 6;

    public interface d_2 {
        void a();

        void onSuccess(String code);
    }

    private final AppCompatEditText input;
    private final StringBuilder code = new StringBuilder();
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
        input.setId(com.oplus.pay.R.id.code_container_edittext);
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
                if (clearing || s.length() == 0) {
                    return;
                }
                for (int i = 0; i < s.length() && code.length() < CODE_LENGTH; i++) {
                    if (Character.isDigit(s.charAt(i))) {
                        code.append(s.charAt(i));
                    }
                }
                clearing = true;
                s.clear();
                clearing = false;
                notifyChange();
            }
        });
        input.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (code.length() > 0) {
                code.deleteCharAt(code.length() - 1);
                notifyChange();
            }
            return true;
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void notifyChange() {
        if (listener == null) {
            return;
        }
        if (code.length() == CODE_LENGTH) {
            listener.onSuccess(code.toString());
        } else {
            listener.a();
        }
    }

    public void setOnInputListener(d_2 listener) {
        this.listener = listener;
    }

    /** The digits entered so far. */
    public String getPhoneCode() {
        return code.toString();
    }

    /** Clears the input; the listener is not called for the clearing. */
    public void j() {
        code.setLength(0);
        clearing = true;
        input.setText("");
        clearing = false;
    }
}
