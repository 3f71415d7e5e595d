// Stand-in for the COUI widget library's titled input (com.coui.appcompat.edittext.COUIInputView; not
// served): a vertical LinearLayout inflated from getLayoutResId() (R.layout.coui_input_view unless a
// subclass gives its own). A layout given by a subclass holds the same ids: R.id.title (TextView),
// R.id.edit_text (COUIEditText) and R.id.text_input_error (TextView, the error line, GONE until F()).
package com.coui.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.pay.R;

public class COUIInputView extends LinearLayout {
    public COUIInputView(Context context) {
        this(context, null);
    }

    public COUIInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
    }

    public int getLayoutResId() {
        return R.layout.coui_input_view;
    }

    public COUIEditText getEditText() {
        return findViewById(R.id.edit_text);
    }

    public CharSequence getTitle() {
        TextView title = findViewById(R.id.title);
        return title == null ? null : title.getText();
    }

    public void setTitle(CharSequence text) {
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(text);
            title.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }
    }

    /** Shows the error line with this text; an empty text hides it. */
    public void F(CharSequence error) {
        TextView errorView = findViewById(R.id.text_input_error);
        if (errorView != null) {
            errorView.setText(error);
            errorView.setVisibility(error == null || error.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
