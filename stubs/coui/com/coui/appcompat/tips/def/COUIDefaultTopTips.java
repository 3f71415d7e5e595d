// Stand-in for the COUI widget library's top tip bar (com.coui.appcompat.tips.def.COUIDefaultTopTips; not
// served): a row of a start icon, the tip text (R.id.title) and a close button (shown only with a
// close drawable).
package com.coui.appcompat.tips.def;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oplus.pay.R;

public class COUIDefaultTopTips extends LinearLayout {
    private final ImageView startIcon;
    protected final TextView tipsText;
    protected final ImageView closeButton;

    public COUIDefaultTopTips(Context context) {
        this(context, null);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        startIcon = new ImageView(context);
        startIcon.setVisibility(GONE);
        addView(startIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipsText = new TextView(context);
        tipsText.setId(R.id.title);
        tipsText.setTextColor(ContextCompat.getColor(context, R.color.coui_color_label_primary));
        tipsText.setPaddingRelative(pad, 0, pad, 0);
        addView(tipsText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeButton = new ImageView(context);
        closeButton.setVisibility(GONE);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTipsText(CharSequence text) {
        tipsText.setText(text);
    }

    public void setTipsTextColor(int color) {
        tipsText.setTextColor(color);
    }

    public void setStartIcon(Drawable icon) {
        startIcon.setImageDrawable(icon);
        startIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setCloseDrawable(Drawable drawable) {
        closeButton.setImageDrawable(drawable);
        closeButton.setVisibility(drawable == null ? GONE : VISIBLE);
    }
}
