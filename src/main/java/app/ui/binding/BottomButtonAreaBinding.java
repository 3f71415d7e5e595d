/*
 * Binds a LinearLayout button area by finding a button container, a frame area and a
 * recommendation check box by id. The container is bound through BottomButtonBinding. Only the
 * nested binding and the check box are kept, and any missing view stops binding with a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BottomButtonAreaBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final BottomButtonBinding bottomButtons;
    public final CheckBox recommendCheckBox;

    private BottomButtonAreaBinding(LinearLayout rootView, BottomButtonBinding bottomButtons, FrameLayout flButtonArea, CheckBox recommendCheckBox) {
        this.bottomButtons = bottomButtons;
        this.recommendCheckBox = recommendCheckBox;
    }

    /**
     * Lookups run in the order container, frame, check box. i holds the id of the first one
     * missing, so the thrown message names it.
     */
    public static BottomButtonAreaBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 8006, new Class[]{View.class}, BottomButtonAreaBinding.class);
        if (patchProxyResult.isSupported) {
            return (BottomButtonAreaBinding) patchProxyResult.result;
        }
        int i = R.id.bottom_button_one_container;
        View buttonContainer = ViewBindings.findChildViewById(rootView, i);
        if (buttonContainer != null) {
            // The container is bound before the other lookups, so a container without its
            // btn_bottom button throws from BottomButtonBinding first.
            BottomButtonBinding bottomButtons = BottomButtonBinding.bind(buttonContainer);
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_button_area);
            if (frameLayout != null) {
                CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.rb_bottom_recommend);
                if (checkBox != null) {
                    // The root is cast to LinearLayout only after all three views are found.
                    return new BottomButtonAreaBinding((LinearLayout) rootView, bottomButtons, frameLayout, checkBox);
                }
                i = R.id.rb_bottom_recommend;
            } else {
                i = R.id.fl_button_area;
            }
        }
        // Example: if the frame exists but rb_bottom_recommend does not, i was moved to that id,
        // and the message ends with its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
