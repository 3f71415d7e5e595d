/*
 * Binds a quick-pay prompt layout rooted in a LinearLayout. inflate inflates the layout, attaches
 * it if asked, and calls bind. bind finds six required children by id in a fixed order and keeps
 * five of them plus the root in final fields. A missing child stops binding with a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.button.COUIButtonLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import androidx.viewbinding.ViewBindings;

public final class OpenQuickPayBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final COUIButtonLayout buttonLayout;
    public final COUIButton closeButton;
    public final TextView descriptionText;
    public final ImageView imageView;
    public final COUIButton openButton;
    /**
     * Root taken from the cast in bind; getRoot returns it.
     */
    private final LinearLayout rootLayout;

    private OpenQuickPayBinding(LinearLayout rootLayout, COUIButtonLayout buttonLayout, COUIButton closeBtn, TextView desc, ImageView image, View layoutTitle, COUIButton openBtn) {
        this.rootLayout = rootLayout;
        this.buttonLayout = buttonLayout;
        this.closeButton = closeBtn;
        this.descriptionText = desc;
        this.imageView = image;
        this.openButton = openBtn;
    }

    /**
     * Lookups run btn_layout, close_btn, desc, image, layout_title, open_btn. Before each lookup,
     * i is set to that id, so a null result is reported by exactly that id. Example: if
     * layout_title is absent, i holds R.id.layout_title and the four earlier views were found.
     */
    public static OpenQuickPayBinding bind(View rootView) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{rootView}, null, changeQuickRedirect, true, 8014, new Class[]{View.class}, OpenQuickPayBinding.class);
        if (patchProxyResult.isSupported) {
            return (OpenQuickPayBinding) patchProxyResult.result;
        }
        int i = R.id.btn_layout;
        COUIButtonLayout buttonLayout = (COUIButtonLayout) ViewBindings.findChildViewById(rootView, i);
        if (buttonLayout != null) {
            i = R.id.close_btn;
            COUIButton closeButton = (COUIButton) ViewBindings.findChildViewById(rootView, i);
            if (closeButton != null) {
                i = R.id.desc;
                TextView descView = (TextView) ViewBindings.findChildViewById(rootView, i);
                if (descView != null) {
                    i = R.id.image;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, i);
                    if (imageView != null) {
                        i = R.id.layout_title;
                        // layout_title must exist but no field stores it; it only reaches the
                        // constructor.
                        View layoutTitle = ViewBindings.findChildViewById(rootView, i);
                        if (layoutTitle != null) {
                            i = R.id.open_btn;
                            COUIButton openButton = (COUIButton) ViewBindings.findChildViewById(rootView, i);
                            if (openButton != null) {
                                // The root is cast to LinearLayout only after all six children are
                                // found.
                                return new OpenQuickPayBinding((LinearLayout) rootView, buttonLayout, closeButton, descView, imageView, layoutTitle, openButton);
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup above returns null; i still holds the id that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static OpenQuickPayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, parent, Byte.valueOf(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 8013, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, OpenQuickPayBinding.class);
        if (patchProxyResult.isSupported) {
            return (OpenQuickPayBinding) patchProxyResult.result;
        }
        // Inflated unattached so that the returned view is the layout root; adding it afterwards
        // when attachToParent is true needs a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_outcomes_fragment_open_quick_pay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }
}
