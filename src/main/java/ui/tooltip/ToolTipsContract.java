/*
 * Operations a tooltip view helper offers: set up its views from a layout, take text and colour,
 * size itself against a root view, and report a dismiss through a listener.
 */
package ui.tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.TextView;

public interface ToolTipsContract {
    void dismiss();
    void setupView(ViewGroup container);
    int getLayoutId();
    int measureWidth(int measuredMaxWidth, ViewGroup rootView);
    void setTextColor(ColorStateList textColor);
    TextView getContentView();
    void hideDismissButton();
    void init(DismissListener listener, Context context, int type);

    void setText(CharSequence text);
    int[] resolveStyleAttrs();
    void setMaxWidth(ViewGroup rootView, int pagerWidth);
    int getMaxWidth();
}
