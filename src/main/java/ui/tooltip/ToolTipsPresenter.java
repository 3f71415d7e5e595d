/*
 * Builds and styles the content of a tooltip of one of two types: type 0 uses the standard style
 * and shows a dismiss button, while any other type uses the detail floating style and hides that
 * button. Calls must come in order: init stores the listener, context and type; resolveStyleAttrs
 * picks the style attribute and theme from the type and dark mode; setupView reads that style and
 * binds the views. Text set before setupView waits in pendingText and is shown once the views
 * exist.
 */
package ui.tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.hotfix.CouponStyleable;

import com.oplus.pay.R;

import darkmode.DarkModeUtil;

import text.FontScaleUtil;

public class ToolTipsPresenter implements ToolTipsContract {
    private ScrollView scrollView;

    private TextView contentView;

    private ImageView dismissView;
    private DismissListener listener;

    private Context context;

    private int type;

    /**
     * Style attribute and style resource, in that order; both stay 0 until resolveStyleAttrs runs,
     * and setupView reads them.
     */
    private int[] styleAttrs = new int[2];
    private CharSequence pendingText;

    @Override
    public void setupView(ViewGroup container) {
        // Values at fixed indexes of the styleable become the scroll view's gravity, its margins
        // and the text colour; an undefined colour comes back null and the layout's colour is
        // kept.
        TypedArray a = this.context.obtainStyledAttributes(null, CouponStyleable.COUIToolTips, this.styleAttrs[0], this.styleAttrs[1]);
        final int gravity = a.getInt(7, 0);
        int paddingStart = a.getDimensionPixelSize(10, 0);
        int paddingTop = a.getDimensionPixelSize(11, 0);
        int paddingEnd = a.getDimensionPixelSize(9, 0);
        int paddingBottom = a.getDimensionPixelSize(8, 0);
        ColorStateList textColor = a.getColorStateList(12);
        a.recycle();
        contentView = container.findViewById(R.id.contentTv);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        scrollView = container.findViewById(R.id.scrollView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        params.gravity = gravity;
        params.setMargins(paddingStart, paddingTop, paddingEnd, paddingBottom);
        // Start and end margins are set as well, so the spacing follows the layout direction in
        // right-to-left layouts.
        params.setMarginStart(paddingStart);
        params.setMarginEnd(paddingEnd);
        scrollView.setLayoutParams(params);
        float fontScale = this.context.getResources().getConfiguration().fontScale;
        int contentTextSize = (int) FontScaleUtil.getScaledSize(this.context.getResources().getDimensionPixelSize(this.type == 0 ? R.dimen.tool_tips_content_text_size : R.dimen.detail_floating_content_text_size), fontScale, 4);
        // Unit 0 is pixels, so the already scaled size is not scaled again by the system font
        // scale.
        this.contentView.setTextSize(0, (float) contentTextSize);
        if (textColor != null) {
            this.contentView.setTextColor(textColor);
        }
        // Null and empty pending text both leave the layout's own text in place.
        if (!TextUtils.isEmpty(this.pendingText)) {
            this.contentView.setText(this.pendingText);
        }
        dismissView = (ImageView) container.findViewById(R.id.dismissIv);
        if (this.type == 0) {
            this.dismissView.setVisibility(View.VISIBLE);
            this.dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolTipsPresenter.this.listener.dismiss();
                }
            });
        } else {
            this.dismissView.setVisibility(View.GONE);
        }
        final int cancelInset = this.context.getResources().getDimensionPixelOffset(R.dimen.couiToolTipsCancelButtonInsects);
        // Enlarge the dismiss button's touch area once it has been laid out.
        this.dismissView.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                androidx.coordinatorlayout.widget.b_2.a(container, dismissView, delegateArea);
                // A negative inset grows the rectangle on every side: with an inset of 12, a 24 by
                // 24 area becomes 48 by 48.
                delegateArea.inset(-cancelInset, -cancelInset);
                container.setTouchDelegate(new TouchDelegate(delegateArea, dismissView));
            }
        });
    }

    @Override
    public int measureWidth(int measuredMaxWidth, ViewGroup rootView) {
        // Caps the width at the root's measured width: a root of 1080 with a max of 900 gives 900,
        // and a root of 720 gives 720.
        return Math.min(rootView.getMeasuredWidth(), measuredMaxWidth);
    }

    @Override
    public int getLayoutId() {
        return R.layout.coui_tool_tips_layout;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void setTextColor(ColorStateList textColor) {
        // Before setupView the colour is dropped, not held back the way setText holds text.
        if (contentView != null) {
            contentView.setTextColor(textColor);
        }
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    @Override
    public void hideDismissButton() {
        // Has no effect before setupView, which then sets the visibility from the type again.
        if (dismissView != null) {
            dismissView.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(DismissListener listener, Context context, int type) {
        this.listener = listener;
        this.context = context;
        this.type = type;
    }

    @Override
    public void setText(CharSequence text) {
        if (this.contentView != null) {
            this.contentView.setText(text);
        } else {
            pendingText = text;
        }
    }

    @Override
    public int[] resolveStyleAttrs() {
        // Fills and returns the same array that setupView reads, so a caller's changes to it reach
        // the next setupView.
        if (this.type == 0) {
            this.styleAttrs[0] = R.attr.couiToolTipsStyle;
            this.styleAttrs[1] = DarkModeUtil.isDarkMode(this.context) ? R.style.COUIToolTips_Dark : R.style.COUIToolTips;
        } else {
            this.styleAttrs[0] = R.attr.couiToolTipsDetailFloatingStyle;
            this.styleAttrs[1] = DarkModeUtil.isDarkMode(this.context) ? R.style.COUIToolTips_DetailFloating_Dark : R.style.COUIToolTips_DetailFloating;
        }
        return styleAttrs;
    }

    @Override
    public void setMaxWidth(ViewGroup rootView, int pagerWidth) {
        // Needs setupView first for scrollView and contentView. The text width is what remains
        // after the root padding and the scroll view margins: a pager of 1000, paddings of 20 and
        // 20 and margins of 16 and 16 give 928.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        contentView.setMaxWidth(pagerWidth - rootView.getPaddingLeft() - rootView.getPaddingRight() - params.leftMargin - params.rightMargin);
    }

    @Override
    public int getMaxWidth() {
        return this.context.getResources().getDimensionPixelSize(R.dimen.tool_tips_max_width);
    }

    private ToolTipsPresenter(Builder builder) {
        pendingText = builder.title;
    }

    public static class Builder {
        private CharSequence title;

        public ToolTipsPresenter build() {
            return new ToolTipsPresenter(this);
        }
    }
}
