/*
 * Gives a view a ripple background. On API 23 and newer it sets the size to wrap_content,
 * optionally applies default padding, installs a RippleBackgroundDrawable and calls
 * DarkModeHelper.allowForceDark with false. Older versions only set the text_ripple_bg drawable. A
 * null view is ignored.
 */
package app.widget2;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.pay.R;

import ripple.RippleBackgroundDrawable;
import theme.DarkModeHelper;

/**
 * TextView水波纹效果。
 * <br/>Android M（API 23）及以上动态设置波纹背景，低版本使用text_ripple_bg资源作为背景。
 */
public class TextRippleHelper {

    /**
     * 应用TextRipple效果
     *
     * @param targetView
     * @param keepPadding 是否保留使用者原设置的padding
     *        只有设置为false时才会重置padding为默认值
     */
    public static void applyTextRipple(View targetView, boolean keepPadding) {
        if (targetView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            // 宽高改为wrap_content
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // Without existing params, a plain ViewGroup.LayoutParams is created with both
                // dimensions set to wrap_content.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            targetView.setLayoutParams(layoutParams);
            if (!keepPadding) {
                int vsp = targetView.getContext().getResources().getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_vertical);
                int hsp = targetView.getContext().getResources().getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_horizontal);
                // The horizontal dimension goes on the left and right, and the vertical one on the
                // top and bottom.
                targetView.setPadding(hsp, vsp, hsp, vsp);
            }
            RippleBackgroundDrawable drawable = new RippleBackgroundDrawable(targetView.getContext());
            drawable.init();
            targetView.setBackground(drawable);
            DarkModeHelper.allowForceDark(targetView, false);
        } else {
            // Below API 23 the layout size and padding are left unchanged.
            targetView.setBackground(targetView.getContext().getDrawable(R.drawable.text_ripple_bg));
        }
    }

    /**
     * Passes false, so the padding is reset to the default dimensions.
     */
    public static void applyDefaultTextRipple(TextView targetView) {
        applyTextRipple(targetView, false);
    }

}
