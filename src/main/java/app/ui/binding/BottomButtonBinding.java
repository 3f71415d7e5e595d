/*
 * Binds a single-button row: the root must be a LinearLayout holding a button with id btn_bottom,
 * and that button is the only view the binding keeps.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.coui.appcompat.button.COUIButton;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class BottomButtonBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final COUIButton bottomButton;

    private BottomButtonBinding(LinearLayout oneButton, COUIButton bottomButton, LinearLayout rootView) {
        this.bottomButton = bottomButton;
    }

    /**
     * btn_bottom is searched under rootView first. The LinearLayout cast happens only after the
     * button is found, so a missing button is reported before a wrong root type.
     */
    public static BottomButtonBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 7998, new Class[]{View.class}, BottomButtonBinding.class);
        if (patchProxyResult.isSupported) {
            return (BottomButtonBinding) patchProxyResult.result;
        }
        COUIButton button = (COUIButton) ViewBindings.findChildViewById(rootView, R.id.btn_bottom);
        if (button != null) {
            LinearLayout linearLayout = (LinearLayout) rootView;
            return new BottomButtonBinding(linearLayout, button, linearLayout);
        }
        // Reached only when btn_bottom is absent; the message ends with that id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.btn_bottom)));
    }
}
