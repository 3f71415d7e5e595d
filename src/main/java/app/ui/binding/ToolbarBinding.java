/*
 * Binds a toolbar container whose root is a FrameLayout holding a toolbar and a top_line view.
 * Only top_line and the root are kept, and a missing child stops binding with a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final View topLine;
    public final FrameLayout rootView;

    private ToolbarBinding(FrameLayout rootView, COUIToolbar opayLibuiToolbar, FrameLayout rootView2, View topLine) {
        this.topLine = topLine;
        this.rootView = rootView;
    }

    /**
     * Checks opay_libui_toolbar first, then top_line. i moves to top_line only after the toolbar
     * is found, so the exception names the first missing id. The toolbar is verified but not
     * stored.
     */
    public static ToolbarBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 7976, new Class[]{View.class}, ToolbarBinding.class);
        if (patchProxyResult.isSupported) {
            return (ToolbarBinding) patchProxyResult.result;
        }
        int i = R.id.opay_libui_toolbar;
        COUIToolbar toolbar = (COUIToolbar) ViewBindings.findChildViewById(rootView, i);
        if (toolbar != null) {
            // The cast runs once the toolbar is found, before top_line is checked, so a root that
            // is not a FrameLayout fails here even when top_line is also missing.
            FrameLayout frameLayout = (FrameLayout) rootView;
            View topLine = ViewBindings.findChildViewById(rootView, R.id.top_line);
            if (topLine != null) {
                return new ToolbarBinding(frameLayout, toolbar, frameLayout, topLine);
            }
            i = R.id.top_line;
        }
        // Reached when either lookup returns null; the message ends with the resource name of the
        // missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
