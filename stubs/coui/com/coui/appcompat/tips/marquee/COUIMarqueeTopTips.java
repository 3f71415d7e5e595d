// Stand-in for the COUI widget library's scrolling top tip bar (com.coui.appcompat.tips.marquee.COUIMarqueeTopTips;
// not served): the top tip bar on one line; g() starts the text scrolling sideways; the close button
// calls the close listener.
package com.coui.appcompat.tips.marquee;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.coui.appcompat.tips.def.COUIDefaultTopTips;

public class COUIMarqueeTopTips extends COUIDefaultTopTips {
    public COUIMarqueeTopTips(Context context) {
        this(context, null);
    }

    public COUIMarqueeTopTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIMarqueeTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tipsText.setSingleLine(true);
        tipsText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setCloseBtnListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /** Starts the text scrolling. */
    public void g() {
        tipsText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tipsText.setMarqueeRepeatLimit(-1);
        tipsText.setSelected(true);
    }
}
