/*
 * Turns a layout whose root is a single COUIChip into a holder object: inflate builds the view and
 * passes it to bind, which checks and casts the root and stores it for getRootView. Both static
 * methods first let a Robust patch redirect supply the result instead.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coui.appcompat.chip.COUIChip;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.R;

import java.util.Objects;

public final class CocoinQuotaItemBinding {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final COUIChip rootView;
    private CocoinQuotaItemBinding(COUIChip chip, COUIChip chip2) {
        this.rootView = chip;
    }
    public COUIChip getRootView() {
        return this.rootView;
    }
    public static CocoinQuotaItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToParent is boxed as a Byte, 1 or 0, beside Boolean.TYPE; if the redirect supports
        // this method, its result is returned and nothing is inflated.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{layoutInflater, viewGroup, new Byte(attachToParent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 16531, new Class[]{LayoutInflater.class, ViewGroup.class, Boolean.TYPE}, CocoinQuotaItemBinding.class);
        if (proxy.isSupported) {
            return (CocoinQuotaItemBinding) proxy.result;
        }
        View inflate = layoutInflater.inflate(R.layout.opay_ft_trade_center_trade_center_item_cocoin_quota, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    public static CocoinQuotaItemBinding bind(View view) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, null, changeQuickRedirect, true, 16532, new Class[]{View.class}, CocoinQuotaItemBinding.class);
        if (proxy.isSupported) {
            return (CocoinQuotaItemBinding) proxy.result;
        }
        // A null view fails here with a NullPointerException whose message is rootView; a root
        // that is not a chip fails at the cast below with ClassCastException.
        Objects.requireNonNull(view, "rootView");
        COUIChip chip = (COUIChip) view;
        return new CocoinQuotaItemBinding(chip, chip);
    }
}
