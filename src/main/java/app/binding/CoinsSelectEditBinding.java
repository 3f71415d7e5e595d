/*
 * Builds a holder for a layout made of one EditText: inflate creates that view from its resource,
 * adds it to the parent only when asked, and delegates to bind, which verifies and casts the root
 * kept for getRootView. A Robust redirect, when present, may answer either static call first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.Objects;

public final class CoinsSelectEditBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final EditText rootView;
    private CoinsSelectEditBinding(EditText editText, EditText editText2) {
        this.rootView = editText;
    }
    public EditText getRootView() {
        return this.rootView;
    }
    public static CoinsSelectEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16539, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, CoinsSelectEditBinding.class);
        if (proxy.isSupported) {
            return (CoinsSelectEditBinding) proxy.result;
        }
        // Passing viewGroup with attach set to false lets the parent supply the root's layout
        // params while leaving the add to the next step; with attachToParent true, viewGroup must
        // not be null or addView throws.
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_trade_center_item_coins_select_edit, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static CoinsSelectEditBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16540, new Class[]{View.class}, CoinsSelectEditBinding.class);
        if (proxy.isSupported) {
            return (CoinsSelectEditBinding) proxy.result;
        }
        Objects.requireNonNull(view, "rootView");
        // Throws ClassCastException when the root is not an EditText.
        EditText editText = (EditText) view;
        return new CoinsSelectEditBinding(editText, editText);
    }
}
