/*
 * Wraps the voucher tips layout, whose root is a single COUIDefaultTopTips with no children to
 * look up. inflate builds it detached, attaches it to the parent if asked, and calls bind. bind
 * only rejects null and casts the root. Both static methods let the Robust patch proxy supply the
 * result first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coui.appcompat.tips.def.COUIDefaultTopTips;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.Objects;

/**
 * View binding for the voucher item tips layout.
 */
public final class VoucherItemTipsBinding {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final COUIDefaultTopTips rootView;

    private VoucherItemTipsBinding(COUIDefaultTopTips rootView, COUIDefaultTopTips root) {
        this.rootView = rootView;
    }

    public COUIDefaultTopTips getRoot() {
        return rootView;
    }

    public static VoucherItemTipsBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ inflater, parent, new Byte(attachToParent ? (byte) 1 : (byte) 0) }, null, changeQuickRedirect, true, 16283, new Class[]{ LayoutInflater.class, ViewGroup.class, boolean.class }, VoucherItemTipsBinding.class);
        if (result.isSupported) {
            return (VoucherItemTipsBinding) result.result;
        }
        // Inflating detached returns the COUIDefaultTopTips root. An attachToParent of true needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.opay_ft_trade_center_area_trade_center_vou_item_tips_cn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VoucherItemTipsBinding bind(View rootView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ rootView }, null, changeQuickRedirect, true, 16284, new Class[]{ View.class }, VoucherItemTipsBinding.class);
        if (result.isSupported) {
            return (VoucherItemTipsBinding) result.result;
        }
        // bind has no child lookups, so this is where a null root fails, with the message
        // rootView.
        Objects.requireNonNull(rootView, "rootView");
        // A root of another type throws ClassCastException; the constructor then gets this same
        // view as both rootView and root.
        COUIDefaultTopTips root = (COUIDefaultTopTips) rootView;

        return new VoucherItemTipsBinding((COUIDefaultTopTips) rootView, root);
    }
}
