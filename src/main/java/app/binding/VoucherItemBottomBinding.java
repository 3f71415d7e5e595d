/*
 * Wraps the voucher bottom layout, whose root is a single Space with no children to look up.
 * inflate builds it detached, attaches it to the parent if asked, and calls bind. bind only
 * rejects null and casts the root. Both static methods give the Robust patch proxy the first
 * chance to return a result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.Objects;

/**
 * View binding for the voucher item bottom spacer layout.
 */
public final class VoucherItemBottomBinding {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final Space rootView;

    private VoucherItemBottomBinding(Space rootView, Space root) {
        this.rootView = rootView;
    }

    public Space getRoot() {
        return rootView;
    }

    public static VoucherItemBottomBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 16279, new Class[]{ LayoutInflater.class, ViewGroup.class, boolean.class }, VoucherItemBottomBinding.class);
        if (result.isSupported) {
            return (VoucherItemBottomBinding) result.result;
        }
        // Inflating detached returns the Space itself. A true attachToParent requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_area_trade_center_vou_item_new_bottom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VoucherItemBottomBinding bind(View rootView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ rootView }, null, changeQuickRedirect, true, 16280, new Class[]{ View.class }, VoucherItemBottomBinding.class);
        if (result.isSupported) {
            return (VoucherItemBottomBinding) result.result;
        }
        // With no child lookups, this check is the only step that rejects a null root. The
        // NullPointerException message is rootView.
        Objects.requireNonNull(rootView, "rootView");
        // A root of any other type throws ClassCastException, and the constructor receives this
        // same Space for both arguments.
        Space root = (Space) rootView;

        return new VoucherItemBottomBinding((Space) rootView, root);
    }
}
