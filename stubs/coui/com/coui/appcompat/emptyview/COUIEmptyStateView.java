// Stand-in for the COUI widget library's empty/error state (com.coui.appcompat.emptyview.COUIEmptyStateView;
// not served): a centred column with a title and an action button. The texts come from the
// layout (app:emptyViewTitleText, app:emptyViewActionText); the button is shown only with a text.
package com.coui.appcompat.emptyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.oplus.pay.R;

/**
 * Both texts are read once from the layout attributes, with no setter to change them later; the
 * title takes the secondary label colour, and the click listener goes to the action button rather
 * than to the whole view.
 */
public class COUIEmptyStateView extends LinearLayout {
    private final AppCompatButton actionButton;

    public COUIEmptyStateView(Context context) {
        this(context, null);
    }

    public COUIEmptyStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIEmptyStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.COUIEmptyStateView, defStyleAttr, 0);
        CharSequence title = a.getText(R.styleable.COUIEmptyStateView_emptyViewTitleText);
        CharSequence action = a.getText(R.styleable.COUIEmptyStateView_emptyViewActionText);
        a.recycle();
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.coui_color_label_secondary, context.getTheme()));
        addView(titleView);
        actionButton = new AppCompatButton(context);
        actionButton.setText(action);
        actionButton.setVisibility(action == null ? View.GONE : View.VISIBLE);
        addView(actionButton);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
