/*
 * Binds a quick-pay prompt layout rooted in a ConstraintLayout. inflate inflates the layout,
 * attaches it if asked, and calls bind. bind finds six required children by id in a fixed order
 * and keeps five of them plus the root in final fields. A missing child stops binding with a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.button.COUIButtonLayout;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class OpenQuickPayAcrossBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final COUIButton closeButton;
    public final TextView descriptionText;
    public final ImageView imageView;
    public final COUIButton openButton;
    /**
     * Root taken from the cast in bind; getRoot returns it.
     */
    private final ConstraintLayout rootLayout;
    public final COUIToolbar toolbar;

    private OpenQuickPayAcrossBinding(ConstraintLayout rootLayout, COUIButton closeBtn, TextView desc, COUIButtonLayout horizontalButtonLayout, ImageView image, COUIButton openBtn, COUIToolbar toolbar) {
        this.rootLayout = rootLayout;
        this.closeButton = closeBtn;
        this.descriptionText = desc;
        this.imageView = image;
        this.openButton = openBtn;
        this.toolbar = toolbar;
    }

    /**
     * Lookups run close_btn, desc, horizontal_button_layout, image, open_btn, toolbar. Before each
     * lookup, i is set to that id, so a null result is reported by exactly that id. Example: if
     * image is absent, i holds R.id.image and the three earlier views were found.
     */
    public static OpenQuickPayAcrossBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 8010, new Class[]{View.class}, OpenQuickPayAcrossBinding.class);
        if (patchProxyResult.isSupported) {
            return (OpenQuickPayAcrossBinding) patchProxyResult.result;
        }
        int i = R.id.close_btn;
        COUIButton closeButton = (COUIButton) ViewBindings.findChildViewById(rootView, i);
        if (closeButton != null) {
            i = R.id.desc;
            TextView descView = (TextView) ViewBindings.findChildViewById(rootView, i);
            if (descView != null) {
                i = R.id.horizontal_button_layout;
                // The button layout must exist, but no field stores it; it is only checked and
                // passed to the constructor.
                COUIButtonLayout buttonLayout = (COUIButtonLayout) ViewBindings.findChildViewById(rootView, i);
                if (buttonLayout != null) {
                    i = R.id.image;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, i);
                    if (imageView != null) {
                        i = R.id.open_btn;
                        COUIButton openButton = (COUIButton) ViewBindings.findChildViewById(rootView, i);
                        if (openButton != null) {
                            i = R.id.toolbar;
                            COUIToolbar toolbar = (COUIToolbar) ViewBindings.findChildViewById(rootView, i);
                            if (toolbar != null) {
                                // The root is cast to ConstraintLayout only after all six children
                                // are found, so a wrong root type shows as a ClassCastException
                                // only in that case.
                                return new OpenQuickPayAcrossBinding((ConstraintLayout) rootView, closeButton, descView, buttonLayout, imageView, openButton, toolbar);
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup above returns null; i still holds the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static OpenQuickPayAcrossBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, Byte.valueOf(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 8009, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, OpenQuickPayAcrossBinding.class);
        if (patchProxyResult.isSupported) {
            return (OpenQuickPayAcrossBinding) patchProxyResult.result;
        }
        // Inflated unattached so that the returned view is the layout root; adding it afterwards
        // when attachToParent is true needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_outcomes_fragment_open_quick_pay_across, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
