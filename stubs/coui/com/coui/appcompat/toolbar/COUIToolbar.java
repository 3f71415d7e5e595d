// Stand-in for the COUI widget library's toolbar (com.coui.appcompat.toolbar.COUIToolbar; not served): an
// AppCompat Toolbar (so it can be the activity's action bar) that can show its title centred
// (setIsTitleCenterStyle(true)) instead of at the start.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

public class COUIToolbar extends Toolbar {
    private boolean titleCenter;
    private CharSequence title;
    private TextView centerTitle;

    public COUIToolbar(Context context) {
        this(context, null);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsTitleCenterStyle(boolean center) {
        setTitleCenterStyle(center);
    }

    public boolean isTitleCenterStyle() {
        return titleCenter;
    }

    public void setTitleCenterStyle(boolean center) {
        if (center == titleCenter) {
            return;
        }
        titleCenter = center;
        if (center) {
            if (centerTitle == null) {
                centerTitle = new TextView(getContext());
                centerTitle.setSingleLine(true);
                TextViewCompat.setTextAppearance(centerTitle, androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
            }
            super.setTitle(null);
            centerTitle.setText(title);
            addView(centerTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            removeView(centerTitle);
            super.setTitle(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleCenter) {
            centerTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }
}
